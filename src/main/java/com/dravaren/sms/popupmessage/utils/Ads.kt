/*
 * Creates a new banner on each call, routes its load, failure and open callbacks to the given
 * OnAdsListener, and starts the load. The container is touched only when the ad loads.
 */
package com.dravaren.sms.popupmessage.utils

import adnetwork.BannerView
import android.app.Activity
import android.widget.RelativeLayout

/**
 * Asks the ad network for a banner and puts it into the container once it loads.
 */
object Ads {

    interface OnAdsListener {
        fun onError()
        fun onAdLoaded()
        fun onAdOpened()
    }

    fun loadBanner(activity: Activity, container: RelativeLayout, listener: OnAdsListener) {
        val banner = BannerView(activity)
        banner.setAdListener(object : BannerView.AdListener {
            override fun onAdLoaded() {
                // Clears whatever the container held before, such as an earlier banner, so only
                // this banner shows.
                container.removeAllViews()
                container.addView(banner)
                listener.onAdLoaded()
            }

            override fun onAdFailedToLoad() {
                listener.onError()
            }

            override fun onAdOpened() {
                listener.onAdOpened()
            }
        })
        banner.loadAd()
    }
}
