/*
 * Runs UpdateServer on port 80 and checks the dialog that the back key opens on the main screen.
 * Its icon is a refresh icon when the served version name is 2.0 and a like icon when it is 1.0.
 * With no SIM country and no server running, the banner is gone. With both, it shows the served
 * text, color and image, and a tap makes the app call RegisterClick and start a view intent for
 * the link.
 */
package com.velbetro.buylist;

import static com.velbetro.buylist.App.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import updates.UpdateServer;

/** The update check and the banner against the server stand-in, which the hosts file puts here. */
@RunWith(RobolectricTestRunner.class)
public class ServerTest {

	/**
	 * Sends the back key to the main activity and returns the dialog expected in answer.
	 */
	static Dialog exitDialog(ActivityController<MainActivity> main) {
		key(main.get(), KeyEvent.KEYCODE_BACK);
		return dialog();
	}

	/**
	 * Compares icons by the resource id Robolectric recorded when the drawable was created, since
	 * drawables cannot be compared directly.
	 */
	static int icon(Dialog d) {
		return shadowOf(((ImageButton) d.findViewById(R.id.imageButton1)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void exitIconShowsAnUpdateOnlyWhenTheServerNamesAnotherVersion() throws Exception {
		UpdateServer server = new UpdateServer(80, "2.0");
		try {
			assertEquals(R.drawable.refresh_ico, icon(exitDialog(start())));
			// version is volatile and read on each request, so the next start sees 1.0 without
			// restarting the server.
			server.version = "1.0";
			assertEquals(R.drawable.like_icon, icon(exitDialog(start())));
		} finally {
			// Stopping in finally frees port 80 for the next test, which binds its own server
			// there.
			server.stop();
		}
	}

	@Test
	public void bannerShowsAndATapRegistersTheClickAndOpensTheLink() throws Exception {
		Dialog d = exitDialog(start());
		assertEquals(View.GONE, d.findViewById(R.id.banner).getVisibility());
		assertEquals(R.drawable.like_icon, icon(d));

		// The SIM country "de" reappears as the iso value in the click the server records.
		shadowOf((TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE)).setSimCountryIso("de");
		UpdateServer server = new UpdateServer(80, "1.0");
		try {
			ActivityController<MainActivity> main = start();
			d = exitDialog(main);
			assertEquals(View.VISIBLE, d.findViewById(R.id.banner).getVisibility());
			TextView text = (TextView) d.findViewById(R.id.textView2);
			assertEquals(server.text, text.getText().toString());
			assertEquals(Color.parseColor("#" + server.color), text.getCurrentTextColor());
			ImageView image = (ImageView) d.findViewById(R.id.imageView1);
			// ImageLoader fetches on a pool thread and posts the bitmap to the main looper. The
			// loop therefore sleeps real time for the fetch and idles the looper to run the post.
			// It waits at most 100 rounds of 50 ms, about 5 seconds.
			for (int i = 0; i < 100 && image.getDrawable() == null; i++) {
				Thread.sleep(50);
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			}
			assertEquals(32, image.getDrawable().getIntrinsicWidth());

			text.performClick();
			idle();
			// RegisterClick stores clicks as "banner=ID&iso=ISO", here "banner=7&iso=de".
			assertEquals("banner=" + server.bannerId + "&iso=de", server.clicks.get(0));
			Intent link = shadowOf(main.get()).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, link.getAction());
			assertEquals(server.link, link.getDataString());
		} finally {
			server.stop();
		}
	}
}
