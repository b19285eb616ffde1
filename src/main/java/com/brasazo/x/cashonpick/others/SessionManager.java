/*
 * Stores a login session in the private LoginSession preferences. createLoginSession writes the
 * logged-in flag, the name and the email through one editor and commits them together.
 */
package com.brasazo.x.cashonpick.others;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the logged-in agent's session, name and email in the app's own session preferences.
 */
public class SessionManager {
    private static final String PREF_NAME = "LoginSession";
    private static final String KEY_IS_LOGGED_IN = "IsLoggedIn";
    private static final String KEY_NAME = "name";
    private static final String KEY_EMAIL = "email";
    private final SharedPreferences pref;

    public SessionManager(Context context) {
        pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public void createLoginSession(String name, String email) {
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean(KEY_IS_LOGGED_IN, true);
        editor.putString(KEY_NAME, name);
        editor.putString(KEY_EMAIL, email);
        // commit writes to storage before it returns, so the values can be read as soon as the
        // call ends.
        editor.commit();
    }
}
