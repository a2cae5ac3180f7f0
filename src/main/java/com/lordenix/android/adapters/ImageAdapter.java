/*
 * Feeds an AdapterView with image cells built from an array of drawable resource ids; each cell is
 * a fixed-size container holding one ImageView.
 */
package com.lordenix.android.adapters;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class ImageAdapter extends BaseAdapter {
    private Context context;
    private int width;
    private int[] mImages;

    public ImageAdapter(Context context) {
        this.context = context;
    }

    /**
     * Only this constructor sets the width and the image array that getCount and getView read.
     */
    public ImageAdapter(Context context, int width, int[] images){
        this.context = context;
        this.width = width;
        this.mImages = images;
    }

    @Override
    public int getCount() {
        return mImages.length;
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the resource id stored there.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LinearLayout linear;
        if (convertView == null) {
            linear = new LinearLayout(context);
        } else {
            linear = (LinearLayout) convertView;
        }
        // Cells are width wide and width*5/3 tall in integer arithmetic: a width of 300 gives 500,
        // and a width of 100 gives 166.
        ViewGroup.LayoutParams param = new ViewGroup.LayoutParams(width,
                width*5/3);
        linear.setLayoutParams(param);
        linear.setGravity(Gravity.CENTER);

        ImageView view = new ImageView(context);
        param = new ViewGroup.LayoutParams(width, width*5/3);
        view.setLayoutParams(param);
        view.setImageResource(mImages[position]);
        view.setScaleType(ImageView.ScaleType.FIT_XY);
        // A reused container still holds the ImageView from its previous position, so it is
        // emptied before the new one is added.
        linear.removeAllViews();
        linear.addView(view);
        return linear;
    }
}
