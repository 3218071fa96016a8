/*
 * Shows a details dialog for one message: what kind it is, the other party's address, and the time
 * it was sent or received. onCreate binds three labels and sets a light or dark background from
 * the theme preference (0 light, otherwise dark). It then recolors the dialog's direct TVCustom
 * children and fills the labels from mObj and mAddress. Only a sent message is worded with "to"
 * and "sent"; every other type is shown with "from" and "received".
 */
package com.dravaren.sms.popupmessage.ui.dialogs

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.provider.Telephony
import android.support.v4.content.ContextCompat
import android.view.ViewGroup
import android.widget.LinearLayout
import com.dravaren.sms.popupmessage.R
import com.dravaren.sms.popupmessage.objects.MessageObject
import com.dravaren.sms.popupmessage.utils.PreferenceUtils
import com.dravaren.sms.popupmessage.utils.Utils
import com.dravaren.sms.popupmessage.widgets.TVCustom

/**
 * mAddress is passed in separately and printed as given; only type and date are read from mObj.
 */
class DetailsDialog(context: Context, val mObj: MessageObject, val mAddress: String) : Dialog(context) {

    private lateinit var layout_root_dialog: LinearLayout
    private lateinit var tv_type: TVCustom
    private lateinit var tv_from: TVCustom
    private lateinit var tv_receiver: TVCustom

    @SuppressLint("SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_details)

        layout_root_dialog = findViewById(R.id.layout_root_dialog)
        tv_type = findViewById(R.id.tv_type)
        tv_from = findViewById(R.id.tv_from)
        tv_receiver = findViewById(R.id.tv_receiver)

        val utils = PreferenceUtils()

        if (utils.getTheme(context) == 0){
            layout_root_dialog.setBackgroundResource(R.drawable.bg_dialog_light)
        } else {
            layout_root_dialog.setBackgroundResource(R.drawable.bg_dialog_dark)
        }

        setTheme(context, layout_root_dialog)

        // Appends to the text the layout already gives tv_type, so the layout string supplies the
        // prefix and " SMS" is added on each onCreate.
        tv_type.text = tv_type.text.toString() + " SMS"

        // MESSAGE_TYPE_SENT is the only type that takes this branch; inbox, draft, outbox and
        // failed messages all fall into the else branch. Both branches format mObj.date with the
        // same day/month/year, 24-hour pattern including seconds.
        if (mObj.type == Telephony.TextBasedSmsColumns.MESSAGE_TYPE_SENT){
            tv_from.text = context.getString(R.string.to) + " " + mAddress
            tv_receiver.text = context.getString(R.string.sent) + " " + Utils().convertLongToDate("dd/MM/yyyy HH:mm:ss", mObj.date)
        } else {
            tv_from.text = context.getString(R.string.from) + " " + mAddress
            tv_receiver.text = context.getString(R.string.received) + " " + Utils().convertLongToDate("dd/MM/yyyy HH:mm:ss", mObj.date)
        }
    }



    /**
     * Unlike the menu's recursive walk, this colors only TVCustom views that are direct children
     * of vg, so labels nested inside another layout keep their color. When vg has no children, the
     * theme preference is not read at all.
     */
    private fun setTheme(mContext: Context, vg: ViewGroup) {

        val childCount = vg.childCount
        if (childCount > 0) {
            val theme = PreferenceUtils().getTheme(mContext)

            if (theme == 0) {
                for (i in 0..childCount - 1) {
                    val v = vg.getChildAt(i)
                    if (v is TVCustom) {
                            v.setTextColor(ContextCompat.getColor(mContext, R.color.colorTitleLight))
                    }
                }
            } else {
                for (i in 0..childCount - 1) {
                    val v = vg.getChildAt(i)
                    if (v is TVCustom) {
                        v.setTextColor(ContextCompat.getColor(mContext, R.color.colorTitleDark))

                    }
                }
            }
        }
    }
}
