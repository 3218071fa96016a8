/*
 * Shows a four-row popup menu for a conversation item and sends each row's tap to the matching
 * ConversationItemListener callback. onCreate inflates the layout, binds the rows, sets a light or
 * dark background from the stored theme (0 means light, any other value dark), then recolors every
 * icon and label through a recursive walk of the view tree. Each tap dismisses the dialog first
 * and posts the listener call on a new Handler to run 300 ms later, so the callback never runs
 * inside the click handler itself.
 */
package com.dravaren.sms.popupmessage.ui.dialogs

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.support.v4.content.ContextCompat
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import com.dravaren.sms.popupmessage.R
import com.dravaren.sms.popupmessage.listeners.ConversationItemListener
import com.dravaren.sms.popupmessage.utils.PreferenceUtils
import com.dravaren.sms.popupmessage.widgets.TVCustom

/**
 * mListener is kept for the dialog's lifetime and gets one callback for each tapped row, always
 * after the delay.
 */
class ConversationItemMenu(context: Context, private val mListener: ConversationItemListener) : Dialog(context) {

    private lateinit var layout_root_menu: LinearLayout
    private lateinit var layout_forward: LinearLayout
    private lateinit var layout_copy: LinearLayout
    private lateinit var layout_details: LinearLayout
    private lateinit var layout_delete: LinearLayout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_conversation_menu)

        layout_root_menu = findViewById(R.id.layout_root_menu)
        layout_forward = findViewById(R.id.layout_forward)
        layout_copy = findViewById(R.id.layout_copy)
        layout_details = findViewById(R.id.layout_details)
        layout_delete = findViewById(R.id.layout_delete)

        val utils = PreferenceUtils()

        // The background chosen here and the tint chosen in changeThemeForMenu key on the same
        // preference value: theme 0 pairs bg_dialog_light with colorTitleLight, and any other
        // value pairs bg_dialog_dark with colorTitleDark.
        if (utils.getTheme(context) == 0){
            layout_root_menu.setBackgroundResource(R.drawable.bg_dialog_light)
        } else {
            layout_root_menu.setBackgroundResource(R.drawable.bg_dialog_dark)
        }

        changeThemeForMenu(layout_root_menu)

        // All four handlers follow the same order: close the menu, then after 300 ms call only the
        // listener method that belongs to that row.
        layout_forward.setOnClickListener {
            dismiss()
            Handler().postDelayed({ mListener.onForward() }, 300)
        }

        layout_copy.setOnClickListener {
            dismiss()
            Handler().postDelayed({ mListener.onCopy() }, 300)

        }

        layout_details.setOnClickListener {
            dismiss()
            Handler().postDelayed({ mListener.onDetails() }, 300)

        }

        layout_delete.setOnClickListener {
            dismiss()
            Handler().postDelayed({ mListener.onDelete() }, 300)

        }
    }

    /**
     * Walks the views depth first. An ImageView child gets a color filter, a TVCustom child gets a
     * text color, and every other child is cast to ViewGroup and walked the same way, so every
     * other child in the layout must be a ViewGroup. The theme preference is read again at each
     * level of the recursion.
     */
    private fun changeThemeForMenu(viewGroup: ViewGroup){
        val utils = PreferenceUtils()
        val theme = utils.getTheme(context)
        val count = viewGroup.childCount

        if (theme == 0){
            for (i in 0 until count){
                val subView = viewGroup.getChildAt(i)
                // ImageView is tested before TVCustom. A nested ViewGroup with no children ends
                // its branch at once because its count is 0.
                if (subView is ImageView){
                    subView.setColorFilter(ContextCompat.getColor(context, R.color.colorTitleLight))
                } else if (subView is TVCustom){
                    subView.setTextColor(ContextCompat.getColor(context, R.color.colorTitleLight))
                } else {
                    changeThemeForMenu(subView as ViewGroup)
                }
            }
        } else {
            for (i in 0 until count){
                val subView = viewGroup.getChildAt(i)
                if (subView is ImageView){
                    subView.setColorFilter(ContextCompat.getColor(context, R.color.colorTitleDark))
                } else if (subView is TVCustom){
                    subView.setTextColor(ContextCompat.getColor(context, R.color.colorTitleDark))
                } else {
                    changeThemeForMenu(subView as ViewGroup)
                }
            }
        }
    }
}
