package com.dravaren.sms.popupmessage.objects

/**
 * One message: type is a Telephony message type, date is in milliseconds.
 */
class MessageObject(var type: Int, var date: Long)
