/*
 * Binds a list of CatModel entries to rows of the rowobj3 layout, setting each row's title to the
 * entry's name and its image view's background to the entry's colour. Each row's ViewHolder is
 * kept in the row's tag, so findViewById runs only when a row is first inflated.
 */
package com.velbetro.buylist;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * One row per category: its colour and its name.
 */
public class CategoryListAdapter extends ArrayAdapter<CatModel> {
	private final Activity context;
	private final ArrayList<CatModel> obj;

	static class ViewHolder {
		public TextView title;
		public ImageView iv1;
	}

	public CategoryListAdapter(Activity context, ArrayList<CatModel> obj) {
		super(context, R.layout.rowobj3, obj);
		this.context = context;
		this.obj = obj;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = convertView;
		if (rowView == null) {
			LayoutInflater inflater = context.getLayoutInflater();
			rowView = inflater.inflate(R.layout.rowobj3, null, true);
			ViewHolder holder = new ViewHolder();
			holder.title = (TextView) rowView.findViewById(R.id.title);
			holder.iv1 = (ImageView) rowView.findViewById(R.id.imageView1);
			rowView.setTag(holder);
		}
		// Fresh and recycled rows both reach this point with a holder in their tag, so one binding
		// path serves both.
		ViewHolder holder = (ViewHolder) rowView.getTag();
		CatModel item = obj.get(position);
		holder.title.setText(item.getName());
		holder.iv1.setBackgroundColor(item.getColor());
		return rowView;
	}
}
