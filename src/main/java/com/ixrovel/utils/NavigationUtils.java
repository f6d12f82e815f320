/*
 * Starts the theme and language screens with a shared zoom transition. It also builds the country
 * list from two parallel string-array resources.
 */
package com.ixrovel.utils;

import android.app.Activity;
import android.content.Intent;

import com.ixrovel.model.CountryCode;
import com.ixrovel.music.R;
import com.ixrovel.music.LanguageSettingsScreen;
import com.ixrovel.themelibrary.ThemeActivity;
import com.ixrovel.themelibrary.ThemeUtils;

import java.util.ArrayList;

public class NavigationUtils {


    public static void startThemeActivity(Activity activity) {
        // defaultThemeIndex doubles as the request code, so the result handler must match against
        // that value.
        activity.startActivityForResult(new Intent(activity, ThemeActivity.class), ThemeUtils.defaultThemeIndex);
        // Called right after the start call so that the transition applies to this launch.
        activity.overridePendingTransition(R.anim.zoom_in_activity, R.anim.scale_to_center);
    }

    public static void startLanguageSettings(Activity activity, String restart) {
        Intent intent = new Intent(activity, LanguageSettingsScreen.class);
        intent.putExtra("RESTART", restart);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.zoom_in_activity, R.anim.scale_to_center);
    }

    public static ArrayList<CountryCode> getCountryList(Activity activity) {
        ArrayList<CountryCode> countries = new ArrayList<>();

        String[] namesArray = activity.getResources().getStringArray(R.array.country_names);
        String[] codesArray = activity.getResources().getStringArray(R.array.country_codes);

        // Pairs entries by index, so country_names needs at least as many items as country_codes,
        // or this throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < codesArray.length; ++i) {
            countries.add(new CountryCode(namesArray[i], codesArray[i]));
        }

        return countries;
    }
}
