/*
 * Holds the theme palette and helpers around the stored theme preferences, plus assorted view,
 * formatting and platform-version utilities. applyTheme reads the NIGHT_MODE flag and THEME index
 * that ThemeColorFragment writes and calls setTheme on the activity. In day mode it caches the
 * index in the static currentTheme, which getThemeColor and getThemeIndex then reuse. The other
 * members are independent static helpers: a dp-to-px conversion, SDK version checks, a
 * checked-state tint list, error display on input fields, and formatting of counts and durations
 * into short display strings.
 */
package com.ixrovel.themelibrary;

import com.ixrovel.music.videoplayer.R;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.os.Build;
import android.support.design.widget.TextInputLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AppCompatDelegate;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Patterns;
import android.view.View;
import android.view.ViewParent;
import android.widget.EditText;
import android.widget.TextView;

import java.math.BigInteger;
import java.util.Locale;

public class ThemeUtils {

    /**
     * Shared cache of the THEME index, set by applyTheme only in day mode. The getters treat 0 as
     * not yet loaded and re-read the preference on each call while it is 0.
     */
    private static int currentTheme;

    public static int fadeInAnim=R.anim.fade_in;

    public static int defaultThemeIndex =910;

    public static final int[] themeIds = {1, 3, 7, 9, 11, 13, 21, 22, 25, 26, 27, 28, 29, 30, 31, 32, 33, 34, 35,
            36, 37, 38, 39, 40, 41, 42};

    /**
     * Flat colors shown by the grid in ThemeColorFragment. The tapped position is saved as THEME,
     * so the order here decides which saved index means which color and which case of applyTheme
     * it reaches.
     */
    public static final String[] themeColors = {
            "#ffffff",
            "#4161b2",
            "#f47453",
            "#6195ED",
            "#A76d9b",
            "#ffe8da",
            "#ffcc00",
            "#4d3d83",

            "#6E967D",
            "#ff9700",
            "#00FF7F",
            "#F34723",
            "#E5841B",
            "#9C5871",
            "#78A828",
            "#F57584",
            "#CD8429",
            "#FA9D5A",
            "#40A860",
            "#FBB2A3",
            "#ebed9f",
            "#C02B18",
            "#FE4C40",
            "#DBDBDB",
            "#747D83"

    };

    /**
     * Holds 25 names, the same count as themeColors and themeAccentColors, so an index valid in
     * one array is valid in the others.
     */
    public static final String[] themeNames = {
            "White",
            "San Marino",
            "Soft red",
            "Cornflower Blue",
            "Bouquet",
            "Karry",
            "Supernova",
            "Victoria",
            "Oxley",
            "Pizazz",
            "Spring Green",
            "Pomegranate",
            "Zest",
            "Au Chico",
            "Olive Drab",
            "Froly",
            "Brandy Punch",
            "Tan Hide",
            "Chateau Green",
            "Rose Bud",
            "Primrose",
            "Thunderbird",
            "Sunset Orange",
            "Alto",
            "Rolling Stone"
    };

    public static final String[] themeAccentColors = {
            "#ff7200",
            "#4161b2",
            "#a24a25",
            "#0C2D64",
            "#393441",
            "#483949",
            "#D58243",
            "#634e8c",

            "#11552B",
            "#2D363D",
            "#0B1A2D",
            "#FFCA79",
            "#4F3A3F",
            "#68203a",
            "#f11a5d",
            "#d84c5c",
            "#a36414",
            "#e37d34",
            "#117730",
            "#EA8A76",
            "#f47453",
            "#6fc67f",
            "#ff9698",
            "#828181",
            "#404f58"

    };

   public static int[] themeResIds = {
           R.drawable.theme1,
           R.drawable.gr_theme2,
           R.drawable.gr_theme3,
           R.drawable.gr_theme4,
           R.drawable.gr_theme5,
           R.drawable.gr_theme6,
           R.drawable.gr_theme7,
           R.drawable.gr_theme9,
           R.drawable.gr_theme10,
           R.drawable.gr_theme11,
           R.drawable.gr_theme12,
           R.drawable.gr_theme13,
           R.drawable.gr_theme14,
           R.drawable.gr_theme15,
           R.drawable.gr_theme16,
           R.drawable.gr_theme17,
           R.drawable.gr_theme18,
           R.drawable.gr_theme19
   };

