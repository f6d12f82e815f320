/*
 * Collects an e-mail address and a message, checks both, and hands them to an e-mail app through a
 * chooser, then closes. onCreate wires the send button to sendFeedback, which validates the fields
 * in order and returns at the first error, so the user sees only one error at a time.
 */
package com.ixrovel.themelibrary;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import com.ixrovel.music.videoplayer.R;

/**
 * Feedback form: the user's e-mail and a message, sent as an e-mail tagged with where the form was
 * opened from (the "CF" extra: RATE_US or LEGAL_POLICY).
 */
public class FeedbackActivity extends AppCompatActivity {

    private EditText emailView;
    private EditText messageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Called before super.onCreate, so whatever it sets is in place before the content view is
        // inflated.
        ThemeUtils.applyTheme(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        // The toolbar's up arrow arrives as android.R.id.home and is handled in
        // onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.feedback_title);
        emailView = (EditText) findViewById(R.id.feedback_email);
        messageView = (EditText) findViewById(R.id.feedback_message);
        findViewById(R.id.feedback_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendFeedback();
            }
        });
    }

    private void sendFeedback() {
        // Errors from an earlier attempt are cleared first, so only the current failure stays
        // shown.
        ThemeUtils.clearError(emailView);
        ThemeUtils.clearError(messageView);
        // Both fields are trimmed, so a message made only of spaces counts as empty.
        String email = emailView.getText().toString().trim();
        String message = messageView.getText().toString().trim();
        if (!ThemeUtils.isValidEmail(email)) {
            ThemeUtils.showError(this, getString(R.string.feedback_invalid_email), emailView);
            return;
        }
        if (message.length() == 0) {
            ThemeUtils.showError(this, getString(R.string.feedback_empty_message), messageView);
            return;
        }
        // ACTION_SENDTO with a mailto URI limits the chooser to apps that handle mailto links.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + getString(R.string.feedback_address)));
        // If the CF extra is absent, Java string concatenation puts the word null inside the
        // brackets.
        intent.putExtra(Intent.EXTRA_SUBJECT, "Feedback (" + getIntent().getStringExtra("CF") + ")");
        // The sender's address goes into the body, after a blank line, because the mail app fills
        // in its own From address.
        intent.putExtra(Intent.EXTRA_TEXT, message + "\n\nFrom: " + email);
        startActivity(Intent.createChooser(intent, getString(R.string.feedback_title)));
        // Logged as soon as the chooser starts, since the activity gets no result back from the
        // mail app.
        AnalyticsHelper.logEvent(this, "FEEDBACK_SENT", "FEEDBACK");
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
