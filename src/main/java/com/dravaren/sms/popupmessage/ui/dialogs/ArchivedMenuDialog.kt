/*
 * Shows a four-row menu for an archived conversation and forwards the tapped row to an
 * ArchivedItemMenuListener. onCreate binds the rows, picks a light or dark background from the
 * stored theme and then recursively tints every icon and TVCustom text under the root. Each row's
 * click listener closes the dialog first and calls its listener method 200 ms later. Only one
 * callback runs per tap, since the dismissed dialog takes no further clicks.
 */
package com.dravaren.sms.popupmessage.ui.dialogs

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout

import com.dravaren.sms.popupmessage.R
import com.dravaren.sms.popupmessage.listeners.ArchivedItemMenuListener
import com.dravaren.sms.popupmessage.utils.PreferenceUtils
import com.dravaren.sms.popupmessage.widgets.TVCustom

/**
 * mListenerItem receives exactly one of onUnarchivedSelected, onBlockSelected, onDeleteSelected or
 * onSelectSelected, matching the tapped row.
 */
class ArchivedMenuDialog(
    context: Context,
    val mListenerItem: ArchivedItemMenuListener
) :
    Dialog(context) {

    /**
     * The outer container whose background follows the theme, and the root from which
     * changeThemeForMenu starts tinting.
     */
    private lateinit var layout_root_dialog: LinearLayout
    private lateinit var layout_archived: LinearLayout
    private lateinit var layout_block: LinearLayout
    private lateinit var layout_delete: LinearLayout
    private lateinit var layout_select: LinearLayout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_archived_item_menu)

        // init view
        layout_root_dialog = findViewById(R.id.layout_root_dialog)
        layout_archived = findViewById(R.id.layout_archived)
        layout_block = findViewById(R.id.layout_block)
        layout_delete = findViewById(R.id.layout_delete)
        layout_select = findViewById(R.id.layout_select)

        // set theme for dialog (0 = light theme)
        val currentTheme: Int = PreferenceUtils().getTheme(context)
        // A theme value of 0 means light, and any other value is treated as dark.
        if (currentTheme == 0) {
            layout_root_dialog.setBackgroundResource(R.drawable.bg_dialog_light)

        } else {
            layout_root_dialog.setBackgroundResource(R.drawable.bg_dialog_dark)
        }
        // This runs after the background is chosen, so icons and text get the contrasting colour:
        // black on light, white on dark.
        changeThemeForMenu(layout_root_dialog)

        // handle event when touched layout
        layout_archived.setOnClickListener {
            this.dismiss()

            // The 200 ms delay lets the dismiss finish before the listener acts. Handler() binds
            // to the looper of the calling thread, which for a click listener is the main thread.
            Handler().postDelayed(object : Runnable {
                override fun run() {
                    mListenerItem.onUnarchivedSelected()
                }
            }, 200)

        }

        layout_block.setOnClickListener {
            this.dismiss()

            Handler().postDelayed(object : Runnable {
                override fun run() {
                    mListenerItem.onBlockSelected()
                }
            }, 200)

        }

        layout_delete.setOnClickListener {
            this.dismiss()

            Handler().postDelayed(object : Runnable {
                override fun run() {
                    mListenerItem.onDeleteSelected()
                }
            }, 200)

        }

        layout_select.setOnClickListener {
            this.dismiss()

            Handler().postDelayed(object : Runnable {
                override fun run() {
                    mListenerItem.onSelectSelected()
                }
            }, 200)

        }

    }

    /**
     * Walks the view tree depth first. ImageViews get a colour filter, TVCustom views get a text
     * colour, and every other child is descended into. The theme is read again at each level, so a
     * nested group follows the same branch as its parent.
     */
    private fun changeThemeForMenu(viewGroup: ViewGroup) {
        val currentTheme: Int = PreferenceUtils().getTheme(context)
        if (currentTheme == 0) {

            val childCount = viewGroup.childCount
            for (i in 0 until childCount) {
                if (viewGroup.getChildAt(i) is ImageView) {
                    (viewGroup.getChildAt(i) as ImageView).setColorFilter(Color.BLACK)
                } else if (viewGroup.getChildAt(i) is TVCustom) {
                    (viewGroup.getChildAt(i) as TVCustom).setTextColor(Color.BLACK)
                } else {
                    // Every child that is neither an ImageView nor a TVCustom must be a ViewGroup,
                    // or this cast throws ClassCastException. A ViewGroup with no children simply
                    // ends the recursion.
                    changeThemeForMenu(viewGroup.getChildAt(i) as ViewGroup)
                }
            }

        } else {

            val childCount = viewGroup.childCount
            for (i in 0 until childCount) {
                if (viewGroup.getChildAt(i) is ImageView) {
                    (viewGroup.getChildAt(i) as ImageView).setColorFilter(Color.WHITE)
                } else if (viewGroup.getChildAt(i) is TVCustom) {
                    (viewGroup.getChildAt(i) as TVCustom).setTextColor(Color.WHITE)
                } else {
                    changeThemeForMenu(viewGroup.getChildAt(i) as ViewGroup)
                }
            }

        }
    }

}
