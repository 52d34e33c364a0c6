/*
 * Drives the settings screen and the two screens it opens. List preferences must show the chosen
 * entry as their summary, and the own-currency item is enabled only while the currency is "other".
 * Categories are added, renamed, deleted and dragged, and the order must survive reopening the
 * screen. A new category must take the next free id. A chosen skin is stored as "bg", and the main
 * and list screens must then use the matching backgrounds.
 */
package com.velbetro.buylist;

import static com.velbetro.buylist.App.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Color;
import android.preference.ListPreference;
import android.preference.Preference;
import android.widget.GridView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	/**
	 * Chooses the popup item with id 100 on the main screen and follows the activity it starts.
	 */
	static ActivityController<SettingsScreen> settings(ActivityController<MainActivity> main) throws Exception {
		popup(main.get(), 100);
		return follow(main);
	}

	/** Taps the preference with this key on the settings screen. */
	static void tapPref(ActivityController<SettingsScreen> s, String key) {
		ListView lv = s.get().getListView();
		// Scans the adapter for a preference with this key and clicks its row. An unknown key
		// throws an AssertionError instead of passing silently.
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			if (key.equals(((Preference) lv.getAdapter().getItem(i)).getKey())) {
				shadowOf(lv).performItemClick(i);
				idle();
				return;
			}
		}
		throw new AssertionError("no preference " + key);
	}

	/** Picks an entry of the open list preference's dialog. */
	static void pick(int index) {
		// Acts on the dialog the last tapPref opened, so it must follow a tap on a list
		// preference.
		shadowOf(alert().getListView()).performItemClick(index);
		idle();
	}

	static List<String> names(ListView lv) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < lv.getAdapter().getCount(); i++) names.add(((CatModel) lv.getAdapter().getItem(i)).getName());
		return names;
	}

	@Test
	public void summariesShowTheChoiceAndOwnCurrencyIsOnlyForOther() throws Exception {
		ActivityController<SettingsScreen> s = settings(start());
		ListPreference sort = (ListPreference) s.get().findPreference("sort");
		ListPreference val = (ListPreference) s.get().findPreference("val");
		Preference myval = s.get().findPreference("myval");
		// The defaults read "By category" and "Rubles", and the own-currency item starts disabled.
		assertEquals("By category", sort.getSummary());
		assertEquals("Rubles", val.getSummary());
		assertFalse(myval.isEnabled());

		tapPref(s, "val");
		// Entry 3 stores "other", the only value here that enables the own-currency item.
		pick(3);
		assertEquals("other", prefs().getString("val", ""));
		assertEquals("Other", val.getSummary());
		assertTrue(myval.isEnabled());

		tapPref(s, "sort");
		// Entry 2 of each list is "Newest first" and "Euros". Leaving "other" disables the
		// own-currency item again.
		pick(2);
		tapPref(s, "val");
		pick(2);
		assertEquals("Newest first", sort.getSummary());
		assertEquals("Euros", val.getSummary());
		assertFalse(myval.isEnabled());
	}

	@Test
	public void categoriesAreAddedRenamedDeletedAndReordered() throws Exception {
		ActivityController<MainActivity> main = start();
		ActivityController<SettingsScreen> s = settings(main);
		tapPref(s, "cats");
		ActivityController<CatListActivity> c = follow(s);
		ListView lv = (ListView) c.get().findViewById(R.id.listView1);
		// The screen starts with 22 categories.
		assertEquals(22, lv.getAdapter().getCount());
		assertEquals(Arrays.asList("Dairy", "Meat", "Fish"), names(lv).subList(0, 3));

		tap(c.get(), R.id.button2);
		// Two adds are tried but the count goes from 22 to 23, so the two-letter name "ab" is
		// refused and only "Bakery" is added.
		field(alert()).setText("ab");
		press(alert(), AlertDialog.BUTTON_POSITIVE);
		tap(c.get(), R.id.button2);
		field(alert()).setText("Bakery");
		press(alert(), AlertDialog.BUTTON_POSITIVE);
		assertEquals(23, lv.getAdapter().getCount());
		// The new row is the last, at index 22, with id "23".
		assertEquals("23", ((CatModel) lv.getAdapter().getItem(22)).getId());
		// Adding a category leaves earlier ones and their colors, looked up by id, unchanged.
		assertEquals("Frozen food", db().getCategories().get(10).getName());
		assertEquals(Color.parseColor("#f8fb02"), db().getColor("10"));

		// Row 2 (Fish) is renamed Seafood, then row 1 (Meat) is deleted, leaving Dairy, Seafood,
		// Vegetables.
		longPress(lv, 2);
		choose("Edit");
		field(alert()).setText("Seafood");
		press(alert(), AlertDialog.BUTTON_POSITIVE);
		longPress(lv, 1);
		choose("Delete");
		assertEquals(Arrays.asList("Dairy", "Seafood", "Vegetables"), names(lv).subList(0, 3));

		// Dragging row 0 onto row 2 moves Dairy behind Vegetables.
		drag(lv, 0, 2);
		assertEquals(Arrays.asList("Seafood", "Vegetables", "Dairy"), names(lv).subList(0, 3));
		c.pause().stop().destroy();
		// A fresh activity must show the dragged order, so the order is stored, not just shown.
		// Bakery sits at index 21, since 23 rows less one deleted leave 22.
		c = open(new android.content.Intent(app(), CatListActivity.class));
		lv = (ListView) c.get().findViewById(R.id.listView1);
		assertEquals(Arrays.asList("Seafood", "Vegetables", "Dairy"), names(lv).subList(0, 3));
		assertEquals("Bakery", names(lv).get(21));
	}

	@Test
	public void addingAfterEveryShownCategoryWasDeletedTakesTheNextId() throws Exception {
		start();
		// Removes every category except id "0" directly in the database, bypassing the screen.
		for (CatModel m : db().getCategories()) if (!m.getId().equals("0")) db().removeCat(m.getId());
		ActivityController<CatListActivity> c = open(new android.content.Intent(app(), CatListActivity.class));
		tap(c.get(), R.id.button2);
		field(alert()).setText("Bakery");
		press(alert(), AlertDialog.BUTTON_POSITIVE);
		// With only id 0 left, the new category takes id "1" and sits after it at index 1.
		assertEquals("1", db().getCategories().get(1).getId());
		assertEquals("Bakery", db().getCategories().get(1).getName());
	}

	@Test
	public void chosenSkinIsStoredAndTheScreensFollowIt() throws Exception {
		ActivityController<MainActivity> main = start();
		ActivityController<SettingsScreen> s = settings(main);
		tapPref(s, "skins");
		ActivityController<SkinsActivity> skins = follow(s);
		GridView grid = (GridView) skins.get().findViewById(R.id.gridView1);
		// Six skins are offered. Clicking position 2 stores bg 3, so bg counts from 1.
		assertEquals(6, grid.getAdapter().getCount());
		shadowOf(grid).performItemClick(2);
		assertEquals(3, prefs().getInt("bg", 0));
		back(skins, s);
		back(s, main);
		// Back on the main screen, skin 3 gives main3, and a list opened from the main screen
		// gives list3.
		assertEquals(R.drawable.main3,
				shadowOf(main.get().findViewById(R.id.mbg).getBackground()).getCreatedFromResId());
		type(main.get(), R.id.editText1, "Food");
		tap(main.get(), R.id.button2);
		assertEquals(R.drawable.list3,
				shadowOf(follow(main).get().findViewById(R.id.mbg).getBackground()).getCreatedFromResId());
	}
}
