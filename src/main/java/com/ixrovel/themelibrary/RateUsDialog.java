/*
 * Counts calls to maybeShow in preferences and shows a delayed rating dialog when the count lands
 * on one of RateUsThresholds.rateUsIntervals. The count and the toBeShown, toBeShownServer,
 * isLater and layerCount values are stored through PreferenceUtils, so they persist across
 * launches. Choosing rate or feedback clears toBeShown, which stops later prompts. Cancel or back
 * only sets isLater.
 */
package com.ixrovel.themelibrary;

import com.ixrovel.music.videoplayer.R;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.view.View;
import android.widget.Button;

import java.util.Arrays;

/**
 * Shows the 'Rate us' dialog when the call count reaches one of the configured intervals,
 * with options to rate the app in the Play Store, give feedback, or dismiss.
 *
 */
public class RateUsDialog
{
    
    private Activity activity;

    private int triggerLimit = 3;

    public RateUsDialog(Activity activity) {

        this.activity = activity;
    }

    /**
     * @return the created RateUsDialog instance
     */
    public static RateUsDialog maybeShow(Activity activity) {
        RateUsDialog dialog = new RateUsDialog(activity);
        try {
            Boolean isRateUsServer = true;

            if (isRateUsServer) {
                Integer[] rateUsIntervals = RateUsThresholds.rateUsIntervals;

                // Both flags default to true until first written. Once either is false, the count
                // stops advancing and no dialog is scheduled.
                if (PreferenceUtils.getBooleanWithDefault(activity,"toBeShownServer",true) && PreferenceUtils.getBooleanWithDefault(activity,"toBeShown",true)) {
                    int callCount = PreferenceUtils.getInt(activity, "RATE_US_CALL_COUNT");

                    callCount = callCount + 1;

                    if (rateUsIntervals != null && rateUsIntervals.length != 0) {
                        // The count is saved only while it is below the last interval plus 5 (70 +
                        // 5 = 75). It therefore stops at 74, and each later call computes 75
                        // without storing it.
                        if (rateUsIntervals[rateUsIntervals.length-1] + 5 > callCount) {
                            PreferenceUtils.putInt(activity,"RATE_US_CALL_COUNT",callCount);
                        }
                    }

                    // binarySearch needs the array sorted in ascending order. A non-negative
                    // result means an exact match, so a count of 14 schedules the dialog and 15
                    // does not.
                    if (rateUsIntervals != null && Arrays.binarySearch(rateUsIntervals, callCount) >= 0) {
                        dialog.showDialog();
                    }
                }
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }

        // The instance is returned whether or not a dialog was scheduled.
        return dialog;
    }

    private void showDialog() {
        // Handler() binds to the calling thread's Looper, so maybeShow needs a thread that has
        // one, such as the main thread. The dialog is built 1500 ms later.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The translucent, title-less theme lets the custom layout draw its own background
                // over the activity.
                final Dialog dialog = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar);
                dialog.setContentView(R.layout.custom_rating_dialog);

                // Click listener for Rate Us
                Button rUsButton = (Button) dialog.findViewById(R.id.rating_positive_button);
                rUsButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view)
                    {
                        dialog.dismiss();
                        try{
                            // Opens this package's Play Store page. toBeShown is cleared even
                            // when no app takes the link, so the prompt ends either way.
                            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id="+activity.getPackageName())));
                            setToBeShown(false);
                        }catch(Exception e){
                            e.printStackTrace();
                            setToBeShown(false);
                        }
                    }
                });

                // Click listener for 'Give Feedback'
                Button fbButton = (Button) dialog.findViewById(R.id.rating_negative_button);
                fbButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                        // toBeShown is cleared before leaving, so no later count brings the prompt
                        // back.
                        setToBeShown(false);
                        Intent intent = new Intent(activity, FeedbackActivity.class);
                        intent.putExtra("CF","RATE_US");
                        activity.startActivity(intent);
                    }
                });

                // Click listener for 'Cancel'
                Button cancelButton = (Button) dialog.findViewById(R.id.rating_dismiss_button);
                cancelButton.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                        setLater(true);
                    }
                });

                // The activity may have begun finishing during the 1500 ms delay; in that case the
                // dialog is not shown.
                if(activity!=null&&!activity.isFinishing()) {
                    dialog.show();
                }

                // These two steps run whether or not show() ran, so layerCount counts scheduled
                // dialogs rather than displayed ones.
                incrementLayerCount();
                setCancelListener(dialog);
            }
        },1500);
    }

    private void incrementLayerCount() {
        int layerCount = PreferenceUtils.getInt(activity, "layerCount");
        layerCount++;
        PreferenceUtils.putInt(activity, "layerCount", layerCount);
    }

    private void setCancelListener(Dialog dialog){

        // A back press cancels the dialog and, like the dismiss button, records isLater without
        // clearing toBeShown.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                setLater(true);
            }
        });
    }

    protected void setLater(boolean later) {
        PreferenceUtils.putBoolean(activity,"isLater",later);
    }

    protected void setToBeShown(boolean toBeShown) {
        PreferenceUtils.putBoolean(activity,"toBeShown",toBeShown);
    }
}
