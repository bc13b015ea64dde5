/*
 * Keeps the user id in private SharedPreferences. An unset id reads as an empty string, and
 * apply() makes a new id readable at once while the disk write happens later.
 */
package com.pelneno.marketresults.session

import android.content.Context

/**
 * The signed-in user, kept in the app's SharedPreferences. The sign-in screen that sets it is not
 * part of this app.
 */
class MySession(context: Context) {

    private val prefs = context.getSharedPreferences("MySession", Context.MODE_PRIVATE)

    var session_userid: String
        get() = prefs.getString("session_userid", "") ?: ""
        set(value) = prefs.edit().putString("session_userid", value).apply()
}
