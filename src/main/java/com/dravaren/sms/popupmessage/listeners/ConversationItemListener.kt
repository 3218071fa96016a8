/*
 * Callbacks from a message's menu: forward, copy, details and delete.
 */
package com.dravaren.sms.popupmessage.listeners

interface ConversationItemListener {
    fun onForward()
    fun onCopy()
    fun onDetails()
    fun onDelete()
}
