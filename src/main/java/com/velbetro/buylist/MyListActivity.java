/*
 * Shows a checklist of the items that dh.getShops returns for the list id saved under the "mylist"
 * preference, headed by a select-all row, and lets the user tick rows. On OK, the ticked items are
 * tagged with the list id from the launching intent, appended to AddActivity.items, and
 * AddActivity.update() is called before the screen closes. The item list, adapter, list view and
 * target id are static fields, so items is cleared and rebuilt on every create. onResume reapplies
 * the orientation and background saved in preferences, and the options menu and menu key open the
 * settings or AddActivity.
 */
package com.velbetro.buylist;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.UUID;

public class MyListActivity extends Activity {
static DataBaseHelper dh;
Button ok, cancel;
/**
 * Index 0 always holds the select-all placeholder row; real items start at index 1, which is why
 * every loop here starts at 1.
 */
static ArrayList<BuyModel> items = new ArrayList<BuyModel>();
static MyListAdapter arr;
static ListView lv;
EditText name;
static Activity ctx;
/**
 * Target list id read from the launching intent's "id" extra; it is stamped onto every item copied
 * out on OK.
 */
public static String id;
private static final int IDD_EXIT = 1;
RelativeLayout mbg;
/**
 * Position of the most recently long-pressed row, set just before the context menu opens.
 */
int lastPos;

/**
 * Background choice from 1 to 6. It starts at 6 and is replaced in onResume by the saved "bg"
 * value; any other value leaves the background unchanged.
 */
int bg = 6;

@Override
protected void onCreate(Bundle savedInstanceState) {
super.onCreate(savedInstanceState);
	
if (isTablet(this)){
	setContentView(R.layout.copymy_tablet);
}
else setContentView(R.layout.copymy);

AdView mAdView = (AdView) findViewById(R.id.adView);
mAdView.loadAd(new AdRequest.Builder().build());
					
name = (EditText) findViewById(R.id.editText1);
lv = (ListView) findViewById(R.id.listView1);
ok = (Button) findViewById(R.id.button2);
cancel = (Button) findViewById(R.id.button3);

// The launching intent must carry extras: getExtras() returns null when there are none, and the
// next line would then throw a NullPointerException.
Bundle extras = getIntent().getExtras();
id = extras.getString("id");
mbg = (RelativeLayout) findViewById(R.id.mbg);

// bg still holds its initial 6 here, so bg2 is shown until onResume applies the saved choice.
if (bg == 1) mbg.setBackgroundResource(R.drawable.list1);
else if (bg == 2) mbg.setBackgroundResource(R.drawable.list2);
else if (bg == 3) mbg.setBackgroundResource(R.drawable.list3);
else if (bg == 4) mbg.setBackgroundResource(R.drawable.list4);
else if (bg == 5) mbg.setBackgroundResource(R.drawable.list5);
else if (bg == 6) mbg.setBackgroundResource(R.drawable.bg2);

cancel.setOnClickListener(new View.OnClickListener(){
	@Override
	public void onClick(View v) {
		finish();
	}
});

ok.setOnClickListener(new View.OnClickListener(){
@Override
public void onClick(View v) {
ArrayList<BuyModel> tmpitems = new ArrayList<BuyModel>();

// Starting at 1 skips the select-all header so it is never copied. The same BuyModel objects are
// added, with their list id overwritten by id.
for (int i=1; i<items.size(); i++){
BuyModel b2 = items.get(i);
if (b2.isSelected()){
b2.setListId(id);
tmpitems.add(b2);
}
}

AddActivity.items.addAll(tmpitems);
AddActivity.update();

finish();
}
});

ctx = this;

dh = DataBaseHelper.getHelper(this);

SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
BuyModel bm = new BuyModel();
bm.setName(getString(R.string.selall));
// items is static and outlives this activity instance, so without clearing it each launch would
// append another header and another copy of the stored items.
items.clear();
items.add(bm);
items.addAll(dh.getShops(prefs.getString("mylist","")));

arr = new MyListAdapter(this,items);

Display display = getWindowManager().getDefaultDisplay();
DisplayMetrics outMetrics = new DisplayMetrics();
display.getMetrics(outMetrics);
float density  = getResources().getDisplayMetrics().density;
float heightDp = outMetrics.heightPixels / density;
float widthDp = outMetrics.widthPixels / density;

lv.setAdapter(arr);

// The "screen" preference (default false) keeps the display awake while this list is shown.
if (prefs.getBoolean("screen", false)) getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
else getWindow().clearFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

lv.setOnItemClickListener(new AdapterView.OnItemClickListener(){
@Override
public void onItemClick(AdapterView parent, View view, int position, long ids) {
// The header row flips its own flag and then forces every real item to that new state. For
// example, a header at false becomes true, and all rows become ticked; clicking it again unticks
// them all.
if (position==0){
boolean selected = items.get(position).isSelected();
BuyModel b = items.get(position);
b.setSelected(!selected);

if (b.isSelected()){
for (int i=1; i<items.size(); i++){
BuyModel b2 = items.get(i);
b2.setSelected(true);
items.set(i, b2);
}
arr.notifyDataSetChanged();
return;
}
else {
for (int i=1; i<items.size(); i++){
BuyModel b2 = items.get(i);
b2.setSelected(false);
items.set(i, b2);
}
arr.notifyDataSetChanged();
return;
}

}
// Any other row toggles only its own flag; the header's flag is left as it was.
boolean selected = items.get(position).isSelected();
BuyModel b = items.get(position);
b.setSelected(!selected);
items.set(position, b);
arr.notifyDataSetChanged();
}
});

lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener(){
public boolean onItemLongClick(AdapterView<?> parent, View view, int pos, long id)
{
// Returning true consumes the long press, so the ordinary click listener does not also toggle the
// row.
lastPos = pos;
registerForContextMenu(findViewById(R.id.listView1));
openContextMenu(findViewById(R.id.listView1));
return true;
}
});
}

