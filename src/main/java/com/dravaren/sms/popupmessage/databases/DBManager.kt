/*
 * Wraps one SQLiteOpenHelper over the blocked table. phone is the primary key, so each number is
 * stored at most once. init must run before either query; calling init again closes the old helper
 * before replacing it.
 */
package com.dravaren.sms.popupmessage.databases

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

/**
 * The app's own database: one table of blocked phone numbers. The Application hands it its
 * Context each time the app starts.
 */
object DBManager {

    private lateinit var mHelper: SQLiteOpenHelper

    fun init(context: Context) {
        if (::mHelper.isInitialized) {
            mHelper.close()
        }
        // The database is version 1 and onUpgrade is empty, so the table is created only when the
        // database file is first made.
        mHelper = object : SQLiteOpenHelper(context, "popup_message.db", null, 1) {
            override fun onCreate(db: SQLiteDatabase) {
                db.execSQL("CREATE TABLE blocked (phone TEXT PRIMARY KEY)")
            }

            override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
            }
        }
    }

    fun getBlockedList(): ArrayList<String> {
        val list = ArrayList<String>()
        // The query gives no ORDER BY, so rows come back in whatever order SQLite scans them.
        mHelper.readableDatabase.query("blocked", arrayOf("phone"), null, null, null, null, null).use {
            while (it.moveToNext()) {
                list.add(it.getString(0))
            }
        }
        return list
    }

    /**
     * Deleting a number that is not in the table changes nothing.
     */
    fun removeBlocked(phone: String) {
        mHelper.writableDatabase.delete("blocked", "phone = ?", arrayOf(phone))
    }
}
