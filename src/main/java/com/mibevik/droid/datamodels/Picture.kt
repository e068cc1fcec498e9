/*
 * Image record whose id is read from the JSON key "_id" by Gson, and whose isProfile is its only
 * mutable field.
 */
package com.mibevik.droid.datamodels

import com.google.gson.annotations.SerializedName

data class Picture (
        
        @SerializedName("_id")
        val id:String,
        val url:String,
        
        var isProfile:Boolean
)
