/*
 * Screen that shows a fixed HTML notice listing open-source libraries and their licenses. Its
 * toolbar up button and the back key both close it with a custom exit animation.
 */
package com.ixrovel.photosgallery.legalpolicy;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.MenuItem;
import android.widget.TextView;

import com.ixrovel.photosgallery.R;
import com.ixrovel.themelibrary.ThemeUtils;

public class LegalPolicyActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate so the inflated layout uses it.
        ThemeUtils.applyTheme(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.legalpolicy_screen);

        Toolbar toolbar = (Toolbar) findViewById(R.id.my_toolbar);
        setSupportActionBar(toolbar);
        // Called right after setSupportActionBar installed the toolbar, so getSupportActionBar
        // returns that toolbar's action bar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        TextView textView=findViewById(R.id.textholder);
        // The text is static; fromHtml turns each br tag into a line break and shows the rest as
        // plain content.
        textView.setText(Html.fromHtml("We have used following open source libraries in app." +
                "The terms of the Apache License can be viewed at http://www.apache.org/licenses/LICENSE-2.0" +
                "<br/><br/>1.Glide com.github.bumptech.glide:glide:3.6.1(Licensed under the Apache License, Version 2.0 )<br/>https://github.com/bumptech/glide" +
                "<br/><br/>2. Apache Libraries (Version 2.0 )<br/>http://hc.apache.org/httpcomponents-client-ga/httpmime<br/>http://hc.apache.org/httpcomponents-core-ga<br/>" +
                "http://hc.apache.org/httpclient-3.x" +
                "<br/><br/>3. Google gson (Licensed under the Apache License, Version 2.0 ).<br/>https://code.google.com/p/google-gson" +
                "<br/><br/>4. luizgrp/SectionedRecyclerViewAdapter(Licensed under the Apache License, Version 2.0 )<br/>" +
                "https://github.com/luizgrp/SectionedRecyclerViewAdapter" +
                "<br/><br/>5. Afollestad/material-dialogs (Licensed under the Apache License, Version 2.0 ) <br/>" +
                "https://github.com/afollestad/material-dialogsbr<br/><br/><br/><br/>"));



    }


    @Override
    public void onBackPressed() {
        // overridePendingTransition must follow finish directly to replace the default exit
        // animation with the scale and push-down pair.
        finish();
        this.overridePendingTransition(R.anim.scale_to_center, R.anim.push_down_out);
    }

    /**
     * Resume and pause only delegate to the superclass; no state is kept across them.
     */
    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Routing up through onBackPressed gives both exits the same animation; the item is still
        // passed to the superclass.
        if (item.getItemId() == android.R.id.home) {
            this.onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

}
