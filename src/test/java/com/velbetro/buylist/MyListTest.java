/*
 * Robolectric tests of the screen for the user's own list, opened from start-screen menu entry 101
 * and stored under the id kept in the mylist preference. They reuse the list-screen helpers item,
 * openFirst, items, names and stored. They check that this screen's menu, edit, delete and tick
 * work apart from an ordinary list's screen.
 */
package com.velbetro.buylist;

import static com.velbetro.buylist.App.*;
import static com.velbetro.buylist.ListScreenTest.*;
import static com.velbetro.buylist.MainScreenTest.addItem;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListAdapter;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MyListTest {

	/**
	 * Only the id is set, which is all that item and stored use.
	 */
	static BuyModel myList() {
		BuyModel my = new BuyModel();
		my.setListId(prefs().getString("mylist", ""));
		return my;
	}

	@Test
	public void menuOpensMyListWhoseItemsAreStoredUnderItsId() throws Exception {
		ActivityController<MainActivity> main = start();
		popup(main.get(), 101);
		ActivityController<ListAddActivity> c = follow(main);
		assertEquals("My list", text(c.get().getWindow().getDecorView(), R.id.textView1));
		addItem(c, "Eggs", "3", "10");
		addItem(c, "Salt", "", "");
		longPress(items(c), 0);
		ListAdapter menu = alert().getListView().getAdapter();
		// The context menu here has no "Add to my list" entry.
		for (int i = 0; i < menu.getCount(); i++) assertNotEquals("Add to my list", menu.getItem(i).toString());
		alert().dismiss();
		longPress(items(c), 1);
		choose("Edit");
		// Salt was added with no price and no count, so both fields stay empty when editing it.
		assertEquals("", text(c.get().getWindow().getDecorView(), R.id.editText2));
		assertEquals("", text(c.get().getWindow().getDecorView(), R.id.editText3));
		// Tapping add saves the edit unchanged.
		tap(c.get(), R.id.button2);
		longPress(items(c), 0);
		choose("Delete");
		alert().onBackPressed();
		longPress(items(c), 1);
		choose("Delete");
		assertEquals("Delete Salt?", shadowOf(alert()).getMessage().toString());
		// Negative keeps Salt, and earlier backing out of the first delete kept Eggs, so both are
		// stored on leaving.
		press(alert(), android.app.AlertDialog.BUTTON_NEGATIVE);
		back(c, main);
		assertEquals(Arrays.asList("Eggs", "Salt"), stored(myList()));
	}

	@Test
	public void tickWithLdownMovesTheItemDownInMyListOnly() throws Exception {
		BuyModel food = MainScreenTest.list("Food");
		item(food, "Bread", 0, 0, 1, 1, 0);
		item(food, "Milk", 0, 0, 2, 2, 0);
		// Opening and closing Food fills the static AddActivity.items with Food's items.
		back(openFirst(), null);
		item(myList(), "Eggs", 0, 0, 1, 1, 0);
		item(myList(), "Salt", 0, 0, 2, 2, 0);
		prefs().edit().putBoolean("ldown", true).commit();
		ActivityController<MainActivity> main = start();
		popup(main.get(), 101);
		ActivityController<ListAddActivity> c = follow(main);
		row(items(c), 0).findViewById(R.id.imageView1).performClick();
		assertEquals(Arrays.asList("Salt", "Eggs"), names(c));
		assertEquals(Arrays.asList("Bread", "Milk"), stored(food));
		// Ticking Eggs with ldown moves it down on this screen only; Food's stored order and
		// AddActivity.items stay as they were.
		assertEquals("Bread", AddActivity.items.get(0).getName());
	}
}
