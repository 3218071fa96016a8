/*
 * Single callback, fired when a conversation deletion is confirmed.
 */
package com.dravaren.sms.popupmessage.listeners

interface ConfirmDeleteListener {
    fun onDeleteClicked()
}
