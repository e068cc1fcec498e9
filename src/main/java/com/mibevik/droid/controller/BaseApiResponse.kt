/*
 * Gson-mapped response envelope; the payload may arrive under data, result or results, and any of
 * them fills data.
 */
package com.mibevik.droid.controller

import com.google.gson.annotations.SerializedName

open class BaseApiResponse<T> {

    @SerializedName(value = "data", alternate = ["result", "results"])
    val data: T? = null
    val code: String? = null
    val token: String? = null
    val messages: List<String>? = null

}
