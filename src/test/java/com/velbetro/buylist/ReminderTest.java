/*
 * Checks the reminder path. Reminders are written straight to the database. The service the app
 * asks to start at launch is run by hand, and its alarm is fired. Each reminder already due must
 * then post one notification that opens its own list, and must be removed from the database. A
 * reminder still in the future stays. A later firing of the same alarm picks up reminders added
 * after the first.
 */
package com.velbetro.buylist;

import static com.velbetro.buylist.App.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class ReminderTest {

	/**
	 * Builds a reminder from a list, copying its name and id, with an empty date and the trigger
	 * time in epoch milliseconds, and stores it with addRemind.
	 */
	static void remind(BuyModel list, long when) throws Exception {
		ObjectModel m = new ObjectModel();
		m.setName(list.getName());
		m.setId(list.getListId());
		m.setDate("");
		m.setWhen(when);
		db().addRemind(m);
	}

	@Test
	public void dueRemindsNotifyWithTheirOwnListAndAreDeleted() throws Exception {
		BuyModel food = MainScreenTest.list("Food");
		BuyModel house = MainScreenTest.list("House");
		BuyModel garden = MainScreenTest.list("Garden");
		long now = System.currentTimeMillis();
		remind(food, now - 60000);
		remind(house, now - 1000);
		// Food is a minute overdue and House a second overdue. Garden is due 86,400,000 ms (one
		// day) from now, so it must outlast this alarm.
		remind(garden, now + 24 * 3600 * 1000L);

		start();
		// Robolectric records started services but does not run them, so the recorded intent is
		// replayed through a service controller with flags 0 and start id 1.
		Intent service = shadowOf(app()).getNextStartedService();
		Robolectric.buildService(UpdateService.class, service).create().startCommand(0, 1);
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE));
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
		// The alarm repeats every 60,000 ms.
		assertEquals(60 * 1000, alarm.getIntervalMs());
		alarms.fireAlarm(alarm);
		idle();

		List<Notification> posted = shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE))
				.getAllNotifications();
		assertEquals(2, posted.size());
		List<String> opened = new ArrayList<String>();
		for (Notification n : posted) {
			assertEquals("New remind!", n.tickerText);
			Intent open = shadowOf(n.contentIntent).getSavedIntent();
			assertEquals(AddActivity.class.getName(), open.getComponent().getClassName());
			// The notification's id extra must lead to the list whose name is its title extra, so
			// each notification opens the list it names.
			assertEquals(db().getLists().stream().filter(l -> l.getListId().equals(open.getStringExtra("id")))
					.findFirst().get().getName(), open.getStringExtra("title"));
			opened.add(open.getStringExtra("title"));
		}
		assertTrue(opened.contains("Food") && opened.contains("House"));
		// Only the two due reminders are deleted; Garden remains.
		assertEquals(1, db().getReminds().size());
		assertEquals("Garden", db().getReminds().get(0).getName());

		// Firing the same repeating alarm again adds one notification for the new due reminder.
		// The count becomes 3, so the deleted reminders do not post again.
		remind(MainScreenTest.list("Shop"), now - 1000);
		alarms.fireAlarm(alarms.peekNextScheduledAlarm());
		idle();
		assertEquals(3, shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE))
				.getAllNotifications().size());
	}
}
