package com.velbetro.buylist;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * One row per shopping list, showing its name; used to pick the list an item is copied to.
 */
public class SimpleArrayAdapter extends ArrayAdapter<BuyModel> {
	public SimpleArrayAdapter(Activity context, ArrayList<BuyModel> obj) {
		super(context, android.R.layout.simple_list_item_1, obj);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView title = (TextView) super.getView(position, convertView, parent);
		title.setText(getItem(position).getName());
		return title;
	}
}
