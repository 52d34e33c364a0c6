package com.velbetro.buylist;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

/**
 * Started by MainActivity. Has AlarmManager send AlarmController a broadcast about once a minute,
 * so that its scan posts each remind whose time has come.
 */
public class UpdateService extends Service
{
	/**
	 * Index of the last remind AlarmController posted.
	 */
	public static int pos = -1;
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) 
	{
		Intent i = new Intent(this, AlarmController.class);
		PendingIntent pIntent = PendingIntent.getBroadcast(this, 0, i, 0);
		AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		am.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), 60 * 1000, pIntent);
		return START_STICKY;
	}
	@Override
	public IBinder onBind(Intent intent) 
	{
		return null;
	}
}
