/*
 * Shows the caller's description text. The delete button removes the given song ids through
 * MusicUtils.deleteTracks and returns RESULT_OK; cancel closes with the default cancelled result.
 */
package com.ixrovel.music;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Asks to confirm the "description" and deletes the songs in "items".
 */
public class DeleteItems extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.confirm_delete);
        ((TextView) findViewById(R.id.prompt)).setText(getIntent().getStringExtra("description"));
        // Read once here and captured by the delete listener.
        final long[] items = getIntent().getLongArrayExtra("items");
        findViewById(R.id.delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MusicUtils.deleteTracks(DeleteItems.this, items);
                // The count in the toast is the number of ids passed in, not a count of rows
                // actually deleted.
                Toast.makeText(DeleteItems.this, getString(R.string.songs_deleted, items.length), Toast.LENGTH_SHORT).show();
                setResult(RESULT_OK);
                finish();
            }
        });
        findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
