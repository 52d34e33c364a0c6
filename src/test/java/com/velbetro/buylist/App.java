package com.velbetro.buylist;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowPopupMenu;

/** Drives the app as a person would: its launcher, its screens, taps, keys and menus. */
final class App {
	private App() {
	}

	static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	static SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(app());
	}

	/** The database as the app opens it; the shared helper of an earlier test is dropped first. */
	static DataBaseHelper db() throws Exception {
		Field f = DataBaseHelper.class.getDeclaredField("instance");
		f.setAccessible(true);
		f.set(null, null);
		return DataBaseHelper.getHelper(app());
	}

	/** Starts the app from its launcher intent; background tasks run at once. */
	static ActivityController<MainActivity> start() throws Exception {
		db();
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		return open(app().getPackageManager().getLaunchIntentForPackage(app().getPackageName()));
	}

	@SuppressWarnings("unchecked")
	static <T extends Activity> ActivityController<T> open(Intent intent) throws Exception {
		Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
		ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
		idle();
		return c;
	}

	/** Opens the screen that the given one started last, which goes to the background. */
	static <T extends Activity> ActivityController<T> follow(ActivityController<?> from) throws Exception {
		Intent next = shadowOf(from.get()).getNextStartedActivity();
		if (next == null) throw new AssertionError("no screen started");
		from.pause().stop();
		return open(next);
	}

	/** Back key on the screen; a screen that closes hands over to the one below it. */
	static void back(ActivityController<?> c, ActivityController<?> below) {
		key(c.get(), KeyEvent.KEYCODE_BACK);
		if (c.get().isFinishing()) {
			c.pause().stop().destroy();
			if (below != null) below.restart().resume();
		}
		idle();
	}

	static void key(Activity a, int code) {
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
		idle();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
		idle();
	}

	static void tap(Activity a, int id) {
		a.findViewById(id).performClick();
		idle();
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	static View row(ListView lv, int position) {
		idle();
		return lv.getChildAt(position - lv.getFirstVisiblePosition());
	}

	private static void touch(View v, long down, int action, float x, float y) {
		MotionEvent e = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
	}

	/** A finger goes down at x, y on the view, moves by dx, dy and comes up. */
	static void stroke(View v, float x, float y, float dx, float dy) {
		long down = SystemClock.uptimeMillis();
		touch(v, down, MotionEvent.ACTION_DOWN, x, y);
		touch(v, down, MotionEvent.ACTION_MOVE, x + dx / 2, y + dy / 2);
		touch(v, down, MotionEvent.ACTION_UP, x + dx, y + dy);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout()));
	}

	/** Moves a finger across a row of the list by dx; no move is a tap. */
	static void swipe(ListView lv, int position, float dx) {
		View r = row(lv, position);
		stroke(lv, lv.getWidth() / 2f - dx / 2, r.getTop() + r.getHeight() / 2f, dx, 0);
	}

	/** Drags a row by its handle (its first child) onto another row. */
	static void drag(ListView lv, int from, int to) {
		View r = row(lv, from), handle = ((android.view.ViewGroup) r).getChildAt(0);
		stroke(lv, (handle.getLeft() + handle.getRight()) / 2f, r.getTop() + r.getHeight() / 2f, 0,
				row(lv, to).getTop() - r.getTop());
	}

	static void longPress(ListView lv, int position) {
		View r = row(lv, position);
		float x = lv.getWidth() / 2f, y = r.getTop() + r.getHeight() / 2f;
		long down = SystemClock.uptimeMillis();
		touch(lv, down, MotionEvent.ACTION_DOWN, x, y);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() * 2L));
		touch(lv, down, MotionEvent.ACTION_UP, x, y);
		idle();
	}

	/** Picks the entry with this title in the menu that is open (context menu). */
	static void choose(String title) {
		AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
		ListAdapter items = menu.getListView().getAdapter();
		for (int i = 0; i < items.getCount(); i++) {
			if (items.getItem(i).toString().equals(title)) {
				shadowOf(menu.getListView()).performItemClick(i);
				idle();
				return;
			}
		}
		throw new AssertionError("no menu entry " + title);
	}

	/** Presses the menu button (button1) and picks an entry of the popup. */
	static void popup(Activity a, int itemId) {
		tap(a, R.id.button1);
		PopupMenu p = ShadowPopupMenu.getLatestPopupMenu();
		shadowOf(p).getOnMenuItemClickListener().onMenuItemClick(p.getMenu().findItem(itemId));
		idle();
	}

	static AlertDialog alert() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	static Dialog dialog() {
		return ShadowDialog.getLatestDialog();
	}

	static void press(AlertDialog d, int which) {
		d.getButton(which).performClick();
		idle();
	}

	/** The text field of an input dialog built with setView. */
	static EditText field(AlertDialog d) {
		return (EditText) ((android.view.ViewGroup) shadowOf(d).getView()).getChildAt(0);
	}
}
