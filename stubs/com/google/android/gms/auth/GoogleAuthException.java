// Stand-in for Play services auth's GoogleAuthException (not served), which google-api-client-android's GoogleAccountCredential handles.
package com.google.android.gms.auth;

public class GoogleAuthException extends Exception {

    public GoogleAuthException(String message) {
        super(message);
    }
}
