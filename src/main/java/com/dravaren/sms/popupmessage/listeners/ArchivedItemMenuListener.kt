/*
 * Callbacks from the archived-item menu's rows: unarchive, block, delete and select.
 */
package com.dravaren.sms.popupmessage.listeners

interface ArchivedItemMenuListener {
    fun onUnarchivedSelected()
    fun onBlockSelected()
    fun onDeleteSelected()
    fun onSelectSelected()
}
