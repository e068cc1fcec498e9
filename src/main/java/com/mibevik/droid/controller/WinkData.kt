/*
 * Pairs a wink, which starts null and only this class can set, with a match flag that defaults to
 * false.
 */
package com.mibevik.droid.controller

class WinkData {

    var wink: Wink? = null
        private set
    val isMatched: Boolean? = false

}
