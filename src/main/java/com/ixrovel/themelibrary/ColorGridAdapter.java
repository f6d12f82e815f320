/*
 * Backs a grid of flat theme swatches. Each cell shows a background from the colors array passed
 * in, an accent swatch and a name from ThemeUtils, and a check mark on the saved theme. Every
 * per-position array is read with the same index, so the colors array must be no longer than
 * ThemeUtils.themeNames and themeAccentColors.
 */
package com.ixrovel.themelibrary;

import com.ixrovel.music.videoplayer.R;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

public class ColorGridAdapter extends BaseAdapter {
    private String[] colorNames = ThemeUtils.themeNames;
    private Activity activity;
    private String[] colors;
    LayoutInflater inflater;

    public ColorGridAdapter(Activity activity, String[] colors) {
        this.activity = activity;
        this.colors = colors;
        this.inflater = (LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public int getCount() {
        return this.colors.length;
    }

    public Object getItem(int position) {
        return this.colors[position];
    }

    public long getItemId(int position) {
        return (long) position;
    }

    /**
     * Reuses convertView when given, then resets the swatch, check icon, text color, background
     * and name, so a recycled view keeps none of the previous row's state.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.color_grid_item, null);
        }
        ImageView colorpickerView = (ImageView) convertView.findViewById(R.id.grid_item);
        TextView colorNameView = (TextView) convertView.findViewById(R.id.colorName);
        // Color.parseColor accepts strings like #RRGGBB and throws IllegalArgumentException on
        // anything it cannot parse.
        colorpickerView.setBackgroundDrawable(new ColorSwatchDrawable(Color.parseColor(ThemeUtils.themeAccentColors[position])));
        // Flat themes are stored by their grid position, so a saved index of 3 ticks the fourth
        // cell; the gradient grid offsets its positions by 25 instead.
        if (ThemeUtils.getThemeIndex(this.activity) == position) {
            convertView.findViewById(R.id.check_icon).setVisibility(View.VISIBLE);
        } else {
            convertView.findViewById(R.id.check_icon).setVisibility(View.INVISIBLE);
        }
        // Positions listed in themeIds get white text.
        if (ThemeUtils.containsInt(ThemeUtils.themeIds, position)) {
            colorNameView.setTextColor(Color.WHITE);
        } else {
            colorNameView.setTextColor(Color.BLACK);
        }
        convertView.setBackgroundColor(Color.parseColor(this.colors[position]));
        colorNameView.setText(this.colorNames[position]);
        return convertView;
    }
}
