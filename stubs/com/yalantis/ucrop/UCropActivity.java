// Stand-in for uCrop's UCropActivity (com.yalantis:ucrop): shows the image, lets the user pick an aspect ratio, centre-crops to it and writes the output Uri.
package com.yalantis.ucrop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.yalantis.ucrop.view.UCropView;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class UCropActivity extends Activity {

    /** The aspect ratios offered, as width and height; 0:0 is the source image's own. */
    private static final String[] RATIO_LABELS = {"Original", "1:1", "3:4", "3:2", "16:9"};
    private static final float[][] RATIOS = {{0, 0}, {1, 1}, {3, 4}, {3, 2}, {16, 9}};

    private Uri inputUri;
    private Uri outputUri;
    private float ratioX;
    private float ratioY;
    private UCropView cropView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        inputUri = intent.getParcelableExtra(UCrop.EXTRA_INPUT_URI);
        outputUri = intent.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        ratioX = intent.getFloatExtra(UCrop.EXTRA_ASPECT_RATIO_X, 0);
        ratioY = intent.getFloatExtra(UCrop.EXTRA_ASPECT_RATIO_Y, 0);

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        cropView = new UCropView(this);
        root.addView(cropView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

        LinearLayout ratios = new LinearLayout(this);
        for (int i = 0; i < RATIOS.length; i++) {
            final float[] ratio = RATIOS[i];
            Button button = new Button(this);
            button.setText(RATIO_LABELS[i]);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ratioX = ratio[0];
                    ratioY = ratio[1];
                    showTargetAspectRatio();
                }
            });
            ratios.addView(button, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
        root.addView(ratios);

        Button crop = new Button(this);
        crop.setText("Crop");
        crop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cropAndSaveImage();
            }
        });
        root.addView(crop);
        setContentView(root);

        if (inputUri == null || outputUri == null) {
            setResultError(new NullPointerException("Both input and output Uri must be specified"));
            finish();
            return;
        }
        try {
            cropView.getCropImageView().setImageUri(inputUri, outputUri);
            showTargetAspectRatio();
        } catch (Exception e) {
            setResultError(e);
            finish();
        }
    }

    private void showTargetAspectRatio() {
        cropView.getOverlayView().setTargetAspectRatio(ratioX > 0 && ratioY > 0 ? ratioX / ratioY : 0);
    }

    /** Cuts the largest centred rectangle of the chosen aspect ratio out of the full image and writes it to the output Uri. */
    void cropAndSaveImage() {
        // Decodes and crops on the main thread, always taking the centred rectangle of the full
        // image, whereas uCrop's UCropActivity crops the area the user framed with gestures, in a
        // background task.
        Bitmap source = null;
        Bitmap cropped = null;
        try {
            InputStream in = getContentResolver().openInputStream(inputUri);
            try {
                source = BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
            if (source == null) {
                throw new IOException("Cannot decode " + inputUri);
            }
            int width = source.getWidth();
            int height = source.getHeight();
            if (ratioX > 0 && ratioY > 0) {
                float target = ratioX / ratioY;
                if (width > height * target) {
                    width = Math.max(1, Math.round(height * target));
                } else {
                    height = Math.max(1, Math.round(width / target));
                }
            }
            cropped = Bitmap.createBitmap(source, (source.getWidth() - width) / 2, (source.getHeight() - height) / 2, width, height);
            OutputStream out = getContentResolver().openOutputStream(outputUri);
            try {
                // Picks PNG from a .png output name and JPEG otherwise, whereas uCrop ignores the
                // name and uses the format from its options, JPEG at quality 90 by default.
                String path = String.valueOf(outputUri.getLastPathSegment()).toLowerCase();
                if (path.endsWith(".png")) {
                    cropped.compress(Bitmap.CompressFormat.PNG, 100, out);
                } else {
                    cropped.compress(Bitmap.CompressFormat.JPEG, 90, out);
                }
            } finally {
                out.close();
            }
            setResult(RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, outputUri));
        } catch (Exception e) {
            setResultError(e);
        } finally {
            if (cropped != null && cropped != source) {
                cropped.recycle();
            }
            if (source != null) {
                source.recycle();
            }
        }
        finish();
    }

    private void setResultError(Throwable throwable) {
        setResult(UCrop.RESULT_ERROR, new Intent().putExtra(UCrop.EXTRA_ERROR, throwable));
    }
}