    /**
     * Sets the theme of the Activity from the saved night mode and theme preferences.
     */
    public static void applyTheme(AppCompatActivity activity) {

        // Night mode takes precedence over any saved color: the single NightDarkTheme style is
        // applied, and THEME and currentTheme are left untouched.
        if (PreferenceUtils.getBoolean(activity, "NIGHT_MODE"))
        {
            activity.setTheme(R.style.NightDarkTheme);
        }
        else {
            // Forces the activity's own night mode off, so the day styles below render light
            // whatever the system setting is.
            activity.getDelegate().setLocalNightMode(AppCompatDelegate.MODE_NIGHT_NO);
            currentTheme = PreferenceUtils.getInt(activity, "THEME");
            // Maps the saved index to a style. setTheme only affects views inflated afterwards, so
            // this must run before setContentView. Indices outside 0 to 42, negatives included,
            // fall to the default case and get AppTheme0.
            switch (currentTheme)
            {
                case 0:
                    activity.setTheme(R.style.AppTheme0);
                    break;
                case 1:
                    activity.setTheme(R.style.AppTheme1);
                    break;
                case 2:
                    activity.setTheme(R.style.AppTheme2);
                    break;
                case 3:
                    activity.setTheme(R.style.AppTheme3);
                    break;
                case 4:
                    activity.setTheme(R.style.AppTheme4);
                    break;
                case 5:
                    activity.setTheme(R.style.AppTheme5);
                    break;
                case 6:
                    activity.setTheme(R.style.AppTheme6);
                    break;
                case 7:
                    activity.setTheme(R.style.AppTheme7);
                    break;
                case 8:
                    activity.setTheme(R.style.AppTheme8);
                    break;

                case 9:
                    activity.setTheme(R.style.AppTheme9);
                    break;
                case 10:
                    activity.setTheme(R.style.AppTheme10);
                    break;
                case 11:
                    activity.setTheme(R.style.AppTheme11);
                    break;
                case 12:
                    activity.setTheme(R.style.AppTheme12);
                    break;
                case 13:
                    activity.setTheme(R.style.AppTheme13);
                    break;

                case 14:
                    activity.setTheme(R.style.AppTheme14);
                    break;
                case 15:
                    activity.setTheme(R.style.AppTheme15);
                    break;
                case 16:
                    activity.setTheme(R.style.AppTheme16);
                    break;
                case 17:
                    activity.setTheme(R.style.AppTheme17);
                    break;
                case 18:
                    activity.setTheme(R.style.AppTheme18);
                    break;
                case 19:
                    activity.setTheme(R.style.AppTheme19);
                    break;
                case 20:
                    activity.setTheme(R.style.AppTheme20);
                    break;
                case 21:
                    activity.setTheme(R.style.AppTheme21);
                    break;

                case 22:
                    activity.setTheme(R.style.AppTheme22);
                    break;
                case 23:
                    activity.setTheme(R.style.AppTheme23);
                    break;
                case 24:
                    activity.setTheme(R.style.AppTheme24);
                    break;
                case 25:
                    activity.setTheme(R.style.AppTheme25);
                    break;
                case 26:
                    activity.setTheme(R.style.AppTheme26);
                    break;

                case 27:
                    activity.setTheme(R.style.AppTheme27);
                    break;
                case 28:
                    activity.setTheme(R.style.AppTheme28);
                    break;
                case 29:
                    activity.setTheme(R.style.AppTheme29);
                    break;
                case 30:
                    activity.setTheme(R.style.AppTheme30);
                    break;
                case 31:
                    activity.setTheme(R.style.AppTheme31);
                    break;
                // From index 32 on, the style number is one higher than the index; for example,
                // index 40 selects AppTheme41.
                case 32:
                    activity.setTheme(R.style.AppTheme33);
                    break;
                case 33:
                    activity.setTheme(R.style.AppTheme34);
                    break;
                case 34:
                    activity.setTheme(R.style.AppTheme35);
                    break;
                case 35:
                    activity.setTheme(R.style.AppTheme36);
                    break;
                case 36:
                    activity.setTheme(R.style.AppTheme37);
                    break;
                case 37:
                    activity.setTheme(R.style.AppTheme38);
                    break;
                case 38:
                    activity.setTheme(R.style.AppTheme39);
                    break;
                case 39:
                    activity.setTheme(R.style.AppTheme40);
                    break;
                case 40:
                    activity.setTheme(R.style.AppTheme41);
                    break;
                case 41:
                    activity.setTheme(R.style.AppTheme42);
                    break;
                case 42:
                    activity.setTheme(R.style.AppTheme43);
                    break;

                default:
                    activity.setTheme(R.style.AppTheme0);
                    break;
            }
        }
    }

