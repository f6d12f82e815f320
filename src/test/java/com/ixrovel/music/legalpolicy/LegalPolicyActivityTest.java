/*
 * Follows the legal screen to its two destinations. For each, it captures the started intent and
 * builds the target activity from that same intent. On the feedback form, an invalid email must
 * put an error on the field's input layout and start nothing. A valid email must start a mail
 * chooser and finish the form.
 */
package com.ixrovel.music.legalpolicy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.support.design.widget.TextInputLayout;
import android.widget.EditText;

import com.ixrovel.music.faq.PrivacyPolicy;
import com.ixrovel.music.videoplayer.R;
import com.ixrovel.themelibrary.FeedbackActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Legal screen → privacy policy page, and → feedback form that mails the message tagged LEGAL_POLICY. */
@RunWith(RobolectricTestRunner.class)
public class LegalPolicyActivityTest {

    @Test
    public void legalOpensPrivacyPolicyAndFeedbackWhichMailsTheMessage() {
        LegalPolicyActivity legal = Robolectric.buildActivity(LegalPolicyActivity.class).setup().get();

        legal.findViewById(R.id.privacy_policy).performClick();
        Intent privacy = shadowOf(legal).getNextStartedActivity();
        assertEquals(PrivacyPolicy.class.getName(), privacy.getComponent().getClassName());
        // Built from the captured intent, so it receives exactly the extras the legal screen set.
        PrivacyPolicy policy = Robolectric.buildActivity(PrivacyPolicy.class, privacy).setup().get();
        assertNotNull(policy.findViewById(R.id.web));

        legal.findViewById(R.id.feedback).performClick();
        Intent feedbackIntent = shadowOf(legal).getNextStartedActivity();
        assertEquals("LEGAL_POLICY", feedbackIntent.getStringExtra("CF"));
        // The "CF" extra reaches the form this way and later appears in the mail subject.
        FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class, feedbackIntent).setup().get();

        EditText email = (EditText) feedback.findViewById(R.id.feedback_email);
        EditText message = (EditText) feedback.findViewById(R.id.feedback_message);
        email.setText("not an address");
        message.setText("Works well");
        feedback.findViewById(R.id.feedback_send).performClick();
        // Two levels above the EditText is expected to be the TextInputLayout that shows the
        // error.
        assertNotNull(((TextInputLayout) email.getParent().getParent()).getError());
        assertEquals(null, shadowOf(feedback).getNextStartedActivity());

        email.setText("user@example.org");
        feedback.findViewById(R.id.feedback_send).performClick();
        // The mail intent is wrapped in a chooser under EXTRA_INTENT.
        Intent chooser = shadowOf(feedback).getNextStartedActivity();
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals(Uri.parse("mailto:feedback@app.example"), mail.getData());
        // The subject puts the CF value in parentheses: "LEGAL_POLICY" becomes "Feedback
        // (LEGAL_POLICY)".
        assertEquals("Feedback (LEGAL_POLICY)", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("Works well"));
        assertTrue(feedback.isFinishing());
    }
}
