/*
 * Manages categories: they are loaded from the database helper without the first entry and shown
 * in a TouchListView that can be reordered by dragging. The add button opens a name dialog and
 * creates a category whose id follows the last one shown; a long press records the row and opens a
 * context menu to rename or delete it. A drop moves the item in the adapter and then asks the
 * helper to swap each adjacent pair in the moved range. The list, the adapter and the helper are
 * held in static fields that each onCreate overwrites, and onResume applies the orientation and
 * background settings.
 */
package com.velbetro.buylist;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Display;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.commonsware.cwac.tlv.TouchListView;

import java.util.ArrayList;

public class CatListActivity extends Activity
{
	/**
	 * Static, so they point at whatever the most recent onCreate set up.
	 */
	static TouchListView lv;
	static ArrayList<CatModel> items = new ArrayList<CatModel>();
	static CategoryListAdapter arr;
	static Activity ctx;
	static DataBaseHelper dh;
	Button add;
	RelativeLayout mbg;
	public static String id;
	/**
	 * Set by the long-click listener and read by the context-menu handler, so it must still index
	 * items when a menu entry is chosen.
	 */
	int lastPos;
	/**
	 * Background choice from preferences, 1 to 6, with 6 as the default.
	 */
	int bg = 6;
	private static final int IDD_EXIT = 1;
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
    	super.onCreate(savedInstanceState);
    	
    	// Large and xlarge screens get the tablet layout.
    	if(isTablet(this))setContentView(R.layout.categories_tablet);
		else setContentView(R.layout.categories);
        lv = (TouchListView)findViewById(R.id.listView1);
        mbg = (RelativeLayout)findViewById(R.id.mbg);
        lv.setDropListener(onDrop);
        ctx = this;
        dh = DataBaseHelper.getHelper(this);
        
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        Display display = getWindowManager().getDefaultDisplay(); 
		DisplayMetrics outMetrics = new DisplayMetrics (); 
		display.getMetrics(outMetrics);
        
        items = dh.getCategories();
        // The first category from the helper is kept out of this list, so it cannot be renamed,
        // deleted or dragged on this screen.
        items.remove(0);
        // The adapter wraps items itself, so changes made to items and followed by
        // notifyDataSetChanged show in the list.
        arr = new CategoryListAdapter(this,items);
        lv.setAdapter(arr);
        add = (Button)findViewById(R.id.button2);

        
        if(prefs.getBoolean("screen", false))
		{
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
		else getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        
        lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() 
        {
        	@Override
        	public boolean onItemLongClick(AdapterView<?> parent, View view, int pos, long id) 
        	{
        		lastPos = pos;
        		// The list is registered for a context menu on each long press, and the menu is
        		// then opened directly.
        		registerForContextMenu(findViewById(R.id.listView1));
        		openContextMenu(findViewById(R.id.listView1));
        		return true;
        	}
        });
        
