/*
 * Fixed latitude and longitude values, exposed as static getters for Java callers.
 */
package com.mibevik.droid

object Mocker {

    @JvmStatic
    val latitude = 45.523985
    @JvmStatic
    val longitude = -73.582932

}
