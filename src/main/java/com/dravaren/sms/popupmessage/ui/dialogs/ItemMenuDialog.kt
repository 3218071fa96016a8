/*
 * Shows a menu dialog with four rows (archive, block, delete, select) and forwards the chosen row
 * to an ItemMenuListener. onCreate inflates the layout and binds the rows into lateinit fields. It
 * then sets a light or dark background from the stored theme and walks the view tree to tint icons
 * and TVCustom texts. Each row click first dismisses the dialog, then posts the matching listener
 * callback to run 300 ms later. The fields are assigned only in onCreate, so they are usable only
 * after the dialog has been created.
 */
package com.dravaren.sms.popupmessage.ui.dialogs

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import com.dravaren.sms.popupmessage.R
import com.dravaren.sms.popupmessage.listeners.ItemMenuListener
import com.dravaren.sms.popupmessage.utils.PreferenceUtils
import com.dravaren.sms.popupmessage.widgets.TVCustom

class ItemMenuDialog(context: Context,private val mListener : ItemMenuListener) :Dialog(context){

    /**
     * Reading any of these before onCreate has run throws UninitializedPropertyAccessException.
     */
    private  lateinit var layout_archived:LinearLayout
    private  lateinit var layout_block: LinearLayout
    private  lateinit var layout_delete:LinearLayout
    private  lateinit var layout_select:LinearLayout
    private  lateinit var layout_root_dialog: LinearLayout




    override
    fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_item_menu)
        layout_root_dialog = findViewById(R.id.layout_root_dialog)
        layout_archived = findViewById(R.id.layout_archived)
        layout_block = findViewById(R.id.layout_block)
        layout_delete = findViewById(R.id.layout_delete)
        layout_select = findViewById(R.id.layout_select)

        // background depends on the selected theme (0 = light)
        if(PreferenceUtils().getTheme(context) == 0){
            layout_root_dialog.setBackgroundResource(R.drawable.bg_dialog_light)
        }else{
            layout_root_dialog.setBackgroundResource(R.drawable.bg_dialog_dark)
        }
        // Tinting starts at the root, so rows nested at any depth are reached.
        changeThemeForMenu(layout_root_dialog)



        layout_archived.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                // Dismissal comes first; the callback is queued rather than called, so it runs
                // after this click handler returns.
                dismiss()
                // The no-argument Handler binds to the looper of the calling thread, here the UI
                // thread that delivers clicks, so the callback also runs there.
                Handler().postDelayed(object : Runnable {
                    override fun run() {
                        mListener.onArchivedSelected()
                    }
                },300)
            }
        })




        // Same dismiss-then-delay pattern as the archive row, with 300 ms before onBlockSelected.
        layout_block.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                dismiss()
                Handler().postDelayed(object : Runnable {
                    override fun run() {
                       mListener.onBlockSelected()
                    }
                },300)
            }
        })




        // Same pattern, calling onDeleteSelected after the delay.
        layout_delete.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                dismiss()
                Handler().postDelayed(object : Runnable {
                    override fun run() {
                        mListener.onDeleteSelected()
                    }
                },300)
            }
        })



        // Same pattern, calling onSelectSelected after the delay.
        layout_select.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                dismiss()
                Handler().postDelayed(object : Runnable {
                    override fun run() {
                        mListener.onSelectSelected()
                    }
                },300)
            }
        })
    }

    // Recursively tints icons and texts of the menu for the current theme
    private fun changeThemeForMenu(vg: ViewGroup){
        // The theme is read again at every recursion level, once per ViewGroup visited.
        val theme = PreferenceUtils().getTheme(context)
        val count = vg.childCount
        if(theme == 0){
            // The range is inclusive, so it covers indices 0 to count-1; with count 0 it is 0..-1
            // and the loop body never runs.
            for(i: Int in 0..count-1){
                // ImageView is checked before TVCustom, so a view matching both would only get the
                // colour filter.
                if(vg.getChildAt(i) is ImageView){
                    (vg.getChildAt(i) as ImageView).setColorFilter(Color.BLACK)
                }else if(vg.getChildAt(i) is TVCustom){
                    (vg.getChildAt(i) as TVCustom).setTextColor(Color.BLACK)
                }else{
                    // Every child that is neither ImageView nor TVCustom is cast to ViewGroup, so
                    // the layout may only hold those three kinds of view or the cast throws
                    // ClassCastException.
                    changeThemeForMenu(vg.getChildAt(i) as ViewGroup)
                }


            }
        }else {
            // Dark-theme branch; it mirrors the light one with white instead of black.
            for(i: Int in 0..count-1){
                if(vg.getChildAt(i) is ImageView){
                    (vg.getChildAt(i) as ImageView).setColorFilter(Color.WHITE)
                }else if(vg.getChildAt(i) is TVCustom){
                    (vg.getChildAt(i) as TVCustom).setTextColor(Color.WHITE)
                }else{
                    changeThemeForMenu(vg.getChildAt(i) as ViewGroup)
                }
            }
        }
    }
}
