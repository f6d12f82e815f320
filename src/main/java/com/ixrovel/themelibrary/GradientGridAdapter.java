/*
 * Backs the gradient theme grid. Each cell's background is the drawable resource at that position
 * in gradientColors, and a check icon marks the cell whose stored theme index equals position +
 * 25. The offset keeps gradient indexes apart from the flat positions ColorGridAdapter uses, and
 * matches the value ThemeFragment saves when a cell is tapped.
 */
package com.ixrovel.themelibrary;

import com.ixrovel.music.videoplayer.R;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

public class GradientGridAdapter extends BaseAdapter {
    private Activity activity;
    private int[] gradientColors;
    LayoutInflater inflater;

    public GradientGridAdapter(Activity activity, int[] gradientColors) {
        this.activity = activity;
        this.gradientColors = gradientColors;
        this.inflater = (LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public int getCount() {
        return this.gradientColors.length;
    }

    public Object getItem(int position) {
        // Returns the drawable resource id at that position, autoboxed to an Integer.
        return this.gradientColors[position];
    }

    public long getItemId(int position) {
        return (long) position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.gr_color_grid_item, null);
        }
        // Both branches set the check icon so a recycled view does not keep the previous row's
        // state. Gradient themes are stored as position + 25.
        if (ThemeUtils.getThemeIndex(this.activity) == position + 25) {
            convertView.findViewById(R.id.check_icon).setVisibility(View.VISIBLE);
        } else {
            convertView.findViewById(R.id.check_icon).setVisibility(View.INVISIBLE);
        }

        // View.setBackground exists only from API 16, so older devices use setBackgroundDrawable;
        // both set the same drawable.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            convertView.findViewById(R.id.theme).setBackgroundDrawable(ContextCompat.getDrawable(activity, gradientColors[position]));
        } else {
            convertView.findViewById(R.id.theme).setBackground(ContextCompat.getDrawable(activity, gradientColors[position]));
        }
        return convertView;
    }
}
