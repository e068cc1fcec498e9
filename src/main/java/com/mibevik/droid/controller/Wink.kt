/*
 * Holds one wink's ids, timestamp and location id, as read-only nullable strings that start empty.
 */
package com.mibevik.droid.controller

class Wink {
    val _id: String? = ""
    val winkedBy: String? = ""
    val winkedWho: String? = ""
    val timestamp: String? = ""
    val locationId: String? = ""

}
