/*
 * Stores the session cookies in a private SharedPreferences file so they survive restarts of the
 * app.
 */
package com.network.app.utility

import android.content.Context

/**
 * The app's SharedPreferences. userCookies holds the session cookies, each as "name=value".
 */
class PrefManager(context: Context) {

    private val preferences = context.getSharedPreferences("time_tracker", Context.MODE_PRIVATE)

    var userCookies: Set<String>
        get() = preferences.getStringSet("user_cookies", null) ?: emptySet()
        set(value) = preferences.edit().putStringSet("user_cookies", value).apply()
}
