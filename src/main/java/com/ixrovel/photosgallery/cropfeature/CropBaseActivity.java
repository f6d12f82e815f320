/*
 * Base activity for the crop screens that remembers the latest confirmation dialog, dismisses it
 * when the activity stops, and asks for runtime permissions. When the platform says a rationale is
 * due, it shows one in a dialog before asking. Subclasses call requestPermissionWithRationale and
 * get the outcome in their own onRequestPermissionsResult under the request code they passed.
 */
package com.ixrovel.photosgallery.cropfeature;

import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;

import com.ixrovel.photosgallery.R;

public class CropBaseActivity extends AppCompatActivity {

    /**
     * Only the dialog from the latest showConfirmDialog call; each call replaces the reference.
     */
    private AlertDialog mAlertDialog;

    @Override
    protected void onStop() {
        super.onStop();
        // Dismissed on stop so the dialog does not stay attached to an activity that is no longer
        // visible; null until the first dialog is shown.
        if (mAlertDialog != null && mAlertDialog.isShowing()) {
            mAlertDialog.dismiss();
        }
    }

    protected void requestPermissionWithRationale(final String permission, final String rationale, final int requestCode) {
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {

            // The OK button asks for the permission; cancel has a null listener, so it only closes
            // the dialog and no permission result follows.
            showConfirmDialog(getString(R.string.permission_title_rationale), rationale,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ActivityCompat.requestPermissions(CropBaseActivity.this, new String[]{permission}, requestCode);
                        }
                    }, getString(R.string.ok), null, getString(R.string.cancel));

        } else {
            // No rationale is due, as on a first request or after the user chose not to be asked
            // again, so the request goes out directly.
            ActivityCompat.requestPermissions(this, new String[]{permission}, requestCode);
        }
    }

    protected void showConfirmDialog(@Nullable String title, @Nullable String message,
                                     @Nullable DialogInterface.OnClickListener onPositive, @NonNull String positiveText,
                                     @Nullable DialogInterface.OnClickListener onNegative, @NonNull String negativeText) {

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle(title);
        alertDialogBuilder.setMessage(message);
        alertDialogBuilder.setPositiveButton(positiveText, onPositive);
        alertDialogBuilder.setNegativeButton(negativeText, onNegative);

        // show() builds and displays the dialog in one step; keeping the result lets onStop
        // dismiss it.
        mAlertDialog = alertDialogBuilder.show();
    }
}
