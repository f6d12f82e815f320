// Stand-in for the device's media scanner receiver: a scan request for a file path rescans it in the MediaStore stand-in.
package com.devicehost.media;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

public class MediaScannerReceiver extends BroadcastReceiver {

    private final MediaStoreProvider provider;

    public MediaScannerReceiver(MediaStoreProvider provider) {
        this.provider = provider;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Uri uri = intent.getData();
        if (Intent.ACTION_MEDIA_SCANNER_SCAN_FILE.equals(intent.getAction()) && uri != null && uri.getPath() != null) {
            provider.scanFile(new File(uri.getPath()));
        }
    }
}
