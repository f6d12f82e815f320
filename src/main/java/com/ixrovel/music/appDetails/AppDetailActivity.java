/*
 * Shows an introduction pager whose pages come from AppDetailPagerAdapter, with a circle indicator
 * following the current page. The next button moves forward one page and, on the last page, leaves
 * for BaseActivity, while the skip label leaves at once. Both exits go through openMainScreen,
 * which finishes this activity so back navigation does not return to the introduction.
 */
package com.ixrovel.music.appDetails;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ixrovel.music.hamburger.BaseActivity;
import com.ixrovel.music.view.CirclePageIndicator;
import com.ixrovel.music.videoplayer.R;

public class AppDetailActivity extends AppCompatActivity implements View.OnClickListener {

    private ViewPager viewPager;
    private CirclePageIndicator pageIndicator;
    private Button nextButton;
    private TextView skipLabel;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_app_detail);

        setupViews();
    }

    /**
     * Views are looked up and wired once here; this activity is the click listener for both the
     * next button and the skip label, and onClick tells them apart by view id.
     */
    private void setupViews() {
        viewPager = findViewById(R.id.viewpager);
        AppDetailPagerAdapter viewPagerAdapter = new AppDetailPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(viewPagerAdapter);

        pageIndicator = findViewById(R.id.pageIndicator);
        pageIndicator.setViewPager(viewPager);

        nextButton = findViewById(R.id.nextButton);
        nextButton.setOnClickListener(this);

        skipLabel = findViewById(R.id.skipText);
        skipLabel.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.nextButton:
                // Opens the main screen when the pager or its adapter is missing or the current
                // item is the last one; with an adapter reporting 4 pages, item 3 equals 4 - 1, so
                // a click there exits instead of advancing.
                if (viewPager == null || viewPager.getAdapter() == null || viewPager.getCurrentItem() == viewPager.getAdapter().getCount() - 1) {
                    openMainScreen();
                } else {
                    viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
                }
                break;
            case R.id.skipText:
                openMainScreen();
                break;
            default:
                break;
        }
    }

    private void openMainScreen() {
        // Calling finish() after starting BaseActivity drops this screen from the back stack.
        startActivity(new Intent(this, BaseActivity.class));
        finish();
    }
}
