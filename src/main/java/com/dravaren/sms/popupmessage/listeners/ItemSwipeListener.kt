/*
 * Reports a row swiped left or right, identified by its adapter position.
 */
package com.dravaren.sms.popupmessage.listeners

interface ItemSwipeListener {
    fun onSwipeLeft(position: Int)
    fun onSwipeRight(position: Int)
}
