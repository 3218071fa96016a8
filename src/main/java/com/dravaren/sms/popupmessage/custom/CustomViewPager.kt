/*
 * A ViewPager with one flag. While the flag is false, both touch interception and touch handling
 * return false, so no drag ever starts. setCurrentItem is not overridden, so code can still change
 * the page.
 */
package com.dravaren.sms.popupmessage.custom

import android.annotation.SuppressLint
import android.content.Context
import android.support.v4.view.ViewPager
import android.util.AttributeSet
import android.view.MotionEvent

/**
 * A ViewPager that ignores swipes while paging is disabled.
 */
class CustomViewPager(context: Context, attrs: AttributeSet?) : ViewPager(context, attrs) {

    private var mPagingEnabled = true

    fun setPagingEnabled(enabled: Boolean) {
        mPagingEnabled = enabled
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(ev: MotionEvent): Boolean {
        // The && short-circuits, so super never sees an event while paging is disabled and keeps
        // no partial drag state from it.
        return mPagingEnabled && super.onTouchEvent(ev)
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        return mPagingEnabled && super.onInterceptTouchEvent(ev)
    }
}
