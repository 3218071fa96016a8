/*
 * Builds one splash page from a Bundle holding an image resource and a text. onCreateView reads
 * both back through arguments!!, so the fragment must come from getInstance or be given those
 * arguments by other means, or it throws.
 */
package com.dravaren.sms.popupmessage.ui.fragments

import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.dravaren.sms.popupmessage.R
import com.dravaren.sms.popupmessage.widgets.TVCustom

/**
 * One splash page: an image above a text, both carried as arguments.
 */
class SplashFragment : Fragment() {

    /**
     * Returns a new fragment that carries the arguments; the instance this is called on is left
     * unchanged.
     */
    fun getInstance(imageRes: Int, text: String): SplashFragment {
        val fragment = SplashFragment()
        val args = Bundle()
        args.putInt("image", imageRes)
        args.putString("text", text)
        fragment.arguments = args
        return fragment
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_splash, container, false)
        // The keys here must match those set in getInstance. A missing "image" key reads as 0.
        view.findViewById<ImageView>(R.id.im_splash).setImageResource(arguments!!.getInt("image"))
        view.findViewById<TVCustom>(R.id.tv_splash).text = arguments!!.getString("text")
        return view
    }
}
