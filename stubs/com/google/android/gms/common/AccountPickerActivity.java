// Stand-in for Play services' account chooser screen (not served): lists the device's accounts of the allowed types and returns the one tapped.
package com.google.android.gms.common;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Lists only existing accounts passing both the type and allowed-account filters, with no way to
 * add an account as Play services' chooser offers.
 */
public class AccountPickerActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        ArrayList<Account> allowable = intent.getParcelableArrayListExtra(AccountPicker.EXTRA_ALLOWABLE_ACCOUNTS);
        String[] types = intent.getStringArrayExtra(AccountPicker.EXTRA_ALLOWABLE_ACCOUNT_TYPES);
        String description = intent.getStringExtra(AccountPicker.EXTRA_DESCRIPTION);

        final List<Account> accounts = new ArrayList<>();
        for (Account account : AccountManager.get(this).getAccounts()) {
            if ((types == null || Arrays.asList(types).contains(account.type))
                    && (allowable == null || allowable.contains(account))) {
                accounts.add(account);
            }
        }
        List<String> names = new ArrayList<>();
        for (Account account : accounts) {
            names.add(account.name);
        }

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        TextView title = new TextView(this);
        title.setPadding(padding, padding, padding, padding);
        title.setText(description != null ? description : accounts.isEmpty()
                ? "No accounts on this device" : "Choose an account");
        root.addView(title);
        ListView list = new ListView(this);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Account account = accounts.get(position);
                setResult(RESULT_OK, new Intent()
                        .putExtra(AccountManager.KEY_ACCOUNT_NAME, account.name)
                        .putExtra(AccountManager.KEY_ACCOUNT_TYPE, account.type));
                finish();
            }
        });
        root.addView(list);
        setContentView(root);
    }
}