    /**
     * Uses the cached or freshly read index directly as a position in themeColors; for example,
     * index 2 gives "#f47453".
     */
    public static String getThemeColor(Activity activity) {
        if (currentTheme == 0) {
            currentTheme = PreferenceUtils.getInt(activity, "THEME");
        }
        return themeColors[currentTheme];
    }

    /**
     * Same lazy load as getThemeColor, but returns the raw index instead of a color.
     */
    public static int getThemeIndex(Activity activity)
    {
        if (currentTheme == 0)
        {
            currentTheme = PreferenceUtils.getInt(activity, "THEME");
        }

        return currentTheme;
    }

    /**
     * Linear scan that stops at the first match. An empty array yields false, and a null array
     * throws NullPointerException from the for-each.
     */
    public static boolean containsInt(final int[] array, final int key) {
        boolean found = false;
        for (final int item : array) {
            if (item == key) {
                found = true;
                break;
            }
        }
        return found;
    }

    public static boolean isNightMode(Context context) {

        return PreferenceUtils.getBoolean(context, "NIGHT_MODE");
    }

    public static boolean isGradientTheme(Context context) {

        return PreferenceUtils.getBoolean(context, "GRADIANT_THEME");
    }

    public static int getNightModeFlags(Activity activity)
    {
        // Keeps only the night bits of uiMode, so the result can be compared directly with
        // Configuration.UI_MODE_NIGHT_YES, UI_MODE_NIGHT_NO or UI_MODE_NIGHT_UNDEFINED.
        int nightModeFlags = activity.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        return nightModeFlags;
    }

    public static float dpToPx(float dp, Context context) {
        // Scales by densityDpi over the 160 dpi baseline; for example, 10 dp on a 480 dpi screen
        // gives 10 × 3 = 30 px. The float cast keeps fractional ratios such as 1.5 at 240 dpi.
        float px = dp * (context.getResources().getDisplayMetrics().densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT);
        return px;
    }

    public static boolean isOreoOrLater() {
        return android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }

    public static boolean isLollipopOrLater() {
        return android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    /**
     * From Nougat on, files are shared through the FileProvider instead of file:// URIs.
     */
    public static boolean isFileProviderNeeded() {
        return android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
    }

    public static boolean isPreLollipop() {
        return android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP;
    }

    public static ColorStateList getTintList(Activity activity) {
        // ColorStateList uses the first state set that matches. The negated attribute makes the
        // first entry match unchecked views and pair with nit_common_color, while checked views
        // get material_gray_700.
        int[][] states = new int[][]{
                new int[]{-android.R.attr.state_checked},
                new int[]{android.R.attr.state_checked}
        };

        int[] colors = new int[]{
                ContextCompat.getColor(activity, R.color.nit_common_color),
                ContextCompat.getColor(activity, R.color.material_gray_700)
        };
        return new ColorStateList(states, colors);
    }

    public static boolean isValidEmail(CharSequence target) {
        // Null or empty input is rejected before the platform email pattern is tried, and the
        // pattern must match the whole sequence.
        return !TextUtils.isEmpty(target) && Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }

    public static void showError(Activity activity, String errorMessage, View view) {
        if (activity != null) {
            if (view != null) {
                // Only EditText views receive an error, and focus moves to the field first so the
                // message is visible.
                if (view instanceof EditText) {
                    view.requestFocus();
                    // Checks the grandparent, not the direct parent, for a TextInputLayout. If it
                    // is one, the error shows on that layout; otherwise it shows on the EditText
                    // itself. The view must have a parent, since getParent() is dereferenced.
                    ViewParent parent = view.getParent().getParent();
                    if (parent != null && parent instanceof TextInputLayout) {
                        ((TextInputLayout) parent).setError(errorMessage);
                    } else {
                        ((EditText) view).setError(errorMessage);
                    }
                } else if (!TextUtils.isEmpty(errorMessage)) {

                }
            } else if (!TextUtils.isEmpty(errorMessage)) {

            }
        }
    }


    public static void clearError(TextView textView) {
        if (textView != null) {
            // Mirrors showError. When the grandparent is a TextInputLayout, its error is cleared,
            // its error area disabled and focus leaves the field; otherwise the TextView's own
            // error is cleared.
            ViewParent parent = textView.getParent().getParent();
            if (parent != null && parent instanceof TextInputLayout) {
                ((TextInputLayout) parent).setErrorEnabled(false);
                ((TextInputLayout) parent).setError(null);
                textView.clearFocus();
            } else {
                textView.setError(null);
            }
        }
    }

    public static boolean isActivityAlive(Activity activity) {
        // Activity.isDestroyed exists only from API 17, so older releases fall back to
        // isFinishing. A null activity counts as not alive on both paths.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return !(activity == null || activity.isDestroyed());
        } else {
            return !(activity == null || activity.isFinishing());
        }
    }

