/*
 * Callbacks from the item menu's rows: archive, block, delete and select.
 */
package com.dravaren.sms.popupmessage.listeners

interface ItemMenuListener {
    fun onArchivedSelected()
    fun onBlockSelected()
    fun onDeleteSelected()
    fun onSelectSelected()
}
