// Stand-in for Play services' AccountPicker (not served): the intent opens AccountPickerActivity (by its action, declared in the manifest), a local list of the device's accounts.
package com.google.android.gms.common;

import android.accounts.Account;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;

/**
 * Builds an intent for the local picker, ignoring the selected account, always-prompt flag and
 * add-account arguments that Play services' chooser uses.
 */
public final class AccountPicker {

    static final String EXTRA_ALLOWABLE_ACCOUNTS = "allowableAccounts";
    static final String EXTRA_ALLOWABLE_ACCOUNT_TYPES = "allowableAccountTypes";
    static final String ACTION_CHOOSE_ACCOUNT = "com.google.android.gms.common.account.CHOOSE_ACCOUNT";
    static final String EXTRA_DESCRIPTION = "descriptionTextOverride";

    private AccountPicker() {
    }

    public static Intent newChooseAccountIntent(Account selectedAccount, ArrayList<Account> allowableAccounts,
                                                String[] allowableAccountTypes, boolean alwaysPromptForAccount,
                                                String descriptionOverrideText, String addAccountAuthTokenType,
                                                String[] addAccountRequiredFeatures, Bundle addAccountOptions) {
        Intent intent = new Intent(ACTION_CHOOSE_ACCOUNT);
        intent.putExtra(EXTRA_ALLOWABLE_ACCOUNTS, allowableAccounts);
        intent.putExtra(EXTRA_ALLOWABLE_ACCOUNT_TYPES, allowableAccountTypes);
        intent.putExtra(EXTRA_DESCRIPTION, descriptionOverrideText);
        return intent;
    }
}
