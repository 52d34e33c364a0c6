/*
 * Adapts a list of BuyModel rows to the rowobj3 layout, caching each row's views in a ViewHolder
 * stored in the row's tag. Row 0 is drawn as a select-all header whose text and icon swap with its
 * selected flag. Other rows show a ticked or unticked icon, alternate rows get a grey band, and
 * text size is adjusted once per inflated row by the "size" preference.
 */
package com.velbetro.buylist;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class MyListAdapter extends ArrayAdapter<BuyModel> {
private final Activity context;
/**
 * The same list handed to the superclass; getView reads it directly, so changes the caller makes
 * appear after notifyDataSetChanged.
 */
private final ArrayList<BuyModel> obj;

    static class ViewHolder {
public TextView title;
public ImageView iv1;
public LinearLayout mbg;
}

public MyListAdapter(Activity context,ArrayList<BuyModel> obj) {
super(context,R.layout.rowobj3, obj);
this.context = context;
this.obj= obj;
}

@Override
public View getView(int position, View convertView, ViewGroup  parent) {
View rowView= convertView;

// Inflation and view lookup happen only when there is no recycled row. Because of that, a later
// change to "size" reaches only newly inflated rows.
if (rowView == null) {
LayoutInflater inflater = context.getLayoutInflater();
rowView= inflater.inflate(R.layout.rowobj3, null, true);
ViewHolder viewHolder = new ViewHolder();
viewHolder.title = (TextView) rowView.findViewById(R.id.title);
viewHolder.iv1 = (ImageView) rowView.findViewById(R.id.imageView1);
viewHolder.mbg = (LinearLayout) rowView.findViewById(R.id.mbg);

// getTextSize() is in pixels while setTextSize(float) takes sp, so the size is converted before
// the preference offset is applied.
viewHolder.title.setTextSize(convertFont(viewHolder.title.getTextSize()));

rowView.setTag(viewHolder);
}

    // fill data
    ViewHolder holder = (ViewHolder) rowView.getTag();
    
    BuyModel item = obj.get(position);
    holder.title.setText(item.getName());
    
    if (position==0) {
    	if (!item.isSelected()) {
        	holder.title.setText(context.getString(R.string.selall));
            holder.iv1.setImageResource(R.drawable.l_nosel);
        }
        else {
        	holder.title.setText(context.getString(R.string.dselall));
        	holder.iv1.setImageResource(R.drawable.select_all);
        }
    }
    else {
    if (!item.isSelected())
    holder.iv1.setImageResource(R.drawable.l_tick2);
    else holder.iv1.setImageResource(R.drawable.l_tick);

    } 
    
    // Positions 1, 3, 5 and so on get light grey, and the rest are set transparent explicitly,
    // because a recycled row keeps its previous colour.
    if ((position+1)%2==0) holder.mbg.setBackgroundColor(Color.parseColor("#D3D3D3"));
    else holder.mbg.setBackgroundColor(Color.parseColor("#00000000"));
    
return rowView;
}

/**
 * Converts pixels to sp and then shifts the result by the "size" preference: size1 −2, size2 −1,
 * size3 0, size4 +1, and any other value is unchanged. For example, 42 px at a scaledDensity of 3
 * gives 14 sp, and size1 makes it 12.
 */
public float convertFont(float font){
float newFont = pixelsToSp(context, font);
String mode = PreferenceManager.getDefaultSharedPreferences(context).getString("size", "size3");

if (mode.equals("size1")) newFont-=2;
else if (mode.equals("size2")) newFont-=1;
else if (mode.equals("size3")) newFont+=0;
else if (mode.equals("size4")) newFont+=1;

return newFont;
}

public static float pixelsToSp(Context context, Float px) {
float scaledDensity = context.getResources().getDisplayMetrics().scaledDensity;
return px/scaledDensity; 
}

}
