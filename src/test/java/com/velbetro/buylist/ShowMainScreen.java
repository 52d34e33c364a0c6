package com.velbetro.buylist;

import static com.velbetro.buylist.App.*;

import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The README's start command: starts the app from its launcher, creates the lists named in
 * -Dlists (comma-separated) with the main screen's name field and add button, comes back to the
 * main screen and prints what it shows.
 */
@RunWith(RobolectricTestRunner.class)
public class ShowMainScreen {
	@Test
	public void show() throws Exception {
		ActivityController<MainActivity> main = start();
		for (String name : System.getProperty("lists", "").split(",")) {
			if (name.trim().isEmpty()) continue;
			type(main.get(), R.id.editText1, name.trim());
			tap(main.get(), R.id.button2);
			back(follow(main), main);
		}
		ListView lv = (ListView) main.get().findViewById(R.id.listView1);
		System.out.println("== " + main.get().getTitle() + ": " + lv.getAdapter().getCount() + " lists ==");
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			View row = lv.getAdapter().getView(i, null, lv);
			System.out.println(text(row, R.id.title) + "\n    " + text(row, R.id.str1));
		}
	}
}
