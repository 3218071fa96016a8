/*
 * Binds blocked phone numbers into RecyclerView rows, one TVCustom per number, with the text
 * colour taken from the stored theme. updateList refills the same list object that the caller
 * passed in, then redraws every row.
 */
package com.dravaren.sms.popupmessage.adapters

import android.content.Context
import android.graphics.Color
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.dravaren.sms.popupmessage.R
import com.dravaren.sms.popupmessage.utils.PreferenceUtils
import com.dravaren.sms.popupmessage.widgets.TVCustom

/**
 * One row per blocked number. The rows show mList, the very list the caller handed in.
 */
class BlockAdapter(private val mContext: Context, private val mList: ArrayList<String>) : RecyclerView.Adapter<BlockAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_blocked, parent, false))
    }

    override fun getItemCount(): Int {
        return mList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.tv_phone.text = mList[position]
        // Theme 0 (light) gives black text and any other value gives white, which contrasts with
        // the background from PreferenceUtils.getBackgroundOfTheme.
        holder.tv_phone.setTextColor(if (PreferenceUtils().getTheme(mContext) == 0) Color.BLACK else Color.WHITE)
    }

    fun updateList(list: ArrayList<String>) {
        // The list is cleared and refilled rather than replaced, so the caller's list changes too.
        // If mList itself is passed in, clear empties it before addAll, and the result is an empty
        // list.
        mList.clear()
        mList.addAll(list)
        notifyDataSetChanged()
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val tv_phone: TVCustom = view.findViewById(R.id.tv_phone)
    }
}
