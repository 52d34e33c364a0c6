/*
 * Shows each shopping list as a row with its name, item count, total cost with a currency label,
 * and date, plus buttons to delete or rename the list. getView reuses rows through ViewHolder and
 * asks the shared DataBaseHelper for the list's items to work out the totals. A confirmed delete
 * or rename writes through the same helper and then calls MainActivity.update to refresh the
 * screen. Text sizes follow the "size" preference and are adjusted once, when a row is inflated.
 */
package com.velbetro.buylist;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class ListAdapter extends ArrayAdapter<BuyModel>{
	private final Activity context;
	private final ArrayList<BuyModel> obj;

	
	/**
	 * Holds a row's child views so that recycled rows skip findViewById; it is kept as the row
	 * view's tag.
	 */
	static class ViewHolder {
		public TextView str1;
		public TextView title;
		public ImageView iv1;
		public ImageView iv2;
		public LinearLayout mbg;
	}

	public ListAdapter(Activity context, ArrayList<BuyModel> obj) {
		super(context, R.layout.rowobj2, obj);
		this.context = context;
		this.obj = obj;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View rowView = convertView;
		ViewHolder holder = null;
		if (rowView == null) {
			LayoutInflater inflater = context.getLayoutInflater();
			rowView = inflater.inflate(R.layout.rowobj2, null, true);
			holder = new ViewHolder();
			holder.title = (TextView) rowView.findViewById(R.id.title);
			holder.str1 = (TextView) rowView.findViewById(R.id.str1);
			holder.iv1 = (ImageView) rowView.findViewById(R.id.imageView1);
			holder.iv2 = (ImageView) rowView.findViewById(R.id.imageView2);
			holder.mbg = (LinearLayout) rowView.findViewById(R.id.mbg);
			// Runs only for newly inflated rows, so recycled rows are not shifted a second time.
			holder.str1.setTextSize(convertFont(holder.str1.getTextSize()));
			holder.title.setTextSize(convertFont(holder.title.getTextSize()));
			rowView.setTag(holder);
		} else {
			holder = (ViewHolder) rowView.getTag();
		}
		final BuyModel list = obj.get(position);
		
		// Listeners are set again on every bind, so a recycled row acts on its current position
		// and not the one it was first built for.
		holder.iv1.setOnClickListener(new View.OnClickListener() {
		    
            @Override
            public void onClick(View v) {
            	
            	AlertDialog.Builder builder3 = new AlertDialog.Builder(context);
    		    builder3.setTitle(context.getString(R.string.delete));
    		    builder3.setMessage(context.getString(R.string.suredel));		    
    		    builder3.setPositiveButton("ОК", new DialogInterface.OnClickListener() {
    		        public void onClick(DialogInterface dialog, int which) {
    		        	final DataBaseHelper dh = DataBaseHelper.getHelper(context);
    		        	// Deletes the list's items and its BuyList row, keyed by the listId at
    		        	// this position.
    		        	dh.removeObject(obj.get(position).getListId());
    		        	MainActivity.update();
    		        }	        
    		    });
    		    builder3.setNegativeButton(context.getString(R.string.no), new DialogInterface.OnClickListener() {
    		        public void onClick(DialogInterface dialog, int which) {
    		        
    		        }	        
    		    });		    
    		    builder3.setCancelable(true);
    		    builder3.create();
    		    builder3.show();
            	
            	
            }
            
        });
		
		holder.iv2.setOnClickListener(new View.OnClickListener() {
		    
            @Override
            public void onClick(View v) {
            	
        		AlertDialog.Builder alert = new AlertDialog.Builder(context);
        		alert.setTitle(context.getString(R.string.setname));
        		LinearLayout linear = new LinearLayout(context);
        		linear.setOrientation(LinearLayout.VERTICAL);
        		final EditText edit = new EditText(context);
        		linear.addView(edit);
        		alert.setView(linear);
        		// The edit box starts with the current list name.
        		String names = obj.get(position).getName();
        		edit.setText(names);
        		alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
        			public void onClick(DialogInterface dialog, int whichButton) {
        				String newname = edit.getText().toString();
        				final DataBaseHelper dh = DataBaseHelper.getHelper(context);
        		    	// Updates the name in BuyList; MainActivity.update then redraws the rows.
        		    	dh.renameBuy(list.getListId(),newname);
        		    	MainActivity.update();
        			}
        		});
        		alert.setNegativeButton(context.getString(R.string.no), new DialogInterface.OnClickListener() {
        			public void onClick(DialogInterface dialog, int whichButton) {

        			}
        		});
        		alert.show();
            	
            	
            }
            
        });
		
		final DataBaseHelper dh = DataBaseHelper.getHelper(context);
		holder.title.setText(list.getName());
		// An item with an empty quantityStr counts its price once; otherwise it counts price times
		// quantity. For example, price 2.5 with quantity 4 gives 10, plus price 3 with no quantity
		// gives 3, so the total is 13.
		float sumr = 0;
		ArrayList<BuyModel> items = dh.getShops(list.getListId());
		for (int i = 0; i < items.size(); i++) {
			if (items.get(i).getQuantityStr().length() == 0) {
				sumr = sumr + items.get(i).getPrice();
			} else {
				sumr = sumr + (items.get(i).getPrice() * items.get(i).getQuantity());
			}
		}

		// Used when "val" matches none of the known codes. "other" uses the free-text "myval"
		// preference, which defaults to empty.
		String val = " руб.";
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String valC = (prefs.getString("val", "rub"));
        if (valC.equals("rub")) { val = context.getString(R.string.val1); } else if (valC.equals("doll")) { val = context.getString(R.string.val2); } else if (valC.equals("eur")) { val = context.getString(R.string.val3); } else if (valC.equals("other")) { val = prefs.getString("myval", ""); }
		
		// "#.##" drops trailing zeros and keeps at most two decimals: 13.0 shows as "13" and 10.25
		// as "10.25". The item count comes from a second getShops query.
		holder.str1.setText(context.getString(R.string.allitems)+" "+dh.getShops(list.getListId()).size()+
				" "+context.getString(R.string.allsum)+" "+new DecimalFormat("#.##").format(sumr) +" "+val+" "+context.getString(R.string.alldate)+" "+list.getDate());

		// Even rows by 1-based count (the second, fourth and so on) get a gray background; the
		// rest are transparent.
		if ((position+1) % 2 == 0) {
			holder.mbg.setBackgroundColor(Color.parseColor("#D3D3D3")); 
		} else {
			holder.mbg.setBackgroundColor(Color.parseColor("#00000000")); 
		}
		return rowView;
	}
	
	/**
	 * Turns a pixel size into sp and then shifts it by the preference: size1 -2, size2 -1, size3
	 * 0, size4 +1; any other value leaves it unchanged. For example, 42px at scaledDensity 3 gives
	 * 14sp, which size1 makes 12sp. setTextSize(float) reads the result as sp.
	 */
	public float convertFont(float font) {
		float newfont =	pixelsToSp(context, font);
		String mode = PreferenceManager.getDefaultSharedPreferences(context).getString("size", "size3");
		if (mode.equals("size1")) { 
			newfont = newfont - 2; 
		} else if (mode.equals("size2")) { 
			newfont = newfont - 1; 
		} else if (mode.equals("size3")) { 
			newfont = newfont + 0; 
		} else if (mode.equals("size4")) { 
			newfont = newfont + 1; 
		}
		return newfont;
	}

	public static float pixelsToSp(Context context,Float px) {
		// scaledDensity includes the user's font scale, so dividing by it gives sp rather than dp.
		float scaledDensity = context.getResources().getDisplayMetrics().scaledDensity;
		return px/scaledDensity;
	}
}
