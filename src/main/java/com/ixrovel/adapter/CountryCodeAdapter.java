/*
 * Lists country codes, each row showing a name and a flag looked up from its code. The row whose
 * code equals the stored "APP_LANGAUGE" preference gets a visible check icon and red text. Rows
 * are recycled through a RowHolder kept in each view's tag.
 */
package com.ixrovel.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixrovel.model.CountryCode;
import com.ixrovel.music.R;
import com.ixrovel.themelibrary.PreferenceUtils;
import com.ixrovel.utils.AppUtils;

import java.util.List;

public class CountryCodeAdapter  extends ArrayAdapter<CountryCode>
{
    private final Activity activity;
    private final List<CountryCode> countryCodes;

    static class RowHolder
    {
        protected TextView nameView;
        protected ImageView flagView;
        protected ImageView checkView;

    }
    /**
     * The "es" value is replaced in the constructor. If the preference yields null, no row
     * matches, because String.equals(null) is false.
     */
    private String languageCode="es";
    public CountryCodeAdapter(Activity activity, List<CountryCode> countryCodes)
    {
        super(activity, R.layout.activity_countrycode_row, countryCodes);
        this.activity = activity;
        this.countryCodes = countryCodes;

        languageCode = PreferenceUtils.getString(activity, "APP_LANGAUGE");

    }

    @Override
    public View getView(int pos, View convertView, ViewGroup parent)
    {

        if (convertView == null)
        {
            convertView = activity.getLayoutInflater().inflate(R.layout.activity_countrycode_row, null);
            RowHolder vHolder = new RowHolder();
            vHolder.nameView = (TextView) convertView.findViewById(R.id.name);
            vHolder.flagView = (ImageView) convertView.findViewById(R.id.flag);
            vHolder.checkView = (ImageView) convertView.findViewById(R.id.check_icon);

            convertView.setTag(vHolder);
        }

        // Fresh views get a holder just above, and recycled views reuse the holder already in
        // their tag, so getTag is never null here.
        RowHolder rowHolder = (RowHolder) convertView.getTag();

        rowHolder.nameView.setText(countryCodes.get(pos).getName());
        // AppUtils maps the country code to a drawable id for the flag.
        rowHolder.flagView.setImageResource(AppUtils.getFlagResId(activity, countryCodes.get(pos).getCode()));


        // Both branches set the visibility and the colour, because a recycled row keeps whatever
        // state it had at its previous position.
        if(countryCodes.get(pos).getCode().equals(languageCode))
        {
            rowHolder.checkView.setVisibility(View.VISIBLE);
            rowHolder.nameView.setTextColor(Color.parseColor("#EE3313"));
        }
        else
        {
            rowHolder.checkView.setVisibility(View.GONE);
            rowHolder.nameView.setTextColor(Color.parseColor("#333333"));

        }

        return convertView;
    }
}