    public static String formatCount(BigInteger num) {
        // The result stays empty only if an exception is caught; a null input is treated as 0 and
        // gives "0".
        String value = "";

        try {
            long val = 0;
            if(num != null) {
                val = num.longValue();
            }

            // Each tier divides by its unit and truncates: 9999 stays "9999", 15300 becomes "15K",
            // 2500000 becomes "2M" and 3000000000 becomes "3B".
            if (val < 10000) {
                value = "" + val;
            } else if (val < 1000000) {
                value = ""+(val/1000) + "K";
            } else if (val < 1000000000) {
                value = ""+(val/1000000) + "M";
            } else {
                value = ""+(val/1000000000) + "B";
            }
        } catch (Exception e) {}
        return value;
    }

    public static String formatDuration(long durMs) {
        // Zero and negative durations return an empty string.
        if(durMs < 1)
            return "";
        String rv;
        // Converts to whole seconds and drops the fraction; for example, 3725400 ms becomes 3725
        // s.
        long dur = (long) (((float) durMs) / (float) 1000);
        long hours;
        long remainder;
        long minutes;
        long seconds;
        remainder = dur%60;
        minutes = (dur%3600)/60;
        seconds = remainder;
        // Hours are taken modulo one day, so whole days are not shown; 90000 s yields hours = 1.
        hours = (dur%86400)/3600;

        String secondsStr = seconds + "";
        String minutesStr = minutes + "";
        String hoursStr = hours + "";
        // When there are hours, minutes and seconds are zero-padded; 3725 s gives "1:02:05".
        if (hours > 0)
        {
            if (minutes < 10)
            {
                minutesStr = "0" + minutesStr;
            }
            if(seconds < 10)
            {
                rv = hoursStr + ":" + minutesStr + ":" + "0" + secondsStr;
            }
            else {
                rv = hoursStr + ":" + minutesStr + ":" + secondsStr;
            }
        } else {
            // Without hours, minutes are not padded: 65 s gives "1:05", 5 s gives "0:05", and
            // anything under one second gives "".
            if (minutes <= 0) {
                if (seconds > 0) {
                    if (seconds < 10) {
                        rv = "0:" + "0" + secondsStr;
                    } else {
                        rv = "0:" + secondsStr;
                    }
                } else {
                    rv = "";
                }
            } else {
                if (seconds < 10) {
                    rv = minutesStr + ":" + "0" + secondsStr;
                } else {
                    rv = minutesStr + ":" + secondsStr;
                }
            }
        }
        return rv;
    }

    // Checks for Huawei or spa_condor devices
    public static boolean isHuaweiDevice()
    {
        String manufacturer = Build.MANUFACTURER;
        // Both checks lowercase the reported manufacturer with the default locale, so the
        // substring match ignores case.
        return manufacturer.toLowerCase(Locale.getDefault()).contains("huawei")
                || manufacturer.toLowerCase(Locale.getDefault()).contains("spa_condor");
    }
}
