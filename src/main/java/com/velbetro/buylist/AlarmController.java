/*
 * Handles an alarm broadcast by holding a full wake lock, loading every remind from the database
 * helper into the shared static list, and raising a notification for each remind whose time has
 * come. Each notification opens AddActivity for that remind's id and title as an existing entry.
 * After notifying, the remind's index is handed to UpdateService.pos and the helper is asked to
 * remove the remind by name.
 */
package com.velbetro.buylist;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;

import java.util.ArrayList;

public class AlarmController extends BroadcastReceiver
{
	/**
	 * Static and replaced wholesale on each onReceive, so an index given to pushNot refers to the
	 * latest load.
	 */
	public static ArrayList<ObjectModel> reminds = new ArrayList<ObjectModel>();
	public static int pos = -1;
	DataBaseHelper dh;
	Context ctx;
	@Override
	public void onReceive(Context context, Intent intent) 
	{
		// Kept in fields because pushNot runs later in the same broadcast and needs both the
		// context and the helper.
		this.ctx = context;
		dh = DataBaseHelper.getHelper(ctx);
		PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE); 
		WakeLock wakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK, 
				"ALARMSERVICE");
		wakeLock.acquire(); // wake up the device
		
		reminds = dh.getReminds();
		for(int i=0; i<reminds.size(); i++)
		{
			// A remind due at or before the current time in milliseconds fires now; later ones are
			// left for a future broadcast.
			if(reminds.get(i).getWhen() <= System.currentTimeMillis())pushNot(i);
		}
		wakeLock.release(); // release the device
	}
	/**
	 * pos indexes reminds as loaded by the latest onReceive.
	 */
	public void pushNot(int pos)
	{
		Notification note=new  Notification(R.drawable.ic_launcher,"New remind!",System.currentTimeMillis());
		Intent i=new Intent(ctx, AddActivity.class);
		i.putExtra("id", reminds.get(pos).getId());
		i.putExtra("title", reminds.get(pos).getName());
		i.putExtra("isnew", false);
		// The request code is the name's hash, so each remind gets its own pending intent.
		PendingIntent pIntent= PendingIntent.getActivity(ctx, reminds.get(pos).getName().hashCode(), i, 0);
		
		note.icon = R.drawable.appicon;
		NotificationManager notificationManager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);  
		note.setLatestEventInfo(ctx, "New remind!","Click here to open "+reminds.get(pos).getName() , pIntent);
		note.defaults|= Notification.DEFAULT_SOUND; 
		// Auto-cancel dismisses the notification once it is tapped.
		note.flags |= Notification.FLAG_AUTO_CANCEL;
		// The notification id comes from the remind's name, Remind's key, so each remind keeps its
		// own notification.
		notificationManager.notify(reminds.get(pos).getName().hashCode(),note);
		
		UpdateService.pos = pos;
		// Only the database row is removed; the in-memory list keeps its size, so the loop's later
		// indexes still line up.
		dh.removeRemind(reminds.get(pos).getName());
	}

}
