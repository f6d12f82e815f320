/*
 * Shows the language list from NavigationUtils in a ListView. A tap saves the chosen code, asks
 * AppUtils to apply it and closes the screen. The up arrow closes without changing anything.
 */
package com.ixrovel.music;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ixrovel.adapter.CountryCodeAdapter;
import com.ixrovel.model.CountryCode;
import com.ixrovel.themelibrary.PreferenceUtils;
import com.ixrovel.themelibrary.ThemeUtils;
import com.ixrovel.utils.AppUtils;
import com.ixrovel.utils.NavigationUtils;

import java.util.List;

/**
 * Lists the app languages; a pick is stored under APP_LANGAUGE and applied, and when the caller
 * passed the RESTART extra the app starts again from its launcher so every screen takes it up.
 */
public class LanguageSettingsScreen extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate and setContentView, so it comes ahead of any view inflation.
        ThemeUtils.applyTheme(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_language_settings);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.language_title);

        // Final so the click listener can map the tapped position back to its entry; the adapter
        // shows this same list, so positions match one to one.
        final List<CountryCode> countries = NavigationUtils.getCountryList(this);
        ListView listView = (ListView) findViewById(R.id.language_list);
        listView.setAdapter(new CountryCodeAdapter(this, countries));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                PreferenceUtils.putString(LanguageSettingsScreen.this, "APP_LANGAUGE", countries.get(position).getCode());
                AppUtils.setAppLanguage(getApplicationContext());
                // Only the presence of the RESTART extra matters, not its value. NEW_TASK together
                // with CLEAR_TASK discards the current task, so the launcher activity starts on
                // its own.
                if (getIntent().getStringExtra("RESTART") != null) {
                    Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                }
                // Finishes in both cases, after the restart intent when there is one.
                finish();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
