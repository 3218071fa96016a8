/*
 * Feeds a ViewPager from a fragment list: position n returns the list's nth fragment, and the
 * count is the list size.
 */
package com.dravaren.sms.popupmessage.adapters

import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter

/**
 * The pages are the list's fragments, in order.
 */
class SplashPagerAdapter(fm: FragmentManager, private val mList: ArrayList<Fragment>) : FragmentPagerAdapter(fm) {

    override fun getItem(position: Int): Fragment {
        return mList[position]
    }

    override fun getCount(): Int {
        return mList.size
    }
}
