package com.mibevik.droid.datamodels

/**
 * A place as the places API sends it. distance (metres from the user) is set by
 * DataController.getPlaces; places sort nearest first.
 */
class GooglePlace : Comparable<GooglePlace> {
    var id: String = ""
    var name: String = ""
    var title: String = ""
    var vicinity: String = ""
    var icon: String = ""
    var lat: Double = 0.0
    var lng: Double = 0.0
    var distance: Float = 0f

    override fun compareTo(other: GooglePlace): Int = distance.compareTo(other.distance)
}
