package com.dravaren.sms.popupmessage.widgets

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView

/**
 * The TextView of every layout and dialog.
 */
class TVCustom @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : TextView(context, attrs)
