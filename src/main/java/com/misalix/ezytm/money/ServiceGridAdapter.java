/*
 * Fills a grid with service tiles, pairing names[i] with icons[i] in the service_item layout.
 * getCount follows only the names array, so icons must be at least as long or getView throws an
 * index error. getItem and getItemId both return the position.
 */
package com.misalix.ezytm.money;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

final class ServiceGridAdapter extends BaseAdapter {

    LayoutInflater inflater = null;
    String[] names;
    Context context;
    int[] icons;

    public ServiceGridAdapter(Context context, String[] names, int[] icons) {
        this.context = context;
        this.names = names;
        this.icons = icons;
        this.inflater = LayoutInflater.from(this.context);
    }

    public final int getCount() {
        return this.names.length;
    }

    public final Object getItem(int position) {
        return position;
    }

    public final long getItemId(int position) {
        return position;
    }

    public final View getView(int position, View convertView, ViewGroup parent) {
        // Inflates a new tile on every call and ignores convertView, so a tile never shows another
        // position's icon or name.
        View v = this.inflater.inflate(R.layout.service_item, null);
        ImageView customIconView = (ImageView) v.findViewById(R.id.service_res_img);
        TextView customTextView = (TextView) v.findViewById(R.id.service_res_text);
        customIconView.setImageResource(this.icons[position]);
        customTextView.setText(this.names[position]);

        return v;
    }
}
