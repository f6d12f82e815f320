/*
 * Two buttons drive the screen: create trims the typed name and passes it to save, while cancel
 * finishes with no result data.
 */
package com.ixrovel.music;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

/**
 * Asks for a name and creates a media store playlist; the result's data is the new playlist's Uri.
 */
public class CreatePlaylist extends Activity {
    EditText nameView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.create_playlist);
        nameView = findViewById(R.id.playlist_name);
        findViewById(R.id.create).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimming makes a name of only spaces count as empty.
                save(nameView.getText().toString().trim());
            }
        });
        findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    void save(String name) {
        // An empty name shows a toast and keeps the screen open. Any other name is inserted into
        // the media store, and the screen then closes whether or not the insert worked.
        if (TextUtils.isEmpty(name)) {
            Toast.makeText(this, R.string.playlist_name_empty, Toast.LENGTH_SHORT).show();
            return;
        }
        ContentValues values = new ContentValues();
        values.put(MediaStore.Audio.Playlists.NAME, name);
        store(values);
        finish();
    }

    void store(ContentValues values) {
        // RESULT_OK with the new row's Uri is set only when insert returns one; a null Uri leaves
        // the activity's default cancelled result.
        Uri uri = getContentResolver().insert(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, values);
        if (uri != null) {
            setResult(RESULT_OK, new Intent().setData(uri));
        }
    }
}
