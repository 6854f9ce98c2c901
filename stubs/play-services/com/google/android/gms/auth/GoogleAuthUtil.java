// Stand-in for Google Play services (no served version runs here).
// Sign-in: nobody is signed in, so there is no token.
package com.google.android.gms.auth;

import android.content.Context;

import java.io.IOException;

public final class GoogleAuthUtil {
    public static String getToken(Context context, String accountName, String scope) throws IOException, GoogleAuthException {
        throw new GoogleAuthException("No Google account is signed in");
    }
}
