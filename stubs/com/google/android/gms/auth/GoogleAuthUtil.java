// Stand-in for Play services auth's GoogleAuthUtil (not served): no sign-in against a server; an account on the device gets a locally made token.
package com.google.android.gms.auth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public final class GoogleAuthUtil {

    public static final String GOOGLE_ACCOUNT_TYPE = "com.google";

    /** Tokens handed out, by account name and scope, until invalidated. */
    private static final Map<String, String> TOKENS = new HashMap<>();

    private GoogleAuthUtil() {
    }

    /** A token for an account of type com.google on this device; the same one until it is invalidated. */
    public static String getToken(Context context, String accountName, String scope) throws GoogleAuthException {
        if (accountName == null) {
            throw new GoogleAuthException("No account selected");
        }
        boolean known = false;
        for (Account account : AccountManager.get(context).getAccountsByType(GOOGLE_ACCOUNT_TYPE)) {
            known |= account.name.equals(accountName);
        }
        if (!known) {
            throw new GoogleAuthException("BadUsername: no such account on this device");
        }
        synchronized (TOKENS) {
            String key = accountName + "\n" + scope;
            String token = TOKENS.get(key);
            if (token == null) {
                token = "local-" + UUID.randomUUID();
                TOKENS.put(key, token);
            }
            return token;
        }
    }

    public static void invalidateToken(Context context, String token) {
        synchronized (TOKENS) {
            TOKENS.values().remove(token);
        }
    }
}
