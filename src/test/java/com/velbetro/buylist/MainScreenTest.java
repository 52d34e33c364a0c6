/*
 * Robolectric tests of the start screen, which lists the stored shopping lists. Each test seeds
 * lists with list and starts the app from its launcher intent. It then acts on the list rows, the
 * add field, the long-press menu and the back key. Results are read from the database through a
 * fresh helper, from row views, and from the intents and services Robolectric recorded as started.
 * list and save are shared with the other screen tests.
 */
package com.velbetro.buylist;

import static com.velbetro.buylist.App.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TimePicker;

import java.util.ArrayList;
import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

	static BuyModel list(String name) throws Exception {
		BuyModel m = new BuyModel();
		m.setListId(MainActivity.generateUniqueId());
		m.setName(name);
		// The date is a fixed string. Only lists made through the add button get a real stamp,
		// checked below.
		m.setDate("10:00, 12.17.26");
		db().addBuyList(m);
		return m;
	}

	/** Adds an item on an open list screen: name, price, count, then the add button. */
	static void addItem(ActivityController<?> c, String name, String price, String count) {
		type(c.get(), R.id.editText1, name);
		type(c.get(), R.id.editText2, price);
		// An empty count leaves the count unset, and such an item adds its price once to the
		// total.
		type(c.get(), R.id.editText3, count);
		tap(c.get(), R.id.button2);
	}

	@Test
	public void startShowsStoredListsStartsUpdateServiceAndMakesMyListOnce() throws Exception {
		list("Food");
		ActivityController<MainActivity> main = start();
		ListView lv = (ListView) main.get().findViewById(R.id.listView1);
		assertEquals("Food", text(row(lv, 0), R.id.title));
		// Starting the app starts UpdateService.
		Intent service = shadowOf(app()).getNextStartedService();
		assertEquals(UpdateService.class.getName(), service.getComponent().getClassName());
		String mylist = prefs().getString("mylist", "");
		assertFalse(mylist.isEmpty());
		// start resets the database helper but keeps preferences, so the mylist id made on the
		// first start is reused.
		start();
		assertEquals(mylist, prefs().getString("mylist", ""));
	}

	@Test
	public void addButtonStoresTheListAndOpensItOnlyForThreeLetters() throws Exception {
		ActivityController<MainActivity> main = start();
		type(main.get(), R.id.editText1, "ab");
		tap(main.get(), R.id.button2);
		assertTrue(db().getLists().isEmpty());
		// With two letters, nothing is stored and no screen is started.
		assertNull(shadowOf(main.get()).getNextStartedActivity());

		type(main.get(), R.id.editText1, "Food");
		tap(main.get(), R.id.button2);
		ArrayList<BuyModel> lists = db().getLists();
		assertEquals(1, lists.size());
		assertEquals("Food", lists.get(0).getName());
		// The stamp is four two-digit groups shaped like "10:00, 12.17.26".
		assertTrue(lists.get(0).getDate().matches("\\d\\d:\\d\\d, \\d\\d\\.\\d\\d\\.\\d\\d"));
		Intent opened = shadowOf(main.get()).getNextStartedActivity();
		assertEquals(AddActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals(lists.get(0).getListId(), opened.getStringExtra("id"));
		// The new list's screen gets its id in the "id" extra and the isnew flag set.
		assertTrue(opened.getBooleanExtra("isnew", false));
	}

	@Test
	public void rowShowsCountTotalCurrencyAndDateOfItsList() throws Exception {
		ActivityController<MainActivity> main = start();
		type(main.get(), R.id.editText1, "Food");
		tap(main.get(), R.id.button2);
		ActivityController<AddActivity> food = follow(main);
		addItem(food, "Bread", "2.5", "4");
		addItem(food, "Milk", "3", "");
		// Back stores the items as the list screen stops and resumes the start screen, whose row
		// then shows the new counts.
		back(food, main);
		ListView lv = (ListView) main.get().findViewById(R.id.listView1);
		String date = db().getLists().get(0).getDate();
		// Bread 2.5 × 4 = 10, plus Milk's 3 with no count counted once, gives 13.
		assertEquals("Items: 2 Total: 13 rub. Date: " + date, text(row(lv, 0), R.id.str1));
	}

	@Test
	public void renameDialogStoresAndShowsTheNewName() throws Exception {
		BuyModel food = list("Food");
		ActivityController<MainActivity> main = start();
		ListView lv = (ListView) main.get().findViewById(R.id.listView1);
		// imageView2 is the rename icon. field reads the first child of the dialog's custom view.
		row(lv, 0).findViewById(R.id.imageView2).performClick();
		AlertDialog d = alert();
		assertEquals("Food", field(d).getText().toString());
		field(d).setText("Groceries");
		press(d, AlertDialog.BUTTON_POSITIVE);
		assertEquals("Groceries", db().getLists().get(0).getName());
		// Renaming keeps the list's id.
		assertEquals(food.getListId(), db().getLists().get(0).getListId());
		assertEquals("Groceries", text(row(lv, 0), R.id.title));
	}

	@Test
	public void deleteIconRemovesTheListAndItsItemsAfterConfirming() throws Exception {
		BuyModel food = list("Food");
		list("House");
		BuyModel bread = new BuyModel();
		bread.setListId(food.getListId());
		bread.setName("Bread");
		db().addBuy(bread);
		ActivityController<MainActivity> main = start();
		ListView lv = (ListView) main.get().findViewById(R.id.listView1);
		// imageView1 is the delete icon, which opens a confirmation first.
		row(lv, 0).findViewById(R.id.imageView1).performClick();
		press(alert(), AlertDialog.BUTTON_POSITIVE);
		assertEquals(1, db().getLists().size());
		assertEquals("House", db().getLists().get(0).getName());
		assertTrue(db().getShops(food.getListId()).isEmpty());
		// The deleted list's items and its row go too, leaving only House.
		assertEquals(1, lv.getAdapter().getCount());
	}

	@Test
	public void remindFromTheListsLongPressIsStored() throws Exception {
		BuyModel food = list("A list with a very long name");
		ActivityController<MainActivity> main = start();
		longPress((ListView) main.get().findViewById(R.id.listView1), 0);
		choose("Remind");
		Calendar when = Calendar.getInstance();
		when.add(Calendar.DAY_OF_MONTH, 1);
		when.set(Calendar.HOUR_OF_DAY, 9);
		when.set(Calendar.MINUTE, 30);
		save(when);
		ArrayList<ObjectModel> reminds = db().getReminds();
		assertEquals(1, reminds.size());
		// The remind's name is cut to the first 20 characters of the list name.
		assertEquals("A list with a very l", reminds.get(0).getName());
		assertEquals(food.getListId(), reminds.get(0).getId());
		// The pickers have no seconds, so times are compared in whole minutes.
		assertEquals(when.getTimeInMillis() / 60000, reminds.get(0).getWhen() / 60000);
	}

	/** Fills the open reminder dialog and presses its save button. */
	static void save(Calendar when) {
		// Assumes the reminder dialog is the latest dialog shown.
		Dialog d = dialog();
		((DatePicker) d.findViewById(R.id.datePicker1)).updateDate(when.get(Calendar.YEAR), when.get(Calendar.MONTH),
				when.get(Calendar.DAY_OF_MONTH));
		TimePicker tp = (TimePicker) d.findViewById(R.id.timePicker1);
		tp.setCurrentHour(when.get(Calendar.HOUR_OF_DAY));
		tp.setCurrentMinute(when.get(Calendar.MINUTE));
		d.findViewById(R.id.button1).performClick();
		idle();
		// button1 saves the remind and closes the dialog.
		assertFalse(d.isShowing());
	}

	@Test
	public void backOpensTheExitDialogThemedBySkin() throws Exception {
		// bg 2 makes the exit dialog use the icon_blue drawable.
		prefs().edit().putInt("bg", 2).commit();
		ActivityController<MainActivity> main = start();
		key(main.get(), android.view.KeyEvent.KEYCODE_BACK);
		Dialog d = dialog();
		assertTrue(d.isShowing());
		ImageButton icon = (ImageButton) d.findViewById(R.id.imageButton1);
		assertEquals(R.drawable.icon_blue, shadowOf(icon.getDrawable()).getCreatedFromResId());
		// button2 only closes the dialog; the screen stays open.
		d.findViewById(R.id.button2).performClick();
		assertFalse(d.isShowing());
		assertFalse(main.get().isFinishing());

		key(main.get(), android.view.KeyEvent.KEYCODE_BACK);
		// The icon starts an ACTION_VIEW intent whose data ends with this app's package id.
		dialog().findViewById(R.id.imageButton1).performClick();
		Intent store = shadowOf(main.get()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertTrue(store.getDataString().endsWith("id=com.velbetro.buylist"));

		key(main.get(), android.view.KeyEvent.KEYCODE_BACK);
		// button1 in the exit dialog finishes the screen.
		dialog().findViewById(R.id.button1).performClick();
		assertTrue(main.get().isFinishing());
	}
}
