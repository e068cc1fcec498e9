/*
 * Wraps the Retrofit API in one shared object that adds the stored access token to each request,
 * so callers pass only their own arguments. Login and token refresh save the returned token and
 * user id into Persistance, and later calls read them from there. Messages come back sorted by
 * time, and places come back with a distance set and filtered by it.
 */
package com.mibevik.droid.controller

import android.location.Location
import com.mibevik.droid.activity.CheckInActivity
import com.mibevik.droid.datamodels.GooglePlace
import com.mibevik.droid.datamodels.Picture
import com.mibevik.droid.datamodels.User
import com.mibevik.droid.utils.Constants
import okhttp3.MultipartBody
import org.joda.time.format.ISODateTimeFormat
import rx.Observable

object DataController {

    /**
     * Built on first access, so the Retrofit instance is created only when the first request is
     * made.
     */
    private val api: IMibevikApi by lazy {
        retrofit("https://app.example/api/").create(IMibevikApi::class.java)
    }

    /**
     * Read from Persistance on every access, so calls made after login or refreshToken send the
     * newly stored token.
     */
    val accessToken: String
            get() = Persistance.accessToken

    /**
     * The device id sent is Persistance.gcm. The token is stored before the user id. A null token
     * or null data makes the !! throw, and the Observable then emits that error instead of the
     * response.
     */
    fun login(facebookToken: String): Observable<BaseApiResponse<User>> {

        return api.login(facebookToken, Persistance.gcm, "android")
                .doOnNext { Persistance.accessToken = it.token!! }
                .doOnNext { response -> Persistance.userId = response.data!!.id }
    }

    /**
     * Stores the token and user id the same way as login, but authenticates with the current token
     * instead of a Facebook token.
     */
    fun refreshToken(): Observable<BaseApiResponse<User>> {
        return api.refreshToken(Persistance.gcm, "android", Persistance.accessToken)
                .doOnNext { Persistance.accessToken = it.token!! }
                .doOnNext { response -> Persistance.userId = response.data!!.id }
    }

    fun updateUserProfile(user: User): Observable<BaseApiResponse<User>> {
        return api.updateUserProfile(user, Persistance.accessToken)
    }

    fun uploadPicture(file: MultipartBody.Part, isProfile: Boolean): Observable<BaseApiResponse<Picture>> {
        return api.uploadPicture(file, isProfile, Persistance.accessToken)
    }

    fun deletePicture(pictureId: String): Observable<Void> {
        return api.deletePicture(pictureId, Persistance.accessToken)
    }

    fun checkin(locationId: String): Observable<BaseApiResponse<CheckinData>> {
        return api.checkin(locationId, accessToken)
    }

    fun checkout(): Observable<BaseApiResponse<String>> {
        return api.checkout(accessToken)
    }

    fun wink(userId: String): Observable<BaseApiResponse<WinkData>> {
        return api.wink(userId, accessToken)
    }

    fun winkOut(userId: String): Observable<BaseApiResponse<Boolean>> {
        return api.winkOut(userId, accessToken)
    }

    fun getUser(userId: String): Observable<BaseApiResponse<User>> {
        return api.getUser(userId, accessToken)
    }

    fun getMatches(): Observable<BaseApiResponse<MatchesData>> {
        return api.getMatches(accessToken)
    }

    /**
     * Sorts by parsed ISO timestamp in ascending order, so the oldest message comes first. Null
     * data gives a null list, and an unparsable timestamp throws from parseDateTime.
     */
    fun getMessages(userId: String): Observable<List<Message>?> {
        return api.getMessages(userId, accessToken)
                .map { it.data?.sortedBy { ISODateTimeFormat.dateTime().parseDateTime(it.timestamp) } }
    }

    fun postMessage(userId: String, message: String): Observable<BaseApiResponse<Message>> {
        return api.postMessage(userId, message, accessToken)
    }

    /**
     * Sets each place's distance in metres from CheckInActivity.currentLoc before filtering, and
     * keeps places no farther than Constants.DISTANCE_FILTER. For example, a place 250 m away is
     * kept only if that limit is at least 250. Null data throws at the !!.
     */
    fun getPlaces(lat: Double, lng: Double): Observable<List<GooglePlace>> {


        return api.getPlaces(lat, lng, accessToken)
                .map { it.data!! }
                .doOnNext {
                    it.forEach { place ->
                        val placeLocation = Location("")
                        placeLocation.latitude = place.lat
                        placeLocation.longitude = place.lng
                        place.distance = CheckInActivity.currentLoc.distanceTo(placeLocation)
                    }
                }
                .map { it.filter { it.distance <= Constants.DISTANCE_FILTER } }
    }

    fun getPlace(id: String): Observable<BaseApiResponse<GooglePlace>> {
        return api.getPlace(id, accessToken)
    }

    fun setProfilePicture(id: String): Observable<BaseApiResponse<Unit>> {
        return api.setProfilePicture(id, accessToken)
    }

}
