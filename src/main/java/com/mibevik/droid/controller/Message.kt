/*
 * Holds one chat message: sender, recipient, text and an ISO timestamp string, which
 * DataController.getMessages parses to order the messages.
 */
package com.mibevik.droid.controller

import org.json.JSONException
import org.json.JSONObject

class Message {
    var _id: String? = ""
    var sentBy: String = ""
    var sentTo: String = ""
    var message: String = ""
    var timestamp: String? = ""

    companion object {

    @Throws(JSONException::class)
    @JvmStatic
    fun fromJsonObject(jsonObj: JSONObject): Message {
        val message = Message()
        message._id = jsonObj.getString("_id")
        message.sentBy = jsonObj.getString("sentBy")
        message.sentTo = jsonObj.getString("sentTo")
        message.timestamp = jsonObj.getString("timestamp")
        message.message = jsonObj.getString("message")
        return message
    }
    }
}
