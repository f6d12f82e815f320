/*
 * Shows a themed screen that lists the open source libraries the app uses, with buttons that open
 * a privacy policy screen and a feedback screen. onCreate applies the theme before the activity is
 * created, then sets up a toolbar with an up arrow, fills the license text from inline HTML and
 * wires the two click handlers. Back and the toolbar home button both close the screen through
 * finish().
 */
package com.ixrovel.music.legalpolicy;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.ixrovel.music.faq.PrivacyPolicy;
import com.ixrovel.themelibrary.FeedbackActivity;
import com.ixrovel.themelibrary.ThemeUtils;
import com.ixrovel.music.videoplayer.R;

public class LegalPolicyActivity extends AppCompatActivity {
    @Override
    protected void onCreate(final Bundle savedinstancestate) {
        // The theme must be set before super.onCreate and setContentView so the layout is inflated
        // with it; if it is applied later, the views keep the default theme.
        ThemeUtils.applyTheme(this);
        super.onCreate(savedinstancestate);


        setContentView(R.layout.privacyactivity);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // On API 21 and later the gradientShadow view is hidden; on older versions it stays
        // visible.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            findViewById(R.id.gradientShadow).setVisibility(View.GONE);
        }

        TextView policyText = (TextView) findViewById(R.id.txt_policy);


        // Html.fromHtml turns each br tag into a line break, so each library entry and its address
        // appear on separate lines.
        policyText.setText(Html.fromHtml("We have used following open source libraries in app.The terms of the Apache License can be viewed at http://www.apache.org/licenses/LICENSE-2.0<br/><br/>1.Glide com.github.bumptech.glide:glide:3.6.1(Licensed under the Apache License, Version 2.0 )<br/>https://github.com/bumptech/glide<br/><br/>2. Apache Libraries (Version 2.0 )<br/>http://hc.apache.org/httpcomponents-client-ga/httpmime<br/>http://hc.apache.org/httpcomponents-core-ga<br/>http://hc.apache.org/httpclient-3.x<br/><br/>3. Google gson (Licensed under the Apache License, Version 2.0 ).<br/>https://code.google.com/p/google-gson<br/><br/>"));


         findViewById(R.id.privacy_policy).setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View view) {

                 Intent privacypolicyIntent = new Intent(LegalPolicyActivity.this, PrivacyPolicy.class);
                 startActivity(privacypolicyIntent);
             }
         });


        findViewById(R.id.feedback).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent startIntent = new Intent(LegalPolicyActivity.this, FeedbackActivity.class);
                // The extra "CF" passes the string LEGAL_POLICY to FeedbackActivity along with the
                // launch.
                startIntent.putExtra("CF","LEGAL_POLICY");
                startActivity(startIntent);
            }
        });

    }

    @Override
    public void onBackPressed() {
        // Back ends this activity with finish() instead of the default back handling.
        finish();
    }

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
        // The toolbar up arrow reports android.R.id.home and goes through onBackPressed, so it
        // also finishes the screen; the call to super still runs for every item.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

}
