/*
 * Hosts the theme picker: a ViewPager with Flat and Gradient tabs fed by ThemePagerAdapter. It
 * implements both fragments' listener interfaces, so either page can report a saved choice. A
 * choice finishes the activity with RESULT_OK. Back or the toolbar up arrow finishes it with
 * RESULT_CANCELED and a custom exit animation.
 */
package com.ixrovel.themelibrary;

import com.ixrovel.music.videoplayer.R;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

public class ThemeActivity extends AppCompatActivity implements ThemeFragment.OnThemeChangedListener, ThemeColorFragment.OnThemeChangedListener{

    private Toolbar toolbar;
    private ViewPager viewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The saved theme is applied before super.onCreate and setContentView, so the views are
        // inflated with it rather than the default theme.
        ThemeUtils.applyTheme(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_theme);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Theme");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            findViewById(R.id.gradientShadow).setVisibility(View.GONE);
        }
        ThemePagerAdapter adapter = new ThemePagerAdapter(getSupportFragmentManager(), new String[]{"Flat", "Gradient"});
        viewPager.setAdapter(adapter);
        // Passing false skips the page-change animation, so the Flat tab opens directly.
        viewPager.setCurrentItem(0, false);
        TabLayout tabLayout = (TabLayout) findViewById(R.id.tab);
        // With autoRefresh true, the tabs take their titles from the adapter and are rebuilt if
        // the adapter's data changes.
        tabLayout.setupWithViewPager(viewPager, true);
    }

    @Override
    public void onThemeChanged() {
        // RESULT_OK tells the caller a theme was saved.
        setResult(RESULT_OK, new Intent());
        finish();
    }

    @Override
    public void onBackPressed() {
        // RESULT_CANCELED is set before finish() so the caller receives it.
        setResult(RESULT_CANCELED, new Intent());
        finish();
        super.onBackPressed();
        // Calling overridePendingTransition right after finishing sets the animation used for this
        // close.
        overridePendingTransition(R.anim.scale_to_center, R.anim.push_down_out);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                // The up arrow goes through onBackPressed, so it also returns RESULT_CANCELED and
                // plays the same exit animation.
                onBackPressed();
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }

    @Override
    public void onGradientThemeChanged() {
        setResult(RESULT_OK, new Intent());
        finish();
    }
}
