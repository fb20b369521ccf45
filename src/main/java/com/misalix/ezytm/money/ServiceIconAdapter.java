/*
 * Builds service tiles from paired arrays, putting names[i] and icons[i] into the service_item
 * layout. The row count comes from names alone, so a shorter icons array makes getView throw for
 * the extra positions. getItem and getItemId return the position itself.
 */
package com.misalix.ezytm.money;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

final class ServiceIconAdapter extends BaseAdapter  {

    LayoutInflater inflater = null;
    String[] names;
    Context context;
    int[] icons;

    public ServiceIconAdapter(Context context, String[] names, int[] icons) {
        this.context = context;
        this.names = names;
        this.icons = icons;
        this.inflater = LayoutInflater.from(this.context);
    }

    public final int getCount() {
        return this.names.length;
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public final View getView(int position, View convertView, ViewGroup parent) {
        // A new view is inflated for each position and convertView is ignored, so tiles are never
        // reused.
        View v = this.inflater.inflate(R.layout.service_item, null);
        ImageView customIconView = (ImageView) v.findViewById(R.id.service_res_img);
        TextView customTextView = (TextView) v.findViewById(R.id.service_res_text);
        customIconView.setImageResource(this.icons[position]);
        customTextView.setText(this.names[position]);

        return v;
    }
}
