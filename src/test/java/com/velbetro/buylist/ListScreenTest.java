/*
 * Robolectric tests of the screen that shows one shopping list's items. Items are seeded straight
 * into the database with item, then the app is started and the first list's row is tapped. Each
 * test then checks the item ListView, its rows, the dialogs it opens and the stored rows. Several
 * tests show that edits on this screen reach the database only after the screen is paused and
 * stopped, so stored contents are read after that. Preferences such as sort, ldown, val and size
 * are committed before the action they should affect.
 */
package com.velbetro.buylist;

import static com.velbetro.buylist.App.*;
import static com.velbetro.buylist.MainScreenTest.list;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Paint;
import android.speech.RecognizerIntent;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class ListScreenTest {

	/**
	 * Stores one item in the given list and returns it. category becomes pos, added is the stamp
	 * the newest and oldest sorts use, and done is 0 or 1. A price of 2.5 gives priceStr "2.5",
	 * and a count of 2 gives "2.0 pcs." because the float is appended. Zero leaves either string
	 * empty.
	 */
	static BuyModel item(BuyModel list, String name, float price, float count, int category, long added, int done)
			throws Exception {
		BuyModel m = new BuyModel();
		m.setListId(list.getListId());
		m.setId(AddActivity.generateUniqueId());
		m.setName(name);
		m.setPrice(price);
		m.setPriceStr(price > 0 ? "" + price : "");
		m.setQuantity(count);
		m.setQuantityStr(count > 0 ? count + " pcs." : "");
		m.setComm("");
		m.setPos(category);
		m.setAdded(added);
		m.setisDone(done);
		// Each db() call drops the shared helper and opens a new one, so every store here goes
		// through a fresh helper over the same database.
		db().addBuy(m);
		return m;
	}

	/** Starts the app and taps the first list's row. */
	static ActivityController<AddActivity> openFirst() throws Exception {
		// start resets the helper, runs background tasks inline and idles the looper, so the lists
		// view is filled before the click.
		ActivityController<MainActivity> main = start();
		shadowOf((ListView) main.get().findViewById(R.id.listView1)).performItemClick(0);
		// follow opens the intent the click started and pauses and stops the start screen.
		return follow(main);
	}

	static ListView items(ActivityController<?> c) {
		return (ListView) c.get().findViewById(R.id.listView1);
	}

	/**
	 * Reads the adapter's models, not the row views, so items that are not laid out are counted
	 * too.
	 */
	static List<String> names(ActivityController<?> c) {
		List<String> names = new ArrayList<String>();
		ListView lv = items(c);
		for (int i = 0; i < lv.getAdapter().getCount(); i++) names.add(((BuyModel) lv.getAdapter().getItem(i)).getName());
		return names;
	}

	/**
	 * Reads the rows stored under the list's id through a fresh helper, which is how the tests
	 * tell screen state from stored state.
	 */
	static List<String> stored(BuyModel list) throws Exception {
		List<String> names = new ArrayList<String>();
		for (BuyModel m : db().getShops(list.getListId())) names.add(m.getName());
		return names;
	}

	@Test
	public void tappingARowOpensItsItemsInTheSortSetting() throws Exception {
		BuyModel food = list("Food");
		item(food, "Cheese", 0, 0, 1, 1, 0);
		item(food, "Apples", 0, 0, 5, 2, 0);
		item(food, "Bread", 0, 0, 3, 3, 0);
		// The seeds make each sort key give a different order. Categories 1, 5, 3 give Cheese,
		// Bread, Apples, and added stamps 1, 2, 3 give Cheese, Apples, Bread. Only the name sort
		// yields Apples, Bread, Cheese.
		prefs().edit().putString("sort", "sortalph").commit();
		ActivityController<AddActivity> c = openFirst();
		// textView1 on this screen holds the list's name.
		assertEquals("Food", text(c.get().getWindow().getDecorView(), R.id.textView1));
		assertEquals(Arrays.asList("Apples", "Bread", "Cheese"), names(c));
	}

	@Test
	public void sortModesOrderByCategoryNewestAndOldest() throws Exception {
		BuyModel food = list("Food");
		// Categories 12, 2, 3 sort as numbers, so Cheese (12) comes after Bread (3). Added stamps
		// 1, 3, 2 give Apples, Bread, Cheese newest first and the reverse oldest first.
		item(food, "Cheese", 0, 0, 12, 1, 0);
		item(food, "Apples", 0, 0, 2, 3, 0);
		item(food, "Bread", 0, 0, 3, 2, 0);
		prefs().edit().putString("sort", "sortcat").commit();
		// Each openFirst restarts the app, so the sort just committed is in force on the new
		// screen.
		assertEquals(Arrays.asList("Apples", "Bread", "Cheese"), names(openFirst()));
		prefs().edit().putString("sort", "sortdir").commit();
		assertEquals(Arrays.asList("Apples", "Bread", "Cheese"), names(openFirst()));
		prefs().edit().putString("sort", "sortrev").commit();
		assertEquals(Arrays.asList("Cheese", "Bread", "Apples"), names(openFirst()));
	}

	@Test
	public void threeLettersShowTheFieldsAndAddShowsTheItemStoredOnLeaving() throws Exception {
		BuyModel food = list("Food");
		ActivityController<AddActivity> c = openFirst();
		Activity a = c.get();
		// Two letters keep the detail fields hidden and five letters show them, which places the
		// threshold at three letters.
		type(a, R.id.editText1, "ab");
		assertEquals(View.GONE, a.findViewById(R.id.editText2).getVisibility());
		type(a, R.id.editText1, "Bread");
		assertEquals(View.VISIBLE, a.findViewById(R.id.editText2).getVisibility());
		type(a, R.id.editText2, "2.5");
		type(a, R.id.editText3, "4");
		((Spinner) a.findViewById(R.id.spinner1)).setSelection(1);
		((Spinner) a.findViewById(R.id.spinner2)).setSelection(2);
		// Spinner1 at index 1 is shown as "kg" and spinner2 at index 2 is stored as pos 2, as the
		// asserts below show.
		type(a, R.id.editText4, "fresh");
		// With a name typed, button2 adds the item. With an empty name it starts voice input
		// instead, as the voice test shows.
		tap(a, R.id.button2);

		View row = row(items(c), 0);
		assertEquals("Bread", text(row, R.id.title));
		assertEquals("fresh", text(row, R.id.str1));
		assertEquals("4 kg", text(row, R.id.TextView01));
		// The row price is 2.5, and the total is price times count: 2.5 × 4 = 10.
		assertEquals("2.5 rub.", text(row, R.id.textView1));
		assertEquals("Total: 10 rub.", text(a.getWindow().getDecorView(), R.id.textView2));
		assertEquals(View.GONE, a.findViewById(R.id.editText2).getVisibility());
		// The new item is on screen but not yet stored; it is written only when the screen stops.
		assertTrue(stored(food).isEmpty());

		c.pause().stop();
		BuyModel bread = db().getShops(food.getListId()).get(0);
		assertEquals("4 kg", bread.getQuantityStr());
		assertEquals(2, bread.getPos());
		assertEquals("fresh", bread.getComm());
	}

	@Test
	public void editReplacesTheItemWhereItStands() throws Exception {
		BuyModel food = list("Food");
		item(food, "Bread", 2.5f, 0, 1, 1, 0);
		item(food, "Milk", 0, 2, 2, 2, 0);
		ActivityController<AddActivity> c = openFirst();
		// longPress holds for twice the long-press timeout, which opens the context menu as a
		// dialog that choose then reads.
		longPress(items(c), 0);
		choose("Edit");
		assertEquals("Bread", ((TextView) c.get().findViewById(R.id.editText1)).getText().toString());
		assertEquals("2.5", ((TextView) c.get().findViewById(R.id.editText2)).getText().toString());
		// Bread was stored with count 0, so the count field stays empty instead of showing "0.0".
		assertEquals("", text(c.get().getWindow().getDecorView(), R.id.editText3));
		type(c.get(), R.id.editText1, "Rye bread");
		type(c.get(), R.id.editText2, "4");
		((Spinner) c.get().findViewById(R.id.spinner2)).setSelection(1);
		tap(c.get(), R.id.button2);
		// The edited item keeps its place at index 0 instead of being appended after Milk.
		assertEquals(Arrays.asList("Rye bread", "Milk"), names(c));
		assertEquals("4 rub.", text(row(items(c), 0), R.id.textView1));
		// Milk has no price, and Bread now has price 4 with no count, which adds its price once,
		// so the total is 4.
		assertEquals("Total: 4 rub.", text(c.get().getWindow().getDecorView(), R.id.textView2));

		longPress(items(c), 1);
		choose("Edit");
		assertEquals("", text(c.get().getWindow().getDecorView(), R.id.editText2));
		// Milk's count 2 was stored as a float, so the field shows "2.0".
		assertEquals("2.0", text(c.get().getWindow().getDecorView(), R.id.editText3));
	}

	@Test
	public void deleteAfterYesRemovesTheItemFromScreenAndDatabase() throws Exception {
		BuyModel food = list("Food");
		item(food, "Bread", 0, 0, 1, 1, 0);
		item(food, "Milk", 0, 0, 2, 2, 0);
		ActivityController<AddActivity> c = openFirst();
		longPress(items(c), 1);
		choose("Delete");
		// Backing out of the confirmation deletes nothing, so both rows are still there for the
		// next long press.
		alert().onBackPressed();
		longPress(items(c), 0);
		choose("Delete");
		assertEquals("Delete Bread?", shadowOf(alert()).getMessage().toString());
		press(alert(), AlertDialog.BUTTON_POSITIVE);
		assertEquals(Arrays.asList("Milk"), names(c));
		assertEquals(Arrays.asList("Milk"), stored(food));
	}

	@Test
	public void tickStrikesTheItemThroughAndWithLdownMovesItDown() throws Exception {
		BuyModel food = list("Food");
		item(food, "Apples", 0, 0, 1, 1, 0);
		item(food, "Bread", 0, 0, 2, 2, 0);
		item(food, "Cheese", 0, 0, 3, 3, 0);
		ActivityController<AddActivity> c = openFirst();
		TextView title = (TextView) row(items(c), 0).findViewById(R.id.title);
		// imageView1 is the row's tick. The first click strikes the title through and the second
		// click clears the strike.
		row(items(c), 0).findViewById(R.id.imageView1).performClick();
		assertTrue((title.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
		row(items(c), 0).findViewById(R.id.imageView1).performClick();
		assertEquals(0, title.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG);

		// ldown is committed while the screen is open and still takes effect on the next tick.
		prefs().edit().putBoolean("ldown", true).commit();
		row(items(c), 0).findViewById(R.id.imageView1).performClick();
		// Ticking Apples with ldown set moves it below the unticked items.
		assertEquals(Arrays.asList("Bread", "Cheese", "Apples"), names(c));
		c.pause().stop();
		// After stop, the stored order follows the screen order, so Apples is at index 2 with done
		// set.
		assertEquals(1, db().getShops(food.getListId()).get(2).getisDone());
	}

	@Test
	public void ldownMovesEveryDoneItemBelowTheOthersOnOpening() throws Exception {
		BuyModel food = list("Food");
		item(food, "A", 0, 0, 1, 1, 1);
		item(food, "B", 0, 0, 2, 2, 1);
		item(food, "C", 0, 0, 3, 3, 1);
		item(food, "D", 0, 0, 4, 4, 1);
		item(food, "E", 0, 0, 5, 5, 0);
		prefs().edit().putBoolean("ldown", true).commit();
		// Only E is undone, so it comes first, and the done items keep their order A, B, C, D
		// after it.
		assertEquals(Arrays.asList("E", "A", "B", "C", "D"), names(openFirst()));
	}

	@Test
	public void swipeLeftToRightTogglesDoneWhileOtherTouchesDoNot() throws Exception {
		BuyModel food = list("Food");
		item(food, "Bread", 0, 0, 1, 1, 0);
		ActivityController<AddActivity> c = openFirst();
		// The static AddActivity.items list holds the same model the screen shows, so its done
		// flag can be watched directly.
		BuyModel bread = AddActivity.items.get(0);
		// A +200 px move is more than SwipeDetector's 100 px minimum, so it counts as a
		// left-to-right swipe and toggles done.
		swipe(items(c), 0, 200);
		assertEquals(1, bread.getisDone());
		TextView title = (TextView) row(items(c), 0).findViewById(R.id.title);
		assertTrue((title.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
		// A −200 px swipe is right-to-left and a 0 px stroke is a tap; neither changes done, which
		// stays 1.
		swipe(items(c), 0, -200);
		swipe(items(c), 0, 0);
		assertEquals(1, bread.getisDone());
		swipe(items(c), 0, 200);
		assertEquals(0, bread.getisDone());
	}

	@Test
	public void copyAddsTheItemToThePickedList() throws Exception {
		BuyModel food = list("Food");
		BuyModel house = list("House");
		item(food, "Bread", 0, 0, 1, 1, 0);
		ActivityController<AddActivity> c = openFirst();
		longPress(items(c), 0);
		choose("Copy to list");
		// The copy dialog shows the lists with SimpleArrayAdapter, and House is its first row.
		ListView lists = (ListView) dialog().findViewById(R.id.listView1);
		View first = row(lists, 0);
		assertEquals("House", ((TextView) first.findViewById(android.R.id.text1)).getText().toString());
		shadowOf(lists).performItemClick(0);
		// Picking a list closes the dialog and stores the copy at once, without waiting for the
		// screen to stop.
		assertFalse(dialog().isShowing());
		assertEquals(Arrays.asList("Bread"), stored(house));
		c.pause().stop();
		assertEquals(Arrays.asList("Bread"), stored(food));
	}

	@Test
	public void addToMyListStoresACopyThere() throws Exception {
		BuyModel food = list("Food");
		item(food, "Bread", 0, 0, 1, 1, 0);
		ActivityController<AddActivity> c = openFirst();
		longPress(items(c), 0);
		choose("Add to my list");
		// The own list's id comes from the mylist preference set at start.
		BuyModel my = MyListTest.myList();
		assertEquals(Arrays.asList("Bread"), stored(my));
		c.pause().stop();
		assertEquals(Arrays.asList("Bread"), stored(food));
	}

	@Test
	public void addFromMyListAppendsTheTickedItems() throws Exception {
		BuyModel food = list("Food");
		item(food, "Bread", 0, 0, 1, 1, 0);
		ActivityController<AddActivity> c = openFirst();
		BuyModel my = MyListTest.myList();
		// These items go straight into the database after this screen is open. They reach the
		// screen only through the pick below.
		item(my, "Eggs", 0, 0, 2, 2, 0);
		item(my, "Salt", 0, 0, 3, 3, 0);

		// Popup entry 103 opens MyListActivity so that items can be picked from the own list.
		popup(c.get(), 103);
		ActivityController<MyListActivity> mine = follow(c);
		// Back on the picker adds nothing, and back resumes the list screen below it.
		back(mine, c);
		assertTrue(mine.get().isFinishing());

		popup(c.get(), 103);
		mine = follow(c);
		ListView rows = items(mine);
		// Row 0 is a select-all entry. Clicking it ticks every item and relabels the row "Deselect
		// all".
		assertEquals("Select all", text(row(rows, 0), R.id.title));
		shadowOf(rows).performItemClick(0);
		assertEquals("Deselect all", text(row(rows, 0), R.id.title));
		// button2 confirms the pick and finishes the picker. The test closes the picker and
		// resumes this screen by hand, as back would.
		tap(mine.get(), R.id.button2);
		assertTrue(mine.get().isFinishing());
		mine.pause().stop().destroy();
		c.restart().resume();
		// The picked items are appended after Bread, both on screen and, after stop, in the
		// database.
		assertEquals(Arrays.asList("Bread", "Eggs", "Salt"), names(c));
		c.pause().stop();
		assertEquals(Arrays.asList("Bread", "Eggs", "Salt"), stored(food));
	}

	@Test
	public void voiceAsksTheRecognizerAndFillsTheNameOrSaysThereIsNone() throws Exception {
		list("Food");
		ActivityController<AddActivity> c = openFirst();
		// With activity checks on, starting an intent that nothing resolves fails, so the screen
		// reports that voice input is missing.
		shadowOf(app()).checkActivities(true);
		tap(c.get(), R.id.button2);
		assertEquals("Voice input is not available on this device", shadowOf(alert()).getMessage().toString());

		shadowOf(app()).checkActivities(false);
		// With checks off, the recogniser intent is recorded as started for a result.
		tap(c.get(), R.id.button2);
		ShadowActivity.IntentForResult asked = shadowOf(c.get()).getNextStartedActivityForResult();
		assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, asked.intent.getAction());
		Intent heard = new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS,
				new ArrayList<String>(Arrays.asList("Bread", "Red")));
		shadowOf(c.get()).receiveResult(asked.intent, Activity.RESULT_OK, heard);
		// The name field is filled only with the first of the heard results.
		assertEquals("Bread", ((TextView) c.get().findViewById(R.id.editText1)).getText().toString());
	}

	@Test
	public void backWhileAddingAsksWhetherToKeepThePendingItem() throws Exception {
		BuyModel food = list("Food");
		item(food, "Milk", 0, 0, 1, 1, 0);
		ActivityController<AddActivity> c = openFirst();
		type(c.get(), R.id.editText1, "Bread");
		// Typing a name and pressing back asks whether to keep it. Positive stores Bread next to
		// Milk, and negative drops Salt.
		back(c, null);
		press(alert(), AlertDialog.BUTTON_POSITIVE);
		assertTrue(c.get().isFinishing());
		assertTrue(stored(food).containsAll(Arrays.asList("Milk", "Bread")));

		c = openFirst();
		type(c.get(), R.id.editText1, "Salt");
		back(c, null);
		press(alert(), AlertDialog.BUTTON_NEGATIVE);
		assertTrue(c.get().isFinishing());
		// Two rows remain: Milk and the Bread kept in the first round.
		assertEquals(2, stored(food).size());
		assertFalse(stored(food).contains("Salt"));
	}

	@Test
	public void remindFromTheListMenuIsStoredForThisList() throws Exception {
		BuyModel food = list("Food");
		ActivityController<AddActivity> c = openFirst();
		// Popup entry 102 opens the reminder dialog for this list.
		popup(c.get(), 102);
		Calendar when = Calendar.getInstance();
		when.add(Calendar.HOUR_OF_DAY, 2);
		MainScreenTest.save(when);
		ObjectModel remind = db().getReminds().get(0);
		assertEquals("Food", remind.getName());
		// The stored remind carries the list's id and name.
		assertEquals(food.getListId(), remind.getId());
	}

	@Test
	public void currencySettingNamesTheTotalAndPrices() throws Exception {
		BuyModel food = list("Food");
		item(food, "Bread", 2.5f, 0, 1, 1, 0);
		// "doll" names prices and totals with "$". "other" uses the free text in myval. Other
		// tests show "rub." when val is not set.
		prefs().edit().putString("val", "doll").commit();
		ActivityController<AddActivity> c = openFirst();
		assertEquals("2.5 $", text(row(items(c), 0), R.id.textView1));
		assertEquals("Total: 2.5 $", text(c.get().getWindow().getDecorView(), R.id.textView2));
		prefs().edit().putString("val", "other").putString("myval", "zl").commit();
		c = openFirst();
		assertEquals("2.5 zl", text(row(items(c), 0), R.id.textView1));
		assertEquals("Total: 2.5 zl", text(c.get().getWindow().getDecorView(), R.id.textView2));
	}

	@Test
	public void fontSizeSettingShiftsRowText() throws Exception {
		BuyModel food = list("Food");
		item(food, "Bread", 0, 0, 1, 1, 0);
		prefs().edit().putString("size", "size1").commit();
		float small = ((TextView) row(items(openFirst()), 0).findViewById(R.id.title)).getTextSize();
		prefs().edit().putString("size", "size4").commit();
		float large = ((TextView) row(items(openFirst()), 0).findViewById(R.id.title)).getTextSize();
		float density = app().getResources().getDisplayMetrics().scaledDensity;
		// size1 gives 16 sp and size4 gives 19 sp, and text size in pixels is sp times
		// scaledDensity.
		assertEquals(16 * density, small, 0.01);
		assertEquals(19 * density, large, 0.01);
	}
}
