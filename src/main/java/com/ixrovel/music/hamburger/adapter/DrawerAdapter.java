/*
 * Backs the navigation drawer list, turning each DrawerItem into a category row or a normal row,
 * each inflated from its own layout and reused through a ViewHolder stored in the view's tag.
 * Checked state lives on the DrawerItem objects. setItemChecked and clearAllChecked change that
 * state and call notifyDataSetChanged. Each getView then reads it to choose the background, the
 * selected flags and, when enabled, a position-indexed selected icon from DrawerIconIds.
 */
package com.ixrovel.music.hamburger.adapter;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixrovel.themelibrary.ThemeUtils;
import com.ixrovel.music.videoplayer.R;

import java.util.List;

public class DrawerAdapter extends BaseAdapter {

    private final List<DrawerItem> items;
    private final Activity activity;

    /**
     * defaultBackground is transparent and checkedBackground comes from updateBackgroundColors;
     * both are set only at construction, so a theme change takes effect only in a new adapter.
     */
    int defaultBackground = 0, checkedBackground = 0;
    /**
     * Set from ThemeUtils.isLollipopOrLater(); when false, checked rows keep item.iconRes and only
     * change background and selected state.
     */
    boolean useSelectedIcons = true;
    ColorStateList iconTint;

    public DrawerAdapter(Activity activity, List<DrawerItem> items) {
        this.items = items;
        this.activity = activity;
        defaultBackground = this.activity.getResources().getColor(R.color.transparent);
        useSelectedIcons = ThemeUtils.isLollipopOrLater();
        updateBackgroundColors();
        iconTint =  ThemeUtils.getTintList(this.activity);
    }
      /**
       * Night mode wins over the gradient theme; outside night mode, gradient gets a
       * semi-transparent tint and the plain theme a light gray.
       */
      private void updateBackgroundColors() {
        if (!ThemeUtils.isNightMode(activity)) {
            if (!ThemeUtils.isGradientTheme(activity)) {
                checkedBackground = activity.getResources().getColor(R.color.material_gray_100);
            }
            else {
                checkedBackground = activity.getResources().getColor(R.color.semi_transparent_25);
            }
        }
        else {
            checkedBackground = activity.getResources().getColor(R.color.night_mode_bg_checkednav);
        }
    }
    @Override
    public int getCount() {
        return items.size();
    }

    public DrawerItem getDrawerItem(int position) {
        return items.get(position);
    }

    @Override
    public Object getItem(int i) {
        return getDrawerItem(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public int getViewTypeCount() {
        return 3;
    }

    @Override
    public int getItemViewType(int position) {
        // Categories report type 0 and other rows type 1, so ListView only recycles a view into a
        // row of the same kind and the holder matches its layout.
        return getDrawerItem(position).isCategory ? 0 : 1;
    }

    @Override
    public boolean isEnabled(int position) {
        return !getDrawerItem(position).isCategory;
    }

    public void setItemChecked(int position, boolean checked) {
        // Other rows keep their flags; for a single checked row, call clearAllChecked first.
        items.get(position).isChecked = checked;
        notifyDataSetChanged();
    }

    public void clearItemChecked(int position) {
        // Only the flag changes; the row redraws with it at the next notifyDataSetChanged or
        // rebind.
        items.get(position).isChecked = false;
    }

    public void clearAllChecked() {
        for (int i=0; i<items.size(); i++) {
            items.get(i).isChecked = false;
        }
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        DrawerItem item = items.get(position);

        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            // category row layout or normal row layout
            int layoutId = item.isCategory ? R.layout.drawer_category_row : R.layout.drawer_item_row;

            convertView = LayoutInflater.from(activity).inflate(layoutId, null);
            // Views are looked up by ids from the support library's R; a layout without them
            // leaves the field null, which the checks below tolerate.
            holder.titleView = (TextView) convertView.findViewById(android.support.v4.R.id.title);
            holder.iconView = (ImageView) convertView.findViewById(android.support.v4.R.id.icon);

            holder.container = (LinearLayout) convertView.findViewById(R.id.drawer_row_container);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        if (holder.titleView != null) {
            holder.titleView.setText(item.title);
        }

        if (holder.iconView != null) {
            // An iconRes of 0 collapses the icon with GONE instead of showing an empty image.
            if (item.iconRes != 0) {
                holder.iconView.setVisibility(View.VISIBLE);
                holder.iconView.setImageResource(item.iconRes);
            } else {
                holder.iconView.setVisibility(View.GONE);
            }

        }

        if (!item.isCategory) { // categories already taken care of
            if (item.isChecked) {
                convertView.setBackgroundColor(checkedBackground);
                // Marking the views selected lets any selector drawables or color state lists on
                // them switch to their selected state.
                holder.iconView.setSelected(true);
                holder.titleView.setSelected(true);

                if (useSelectedIcons) {
                    // position indexes iconsSelected (iconsAltSelected for the shorter menu without
                    // trending). An unchecked row gets item.iconRes back on its next bind.
                    holder.iconView.setImageResource((items.size() < DrawerIconIds.iconsSelected.length ? DrawerIconIds.iconsAltSelected : DrawerIconIds.iconsSelected)[position]);
                }
            } else {
                convertView.setBackgroundColor(defaultBackground);
                holder.iconView.setSelected(false);
                holder.titleView.setSelected(false);
            }
        }
        return convertView;
    }

    class ViewHolder {
        public TextView titleView;
        public ImageView iconView;
        public LinearLayout container;
    }
}
