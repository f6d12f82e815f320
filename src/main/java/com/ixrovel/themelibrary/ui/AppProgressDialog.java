/*
 * Progress dialog that inflates its own layout when built and shows itself only while the Activity
 * it was built with is still alive. The constructor keeps only a weak reference to the context.
 * show() checks that reference first. It then wraps the real show so that any exception is
 * reported to Crashlytics instead of crashing the caller.
 */
package com.ixrovel.themelibrary.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.ixrovel.music.videoplayer.R;

import java.lang.ref.WeakReference;

public class AppProgressDialog extends Dialog {

    /**
     * Weak so that an open dialog does not keep its Activity in memory; get() returns null once
     * the Activity has been collected.
     */
    WeakReference<Context> contextRef = null;

    public AppProgressDialog(Context context) {
        super(context, R.style.appProgressDialog);
        contextRef = new WeakReference<>(context);
        // The content view is set here, so setMessage can find the message view even before show()
        // is called.
        setContentView(R.layout.app_progessbar_dailog);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Sets the message text shown in the dialog
     */
    public void setMessage(CharSequence message) {
        // Requires the layout to contain a TextView with id message; if it does not, findViewById
        // returns null and setText throws.
        TextView tvMessage= ((TextView) findViewById(R.id.message));
        tvMessage.setText(message);
    }

    @Override
    public void show() {
        boolean isAlive;
        // Only an Activity context counts as alive; a collected reference or any other kind of
        // Context leaves the dialog hidden.
        if(contextRef==null || contextRef.get()==null){
            isAlive=false;
        }else if(contextRef.get() instanceof Activity){
            Activity activity=(Activity)contextRef.get();
            // isDestroyed exists from API 17 (JELLY_BEAN_MR1) on, so older devices fall back to
            // isFinishing.
            isAlive=Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 ? activity !=null && !activity.isDestroyed(): activity!=null && !activity.isFinishing();
        }else {
            isAlive=false;
        }

        if (isAlive){
            try {
                super.show();
            } catch (Exception e) {
                Crashlytics.logException(new Throwable("EXception in AppProgressDialog", e));
            }
        }
    }

}