/**
 * Ids 100 and 101 match the items added in onCreateOptionsMenu. 101 opens AddActivity in "my list"
 * mode for the saved "mylist" id. Every item reports as handled.
 */
public boolean onOptionsItemSelected (MenuItem item){

if (item.getItemId()==100){
Intent intent = new Intent(this,SettingsScreen.class);
startActivity(intent);
}

else if (item.getItemId()==101){
Intent intent = new Intent(this,AddActivity.class);
SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
intent.putExtra("id",prefs.getString("mylist",""));
intent.putExtra("title", getString(R.string.mylist));
intent.putExtra("isnew", false);
intent.putExtra("ismy", true);
startActivity(intent);	

}

return true;
}

public boolean onCreateOptionsMenu(Menu menu) {
menu.add(Menu.NONE, 100, Menu.NONE, getString(R.string.settings));
menu.add(Menu.NONE, 101, Menu.NONE, getString(R.string.mylist));
return true;
}

@Override
public boolean onKeyUp(int keyCode, KeyEvent event) {
// The menu key opens the settings; every other key-up goes to the default handling, so Back
// closes this screen.
if (keyCode==KeyEvent.KEYCODE_MENU){
	Intent intent = new Intent(this,SettingsScreen.class);
	startActivity(intent);
	return true;
}
return super.onKeyUp(keyCode, event);
}

/**
 * Builds the exit dialog for IDD_EXIT; any other id yields null. It cannot be dismissed with Back.
 * Yes closes this screen, and No removes the dialog so it is rebuilt on its next showing.
 */
protected Dialog onCreateDialog(int id) {
Dialog dialog = null;

switch (id) {
case IDD_EXIT: {
AlertDialog.Builder builder = new AlertDialog.Builder(this);
builder.setTitle(getString(R.string.exit));
builder.setMessage(getString(R.string.rlyexit));
builder.setCancelable(false);
builder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
public void onClick(DialogInterface dialog, int i) {
finish();
}
});
builder.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
public void onClick(DialogInterface dialog, int i) {
removeDialog(IDD_EXIT);
}
});

dialog = builder.create();
}
break;
}
return dialog;
}

@Override
protected void onPrepareDialog(int id, Dialog dialog) {
super.onPrepareDialog(id, dialog);
switch (id) {
case IDD_EXIT:
AlertDialog alertDialog = (AlertDialog) dialog;
Button buttonNeutral = alertDialog.getButton(DialogInterface.BUTTON_NEUTRAL);
buttonNeutral.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.like_icon), null);
break;
}
}

/**
 * "auto" maps to sensor rotation, "horizontal" to landscape and "vertical" to portrait; any other
 * value leaves the current orientation. The background is reread on every resume, so a skin picked
 * in SkinsActivity shows on return.
 */
public void onResume(){
super.onResume();
if (PreferenceManager.getDefaultSharedPreferences(this).getString("orientation","auto").equals("auto")) setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR); else
if (PreferenceManager.getDefaultSharedPreferences(this).getString("orientation","auto").equals("horizontal")) setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE); else
if (PreferenceManager.getDefaultSharedPreferences(this).getString("orientation","auto").equals("vertical")) setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
bg = PreferenceManager.getDefaultSharedPreferences(this).getInt("bg",6);
if (bg == 1) mbg.setBackgroundResource(R.drawable.list1);
else if (bg == 2) mbg.setBackgroundResource(R.drawable.list2);
else if (bg == 3) mbg.setBackgroundResource(R.drawable.list3);
else if (bg == 4) mbg.setBackgroundResource(R.drawable.list4);
else if (bg == 5) mbg.setBackgroundResource(R.drawable.list5);
else if (bg == 6) mbg.setBackgroundResource(R.drawable.bg2);
}

/**
 * Returns the decimal hashCode of a random UUID's string form with the minus sign removed; for
 * example, a hash of -12345 gives "12345". The result therefore has at most 10 digits, and
 * different UUIDs can give the same string.
 */
public static String generateUniqueId() {
UUID idOne = UUID.randomUUID();
String str="" + idOne;        
int uid=str.hashCode();
String filterStr=""+uid;
str=filterStr.replaceAll("-", "");
return str;
}

/**
 * Masking screenLayout with SCREENLAYOUT_SIZE_MASK isolates the size class, so small and normal
 * screens return false.
 */
public boolean isTablet(Context context) {
// Either large or xlarge selects the tablet layout.
boolean xlarge = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE);
boolean large = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE);
return (xlarge || large);
}

}
