/*
 * Binds BuyModel items to rows of the rowobj layout, reusing row views through a ViewHolder kept
 * as each view's tag. Every row has a tick image that toggles the item's done flag and strikes
 * through its title, and every bind rereads shared preferences to decide whether the comment,
 * quantity and price appear and which currency suffix follows the price. Alternate rows get a grey
 * background, and a colour strip is looked up in the database helper by the item's pos. Text sizes
 * are rescaled once, when a row is first inflated.
 */
package com.velbetro.buylist;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Paint;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class BoughtArrayAdapter extends ArrayAdapter<BuyModel> 
{
	private final Activity context;
	/**
	 * The same list handed to the superclass, so a position indexes both.
	 */
	private final ArrayList<BuyModel> obj;
	DataBaseHelper dh;
	public BoughtArrayAdapter(Activity context, 
			ArrayList<BuyModel> obj) 
	{
		super(context, R.layout.rowobj, obj);
		this.context = context;
		this.obj = obj;
		
		dh = DataBaseHelper.getHelper(context);
	}
	/**
	 * Caches child views so findViewById runs only when a row is inflated.
	 */
	static class ViewHolder 
	{
		public TextView title;
		public TextView str1;
		public ImageView iv1;
		public ImageView iv2;
		public TextView count;
		public TextView price;
		public RelativeLayout mbg;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) 
	{
		View rowView = convertView;
		
		ViewHolder holder;
		
		if(rowView == null)
		{
			LayoutInflater inflater = context.getLayoutInflater();
			rowView = inflater.inflate(R.layout.rowobj, null, true);
			
			holder = new ViewHolder();
			holder.title = (TextView) rowView.findViewById(R.id.title);
			holder.str1 = (TextView) rowView.findViewById(R.id.str1);
			holder.iv1 = (ImageView) rowView.findViewById(R.id.imageView1);
			holder.iv2 = (ImageView) rowView.findViewById(R.id.imageView2);
			holder.count = (TextView) rowView.findViewById(R.id.TextView01);
			holder.price = (TextView) rowView.findViewById(R.id.textView1);
			holder.mbg = (RelativeLayout) rowView.findViewById(R.id.mbg);
			
			// Scaling happens only on inflation; doing it again on a reused row would apply the
			// size offset a second time.
			holder.str1.setTextSize(convertFont(holder.str1.getTextSize()));
			holder.title.setTextSize(convertFont(holder.title.getTextSize()));
			holder.count.setTextSize(convertFont(holder.count.getTextSize()));
			holder.price.setTextSize(convertFont(holder.price.getTextSize()));
								
			rowView.setTag(holder);
		} 
		else 
		{
			holder = (ViewHolder) rowView.getTag();
		}
		
		final BuyModel item = obj.get(position);
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		
		// Tick and strike-through are reset on every bind because a recycled row may still show
		// the previous item's state.
		if(item.getisDone() == 0)
		{
			holder.iv1.setBackgroundResource(R.drawable.no_tick);
			holder.title.setPaintFlags(holder.title.getPaintFlags() &~ Paint.STRIKE_THRU_TEXT_FLAG);
		}
		else
		{
			holder.iv1.setBackgroundResource(R.drawable.tick);
			holder.title.setPaintFlags(holder.title.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
		}
		
		final ViewHolder finalHolder = holder;
		holder.iv1.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				// Toggles isDone between 0 and 1 on the model and updates this row directly,
				// without waiting for a rebind.
				if(item.getisDone() == 0)
				{
					finalHolder.iv1.setBackgroundResource(R.drawable.tick);
					item.setisDone(1);
					finalHolder.title.setText(item.getName());
					finalHolder.title.setPaintFlags(finalHolder.title.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
					// With the "ldown" preference on, a newly ticked item is passed by position to
					// the down of the screen that shows this list.
					if(prefs.getBoolean("ldown", false)){
						if(context instanceof ListAddActivity)ListAddActivity.down(position);
						else AddActivity.down(position);
					}
				}
				else
				{
					finalHolder.iv1.setBackgroundResource(R.drawable.no_tick);
					item.setisDone(0);
					finalHolder.title.setPaintFlags(finalHolder.title.getPaintFlags() &~ Paint.STRIKE_THRU_TEXT_FLAG);
				}
			}
		});
		holder.title.setText(item.getName());
		
		if(prefs.getBoolean("showc2", true))
		{
			holder.str1.setVisibility(View.VISIBLE);
			holder.str1.setText(item.getComm());
		}
		else holder.str1.setVisibility(View.GONE);
		
		if(item.getQuantityStr().length()>0 && prefs.getBoolean("showc1", true))
		{
			holder.count.setVisibility(View.VISIBLE);
			// Only digits and dots are kept for the test, so "2.0 kg" is checked as "2.0",
			// matches, and is shown as "2 kg"; replace removes every ".0" in the text.
			if(item.getQuantityStr().replaceAll("[^0-9.]", "").endsWith(".0.") || item.getQuantityStr().replaceAll("[^0-9.]", "").endsWith(".0"))
				holder.count.setText(item.getQuantityStr().replace(".0", ""));
			else holder.count.setText(item.getQuantityStr());
		}
		else 
		{
			holder.count.setVisibility(View.GONE); 
			holder.count.setText("");
		}
		if(item.getPriceStr().length()>0 && prefs.getBoolean("showc3", true))
		{
			String val = "";
			// An unknown currency setting leaves val empty, so the price is followed by a bare
			// space; "other" uses the user's own text from myval.
			String valC = prefs.getString("val", "rub");
			if(valC.equals("rub"))val = context.getString(R.string.val1);
			else if(valC.equals("doll"))val = context.getString(R.string.val2);
			else if(valC.equals("eur"))val = context.getString(R.string.val3);
			else if(valC.equals("other"))val = prefs.getString("myval", "");
			
			// A price text of "15.0" is shown as "15" plus the currency suffix.
			if(item.getPriceStr().trim().endsWith(".0"))
				holder.price.setText(item.getPriceStr().replace(".0", "")+" "+val);
			else holder.price.setText(item.getPriceStr()+" "+val);
			holder.price.setVisibility(View.VISIBLE);
		}
		else 
		{
			// The price view is GONE only when the quantity column is also switched off; otherwise
			// INVISIBLE keeps its space in the row.
			if(!prefs.getBoolean("showc1", true))holder.price.setVisibility(View.GONE); 
			else holder.price.setVisibility(View.INVISIBLE);
			holder.price.setText("");
		}
		Log.d("Test", (position+1)%2+"");
		// Position 0 gives 1 % 2 = 1 and stays transparent, position 1 gives 0 and turns grey, so
		// every second row is shaded.
		if((position+1)%2 == 0)
		{
			holder.mbg.setBackgroundColor(Color.parseColor("#D3D3D3"));
		}
		else holder.mbg.setBackgroundColor(Color.parseColor("#00000000"));
		// The item's pos, as a string, is the key for its colour.
		holder.iv2.setBackgroundColor(dh.getColor(item.getPos()+""));
		return rowView;
	}
	/**
	 * Converts pixels to sp, then shifts by the size setting: size1 −2, size2 −1, size3 0, size4
	 * +1, any other value unchanged. For example, 32 px at a scaled density of 2 gives 16 sp,
	 * which size1 turns into 14.
	 */
	public float convertFont(float font) 
	{
		float px = pixelsToSp(context, font);
		String mode = PreferenceManager.getDefaultSharedPreferences(context).getString("size", "size3");
		if(mode.equals("size1"))px = px-2;
		else if(mode.equals("size2"))px = px-1;
		else if(mode.equals("size3"))px = px+0;
		else if(mode.equals("size4"))px = px+1;
		return px;
	}
	
	/**
	 * Dividing by scaledDensity turns a pixel size into sp; the boxed Float is unboxed for the
	 * division.
	 */
	public static float pixelsToSp(Context context, Float px) 
	{
	    float scaledDensity = context.getResources().getDisplayMetrics().scaledDensity;
	    return px/scaledDensity;
	}
}
