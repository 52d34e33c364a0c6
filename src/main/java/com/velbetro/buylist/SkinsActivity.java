/*
 * Lets the user choose one of six background skins from a grid of thumbnails. Tapping a thumbnail
 * saves its position plus one under the "bg" preference and closes the screen. MyListActivity
 * reads that value in onResume and maps 1 to 6 onto its background drawables.
 */
package com.velbetro.buylist;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

public class SkinsActivity extends Activity {
GridView grid;
RelativeLayout mbg;

@Override
protected void onCreate(Bundle savedInstanceState) {
super.onCreate(savedInstanceState);
setContentView(R.layout.skin);
	
grid = (GridView) findViewById(R.id.gridView1);
grid.setAdapter(new ImageAdapter(this));
mbg = (RelativeLayout) findViewById(R.id.mbg);
mbg.setBackgroundColor(Color.BLACK);

grid.setOnItemClickListener(new AdapterView.OnItemClickListener(){
public void onItemClick(AdapterView parent, View v, int position, long id) {
// Positions 0 to 5 become "bg" values 1 to 6. commit() writes synchronously, so the value is
// stored before finish() and the returning screen's onResume sees it.
PreferenceManager.getDefaultSharedPreferences(SkinsActivity.this).edit().putInt("bg", position+1).commit();
finish();
}
});
}

public void onResume(){
super.onResume();
if (PreferenceManager.getDefaultSharedPreferences(this).getString("orientation","auto").equals("auto")) setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR); else
if (PreferenceManager.getDefaultSharedPreferences(this).getString("orientation","auto").equals("horizontal")) setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE); else
if (PreferenceManager.getDefaultSharedPreferences(this).getString("orientation","auto").equals("vertical")) setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
}

/**
 * Supplies exactly six cells, one per grid drawable. Items are null and ids equal their position.
 */
public class ImageAdapter extends BaseAdapter { 
Context mContext;

public ImageAdapter(Context c) { mContext = c; 
	}

@Override
public int getCount() { return 6; }

@Override
public Object getItem(int position) { return null; }

@Override
public final long getItemId(int position) { return position; }

@Override
public View getView(int position, View convertView, ViewGroup parent) {
// A new cell is inflated on every call and convertView is not reused. Each position from 0 to 5
// gets its own thumbnail.
View v = getLayoutInflater().inflate(R.layout.rowgrid, null);	
ImageView iv = (ImageView) v.findViewById(R.id.imageView1);
	
	if (position==0) iv.setBackgroundResource(R.drawable.grid1);
	if (position==1) iv.setBackgroundResource(R.drawable.grid2);
	if (position==2) iv.setBackgroundResource(R.drawable.grid3);
	if (position==3) iv.setBackgroundResource(R.drawable.grid4);
	if (position==4) iv.setBackgroundResource(R.drawable.grid5);
	if (position==5) iv.setBackgroundResource(R.drawable.grid6);
	
		return v;
}
}

}
