package com.gardera.daxin.utils;

import android.net.Uri;

/** Google sign-in through the browser, for when the device offers no Google credential. */
public final class GoogleAuthHelper {

    /** Where Google sends the browser back; BrowserDialog reads the code from this URL. */
    public static final String REDIRECT_URI = "https://oauth2redirect.com/";

    private GoogleAuthHelper() {
    }

    /** The authorization page that answers with "?code=...&scope=..." on REDIRECT_URI. */
    public static String getSimpleGoogleOAuthUrl(String clientId) {
        return Uri.parse("https://accounts.google.com/o/oauth2/v2/auth").buildUpon()
                .appendQueryParameter("client_id", clientId)
                .appendQueryParameter("redirect_uri", REDIRECT_URI)
                .appendQueryParameter("response_type", "code")
                .appendQueryParameter("scope", "openid email profile")
                .build()
                .toString();
    }
}
