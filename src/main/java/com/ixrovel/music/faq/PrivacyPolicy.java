/*
 * Shows a remote privacy page in a WebView inside an activity whose toolbar up arrow acts as back.
 * Page load progress drives the window progress bar, and each load error appears as a short toast.
 */
package com.ixrovel.music.faq;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.ixrovel.themelibrary.ThemeUtils;
import com.ixrovel.music.videoplayer.R;

public class PrivacyPolicy extends AppCompatActivity
{

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // Runs before super.onCreate. The progress request on the next line also comes before
        // setContentView, because window features must be requested before content is added or the
        // call throws.
        ThemeUtils.applyTheme(this);
        getWindow().requestFeature(Window.FEATURE_PROGRESS);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_policy);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);



        final Activity activity = this;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            // On API 21 and newer the gradient shadow view is removed from the layout; older
            // versions keep it.
            findViewById(R.id.gradientShadow).setVisibility(View.GONE);
        }
        WebView webview = (WebView) findViewById(R.id.web);
        webview.getSettings().setJavaScriptEnabled(true);
        // Activities and WebViews measure progress with different scales.
        // The progress meter will automatically disappear when we reach 100%
        webview.setWebChromeClient(new WebChromeClient()
        {
            @Override
            public void onProgressChanged(WebView view, int progress)
            {
                // WebView reports 0 to 100 while Activity.setProgress takes 0 to 10000, so 45
                // becomes 4500 and 100 becomes the full 10000.
                activity.setProgress(progress * 100);
            }
        });
        webview.setWebViewClient(new WebViewClient()
        {
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
            {
                // The toast text is the WebView's own error description after a fixed prefix.
                Toast.makeText(activity, "Oh no! " + description, Toast.LENGTH_SHORT).show();
            }
        });
        webview.loadUrl("https://app.example/privacy.html");
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        if (item.getItemId() == android.R.id.home)
        {
            // The up arrow is handled like Back, and super still runs so that its result is
            // returned.
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