        add.setOnClickListener(new View.OnClickListener() 
        {
			@Override
			public void onClick(View v) 
			{
				AlertDialog.Builder alert = new AlertDialog.Builder(CatListActivity.this);
				alert.setTitle(getString(R.string.setname));
				LinearLayout linear=new LinearLayout(CatListActivity.this);
				linear.setOrientation(LinearLayout.VERTICAL);

				final EditText edit=new EditText(CatListActivity.this);
			
				linear.addView(edit);
		        alert.setView(linear);
		        
		        edit.setText("");
		 		
		 		alert.setPositiveButton("OK", new DialogInterface.OnClickListener() 
		        {
		        	public void onClick(DialogInterface dialog, int id) 
		        	{
		        		// Names of two characters or fewer are dropped without notice and the
		        		// dialog simply closes.
		        		if(edit.getText().toString().length()>2)
		        		{
		        			CatModel cm = new CatModel();
		        			
		        			// new id follows the id of the last category, or of the hidden first
		        			// one ("0") when none is shown
		        			// Ids must parse as integers: a last id of "7" gives "8".
		        			int itemid = items.isEmpty() ? 0 : Integer.parseInt(items.get(items.size() - 1).getId());
		        			itemid++;
		        			String newname = edit.getText().toString();
		        			cm.setName(newname);
		        			cm.setId(Integer.toString(itemid));
		        			// System 0 marks a category made by the user.
		        			cm.setSystem(0);
		        			DataBaseHelper dh = DataBaseHelper.getHelper(CatListActivity.this);
		        			dh.addCatList(cm);
		        			items.add(cm);
			        		arr.notifyDataSetChanged();
			        	}
		        	}
		        });

		        alert.setNegativeButton(getString(R.string.no),
		        	new DialogInterface.OnClickListener() 
		        	{
		        		public void onClick(DialogInterface dialog, int id) 
		        		{}
		        	});
		 		
		 		alert.show();
			}
		});
	}
	@Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) 
    {
        super.onCreateContextMenu(menu, v, menuInfo);
        menu.add(getString(R.string.edit));
        menu.add(getString(R.string.del));
    }
    @Override
    public boolean onContextItemSelected(MenuItem item) 
    {
    	if(item.getTitle().equals(getString(R.string.edit)))
        {
    		AlertDialog.Builder alert = new AlertDialog.Builder(CatListActivity.this);
			alert.setTitle(getString(R.string.setname));
			LinearLayout linear=new LinearLayout(CatListActivity.this);
			linear.setOrientation(LinearLayout.VERTICAL);

			final EditText edit=new EditText(CatListActivity.this);
 			edit.setBackgroundResource(android.R.drawable.edit_text);
 			edit.setTextColor(Color.BLACK);
			linear.addView(edit);
	        alert.setView(linear);

	        // The dialog starts with the current name.
	        String names = items.get(lastPos).getName();
	        edit.setText(names);
	        
	        alert.setPositiveButton("OK", new DialogInterface.OnClickListener() 
	        {
	        	public void onClick(DialogInterface dialog, int id) 
	        	{
	        		// The new name is taken as typed, with no minimum length.
	        		String newname = edit.getText().toString();
	        		DataBaseHelper dh = DataBaseHelper.getHelper(CatListActivity.this);
	        		
	        		CatModel cm = items.get(lastPos);
	        		cm.setName(newname);
	        		// setName has already changed this same object; set stores it back at lastPos.
	        		items.set(lastPos, cm);
	        		dh.renameCat(items.get(lastPos).getId(), newname);
	        		arr.notifyDataSetChanged();
	        	}
	        });

	        alert.setNegativeButton(getString(R.string.no),
	        	new DialogInterface.OnClickListener() 
	        	{
	        		public void onClick(DialogInterface dialog, int id) 
	        		{}
	        	});
	 		
	 		alert.show();
    		
        }
    	else if(item.getTitle().equals(getString(R.string.del)))
    	{
    		// The row is deleted by id before the entry leaves the list, so lastPos still points
    		// to the chosen category.
    		dh.removeCat(items.get(lastPos).getId());
    		items.remove(lastPos);
    		arr.notifyDataSetChanged();
    	}
    	return true;
    }

    private final TouchListView.DropListener onDrop=new TouchListView.DropListener() 
    {
        @Override
        public void drop(int from, int to) 
        {
        	// After remove and insert, the adapter already holds the final order; the loops below
        	// only pass that order on to the database.
        	CatModel item=arr.getItem(from);
            arr.remove(item);
            arr.insert(item, to);
        
            // Moving down, e.g. from 1 to 3, swaps the pairs at 3 and 2, then at 2 and 1.
            if(from < to)
            {
            	Log.d("Test", "2");
            	for(int i = to; i>from; i--)
                {
            		if(i !=0)
                	{
                		CatModel item1 = arr.getItem(i);
                		CatModel item2 = arr.getItem(i-1);
                		dh.swapCat(item1, item2);
                	}
                }
            }
            else
            {
            	Log.d("Test", "1");
            	Log.d("Test", "to: "+to);
            	Log.d("Test", "from: "+from);
            	// Moving up, e.g. from 3 to 1, swaps the pairs at 1 and 2, then at 2 and 3.
            	for(int i = to; i<from; i++)
                {
            		CatModel item1 = arr.getItem(i);
            		CatModel item2 = arr.getItem(i+1);
                	Log.d("Test", item1.getId());
                	Log.d("Test", item2.getId());
            		dh.swapCat(item1, item2);
                }
            }
        }
    };
	@Override
	public void onResume()
	{
		super.onResume();
		// "auto" follows the sensor, "horizontal" forces landscape and "vertical" forces portrait;
		// any other value leaves orientation as it is.
		if(PreferenceManager.getDefaultSharedPreferences(this).getString("orientation", "auto").equals("auto"))
		{
			this.setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_SENSOR); 
		}
		else if(PreferenceManager.getDefaultSharedPreferences(this).getString("orientation", "auto").equals("horizontal"))
		{
			this.setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE ); 
		}
		else if(PreferenceManager.getDefaultSharedPreferences(this).getString("orientation", "auto").equals("vertical"))
		{
			this.setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT ); 
		}
		// Reread on every resume so a background changed elsewhere shows on return; values 1 to 5
		// pick list1 to list5, 6 picks bg2, and anything else keeps the current background.
		bg = PreferenceManager.getDefaultSharedPreferences(this).getInt("bg", 6);
		if(bg == 1)mbg.setBackgroundResource(R.drawable.list1);
		else if(bg == 2)mbg.setBackgroundResource(R.drawable.list2);
		else if(bg == 3)mbg.setBackgroundResource(R.drawable.list3);
		else if(bg == 4)mbg.setBackgroundResource(R.drawable.list4);
		else if(bg == 5)mbg.setBackgroundResource(R.drawable.list5);
		else if(bg == 6)mbg.setBackgroundResource(R.drawable.bg2);
	}
	public boolean isTablet(Context context) 
	{
	    // Only the size bits of screenLayout are compared, against the large and xlarge classes.
	    boolean xlarge = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE);
	    boolean large = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE);
	    return (xlarge || large);
	}
}
