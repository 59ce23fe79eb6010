/*
 * Wraps the app's private SharedPreferences file as a string store. getInstance builds a new
 * object on every call, and each object needs initialize before it can read stored values. Until
 * then getString gives the default and putString does nothing.
 */
package utils

import android.content.Context
import android.content.SharedPreferences

/** The app's SharedPreferences: the splash keeps the token and the day it was fetched here. */
class AdManager private constructor(private val context: Context) {
    private var preferences: SharedPreferences? = null

    fun initialize() {
        preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
    }

    fun getString(key: String, defaultValue: String): String? {
        return preferences?.getString(key, defaultValue) ?: defaultValue
    }

    fun putString(key: String, value: String) {
        preferences?.edit()?.putString(key, value)?.apply()
    }

    companion object {
        private const val PREFS_NAME = "app_prefs"

        @JvmStatic
        fun getInstance(context: Context): AdManager? = AdManager(context.applicationContext)

        @JvmStatic
        fun getDateKey(): String = "token_date"

        @JvmStatic
        fun getTokenKey(): String = "token"
    }
}
