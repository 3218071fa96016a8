/*
 * Reports which of the two SIM choices was tapped.
 */
package com.dravaren.sms.popupmessage.listeners

interface SelectSimListener {
    fun onSim1Selected()
    fun onSim2Selected()
}
