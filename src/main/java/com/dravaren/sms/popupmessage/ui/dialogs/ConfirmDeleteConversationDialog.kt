/*
 * Asks the user to confirm deleting one or more conversations and reports only a confirmed choice
 * to a ConfirmDeleteListener. onCreate binds the views, colours them for the stored theme and
 * picks singular or plural wording from the conversation count. Delete closes the dialog and then
 * calls onDeleteClicked at once, while cancel only closes it.
 */
package com.dravaren.sms.popupmessage.ui.dialogs

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.widget.LinearLayout

import com.dravaren.sms.popupmessage.R
import com.dravaren.sms.popupmessage.listeners.ConfirmDeleteListener
import com.dravaren.sms.popupmessage.utils.PreferenceUtils
import com.dravaren.sms.popupmessage.widgets.TVCustom

/**
 * numOfConversation only chooses the wording. It is never shown as a number.
 */
class ConfirmDeleteConversationDialog(
    context: Context,
    private val numOfConversation: Int,
    private val mListener: ConfirmDeleteListener
) :
    Dialog(context) {

    private lateinit var layoutRootDialog: LinearLayout
    private lateinit var tvContent: TVCustom
    private lateinit var tvCancel: TVCustom
    private lateinit var tvDelete: TVCustom

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_confirm_delete_conversation)

        // init view
        layoutRootDialog = findViewById(R.id.layout_root_dialog)
        tvContent = findViewById(R.id.tv_content)
        tvCancel = findViewById(R.id.tv_cancel)
        tvDelete = findViewById(R.id.tv_delete)

        // set theme for dialog (0 = light theme)
        val currentTheme: Int = PreferenceUtils().getTheme(context)
        // Theme 0 is light and anything else is dark. Only the background and the content colour
        // differ, while both buttons stay red in either theme.
        if (currentTheme == 0) {
            layoutRootDialog.setBackgroundResource(R.drawable.bg_dialog_light)
            tvContent.setTextColor(Color.BLACK)
            tvDelete.setTextColor(ContextCompat.getColor(context, R.color.colorRed))
            tvCancel.setTextColor(ContextCompat.getColor(context, R.color.colorRed))
        } else {
            layoutRootDialog.setBackgroundResource(R.drawable.bg_dialog_dark)
            tvContent.setTextColor(Color.WHITE)
            tvDelete.setTextColor(ContextCompat.getColor(context, R.color.colorRed))
            tvCancel.setTextColor(ContextCompat.getColor(context, R.color.colorRed))
        }

        // A count of 1 uses delete_desc_1. Any other count, such as 0 or 3, uses delete_desc_2.
        if (numOfConversation == 1) {
            tvContent.text = this.context.getString(R.string.delete_desc_1)
        } else {
            tvContent.text = this.context.getString(R.string.delete_desc_2)
        }

        // handle event when touched layout
        tvDelete.setOnClickListener {
            // The listener is called synchronously, right after dismiss, with no delay.
            this@ConfirmDeleteConversationDialog.dismiss()
            mListener.onDeleteClicked()
        }

        // Cancel notifies no listener, so the caller sees nothing when the user backs out.
        tvCancel.setOnClickListener {
            this@ConfirmDeleteConversationDialog.dismiss()
        }

    }

}
