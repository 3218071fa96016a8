/*
 * Runs DBManager.init before any activity can query the database, since DBManager's helper is
 * lateinit and unusable until init has run.
 */
package com.dravaren.sms.popupmessage

import android.app.Application
import com.dravaren.sms.popupmessage.databases.DBManager

/**
 * Hands DBManager the application Context each time the app starts.
 */
class App : Application() {

    override fun onCreate() {
        super.onCreate()
        DBManager.init(this)
    }
}
