package com.velbetro.buylist;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * One row per shopping list, showing its name; used to pick the list an item is copied to.
 */
public class SimpleArrayAdapter extends ArrayAdapter<BuyModel> {
	private final Activity context;
	private final ArrayList<BuyModel> obj;

	static class ViewHolder {
		public TextView title;
	}

	public SimpleArrayAdapter(Activity context, ArrayList<BuyModel> obj) {
		super(context, android.R.layout.simple_list_item_1, obj);
		this.context = context;
		this.obj = obj;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = convertView;
		if (rowView == null) {
			LayoutInflater inflater = context.getLayoutInflater();
			rowView = inflater.inflate(android.R.layout.simple_list_item_1, null, true);
			ViewHolder holder = new ViewHolder();
			holder.title = (TextView) rowView.findViewById(android.R.id.text1);
			rowView.setTag(holder);
		}
		ViewHolder holder = (ViewHolder) rowView.getTag();
		holder.title.setText(obj.get(position).getName());
		return rowView;
	}
}
