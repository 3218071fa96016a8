// Stand-in for the ad network's banner SDK, an outside service that is not rebuilt here. loadAd()
// answers on the next turn of the main looper with a placeholder banner that reads "Ad"; tapping
// it opens it. Only a test sets fill to false, to make the load fail.
package adnetwork

import android.content.Context
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.widget.TextView

class BannerView(context: Context) : TextView(context) {

    interface AdListener {
        fun onAdLoaded()
        fun onAdFailedToLoad()
        fun onAdOpened()
    }

    private var mListener: AdListener? = null

    init {
        text = "Ad"
        gravity = Gravity.CENTER
        minHeight = (50 * resources.displayMetrics.density).toInt()
        setBackgroundColor(Color.LTGRAY)
        setTextColor(Color.BLACK)
        setOnClickListener { mListener?.onAdOpened() }
    }

    fun setAdListener(listener: AdListener) {
        mListener = listener
    }

    fun loadAd() {
        Handler(Looper.getMainLooper()).post {
            if (fill) mListener?.onAdLoaded() else mListener?.onAdFailedToLoad()
        }
    }

    companion object {
        @JvmField
        var fill = true
    }
}
