/*
 * Each call reopens the private "settings" file through the given Context. Every read supplies a
 * default, so a fresh install reads as the light theme with the splash still pending.
 */
package com.dravaren.sms.popupmessage.utils

import android.content.Context
import android.content.SharedPreferences
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable

/**
 * The app's settings in its SharedPreferences "settings": the theme (0 = light, any other value =
 * dark) and whether the splash is still to be left for the first time.
 */
class PreferenceUtils {

    private fun getPreferences(context: Context): SharedPreferences {
        return context.getSharedPreferences("settings", Context.MODE_PRIVATE)
    }

    fun getTheme(context: Context): Int {
        return getPreferences(context).getInt("theme", 0)
    }

    fun getBackgroundOfTheme(context: Context): Drawable {
        // Theme 0 gives a white background and any other value gives black; BlockAdapter picks its
        // text colour the opposite way round.
        return ColorDrawable(if (getTheme(context) == 0) Color.WHITE else Color.BLACK)
    }

    // True until the splash is left; every exit from it sets false.
    fun isHasStartSplash(context: Context): Boolean {
        return getPreferences(context).getBoolean("has_start_splash", true)
    }

    fun setHasStartSplash(context: Context, hasStartSplash: Boolean) {
        // apply writes to disk asynchronously, but the in-memory value is visible to the next read
        // at once.
        getPreferences(context).edit().putBoolean("has_start_splash", hasStartSplash).apply()
    }
}
