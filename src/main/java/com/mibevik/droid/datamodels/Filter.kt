/*
 * Mutable search filter: both gender flags start false, and both age bounds start at 0.
 */
package com.mibevik.droid.datamodels

class Filter {
    
    var _id: String = ""
    var interestedInMen: Boolean = false
    var interestedInWomen: Boolean = false
    var ageMin: Int = 0
    var ageMax: Int = 0
    
    
}
