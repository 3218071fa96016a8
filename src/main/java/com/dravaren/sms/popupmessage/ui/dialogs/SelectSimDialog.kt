/*
 * Shows a dialog with two rows for choosing SIM 1 or SIM 2 and reports the choice to a
 * SelectSimListener. onCreate inflates the layout and looks up the views as locals. It then
 * colours the background, the icons and the texts from the stored theme: theme 0 gives a light
 * background with black tint, and any other value gives dark with white. Unlike ItemMenuDialog, a
 * row click dismisses the dialog and calls the listener at once, with no delay.
 */
package com.dravaren.sms.popupmessage.ui.dialogs

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import com.dravaren.sms.popupmessage.R
import com.dravaren.sms.popupmessage.listeners.SelectSimListener
import com.dravaren.sms.popupmessage.utils.PreferenceUtils
import com.dravaren.sms.popupmessage.widgets.TVCustom

class SelectSimDialog(context: Context, val mListener : SelectSimListener) :Dialog(context){

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_select_sim)
        // The typed findViewById calls fix each view's class. These views are needed only here, so
        // they stay local instead of becoming fields.
        val layout_root_dialog = findViewById<LinearLayout>(R.id.layout_root_dialog)
        val layout_sim_1 = findViewById<LinearLayout>(R.id.layout_sim_1)
        val layout_sim_2 = findViewById<LinearLayout>(R.id.layout_sim_2)
        val im_sim_1 = findViewById<ImageView>(R.id.im_sim_1)
        val im_sim_2 = findViewById<ImageView>(R.id.im_sim_2)
        val tv_sim_1 = findViewById<TVCustom>(R.id.tv_sim_1)
        val tv_sim_2 = findViewById<TVCustom>(R.id.tv_sim_2)


        // Only the value 0 selects the light style; every other theme value falls into the dark
        // branch.
        if(PreferenceUtils().getTheme(context) == 0){
            layout_root_dialog.setBackgroundResource(R.drawable.bg_dialog_light)
            tv_sim_1.setTextColor(Color.BLACK)
            tv_sim_2.setTextColor(Color.BLACK)
            im_sim_1.setColorFilter(Color.BLACK)
            im_sim_2.setColorFilter(Color.BLACK)
        }else{
            layout_root_dialog.setBackgroundResource(R.drawable.bg_dialog_dark)
            tv_sim_1.setTextColor(Color.WHITE)
            tv_sim_2.setTextColor(Color.WHITE)
            im_sim_1.setColorFilter(Color.WHITE)
            im_sim_2.setColorFilter(Color.WHITE)
        }
        layout_sim_1.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                dismiss()
                // The callback runs in the same click handler, right after dismiss() is requested.
                mListener.onSim1Selected()
            }
        })
        layout_sim_2.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                dismiss()
                // Same as the first row but reports onSim2Selected.
                mListener.onSim2Selected()
            }
        })
    }
}
