/*
 * Stateless helpers for popups, permissions, the default-SMS check and date text; each method
 * takes everything it needs as arguments.
 */
package com.dravaren.sms.popupmessage.utils

import android.content.Context
import android.content.pm.PackageManager
import android.provider.Telephony
import android.support.v4.content.ContextCompat
import android.view.WindowManager
import android.widget.PopupWindow
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class Utils {

    /**
     * Dims what lies behind the popup. The popup must already be shown.
     */
    fun dimBehind(popupWindow: PopupWindow) {
        // The content's root view is the popup window's own top view, so changing its LayoutParams
        // through the WindowManager restyles the whole popup window.
        val container = popupWindow.contentView.rootView
        val params = container.layoutParams as WindowManager.LayoutParams
        params.flags = params.flags or WindowManager.LayoutParams.FLAG_DIM_BEHIND
        // dimAmount runs from 0 (no dimming) to 1 (fully dark); 0.3 darkens the background
        // lightly.
        params.dimAmount = 0.3f
        val windowManager = container.context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        windowManager.updateViewLayout(container, params)
    }

    /**
     * How many of the permissions are not granted, so 0 when all are.
     */
    fun checkPermissions(permissions: Array<String>, context: Context): Int {
        // For example, three permissions with one of them denied gives 1.
        return permissions.count { ContextCompat.checkSelfPermission(context, it) != PackageManager.PERMISSION_GRANTED }
    }

    fun checkDefaultSmsApp(context: Context): Boolean {
        // getDefaultSmsPackage gives null when no default SMS app is set, which compares unequal
        // to the package name and gives false.
        return context.packageName == Telephony.Sms.getDefaultSmsPackage(context)
    }

    fun convertLongToDate(pattern: String, time: Long): String {
        // Formats in the device locale and the default time zone, so the same time value prints
        // differently on machines set to different zones.
        return SimpleDateFormat(pattern, Locale.getDefault()).format(Date(time))
    }
}
