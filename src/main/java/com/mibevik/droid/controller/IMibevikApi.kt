/*
 * Declares the backend's HTTP endpoints, and Retrofit builds the implementation that
 * DataController uses. Every call except login sends the access token unchanged as the
 * Authorization header. Each call returns an RxJava Observable, and the request runs when that
 * Observable is subscribed.
 */
package com.mibevik.droid.controller

import com.mibevik.droid.datamodels.GooglePlace
import com.mibevik.droid.datamodels.Picture
import com.mibevik.droid.datamodels.User
import okhttp3.MultipartBody
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.Query
import rx.Observable

interface IMibevikApi {

    /**
     * Sends deviceId and deviceType as url-encoded form fields along with the current token in the
     * header.
     */
    @FormUrlEncoded
    @POST("auth/refreshToken")
    fun refreshToken(@Field("deviceId") deviceId: String,
                     @Field("deviceType") deviceType: String,
                     @Header("Authorization") accessToken: String): Observable<BaseApiResponse<User>>

    @POST("me/setProfilePicture/{id}")
    fun setProfilePicture(@Path("id") id: String,
                          @Header("Authorization") accessToken: String): Observable<BaseApiResponse<Unit>>

    /**
     * The only endpoint with no Authorization header; its response supplies the token that
     * DataController stores. The Facebook token goes in the form field named facebook-token.
     */
    @FormUrlEncoded
    @POST("auth/login")
    fun login(@Field("facebook-token") facebookToken: String,
              @Field("deviceId") deviceId: String,
              @Field("deviceType") deviceType: String): Observable<BaseApiResponse<User>>

    /**
     * The configured converter serializes the User object as the request body.
     */
    @PUT("me")
    fun updateUserProfile(@Body user: User,
                          @Header("Authorization") accessToken: String): Observable<BaseApiResponse<User>>

    /**
     * Multipart request: the file part carries its own name and headers, while isProfile is sent
     * as a separate part named isProfile.
     */
    @POST("me/pictures")
    @Multipart
    fun uploadPicture(@Part file: MultipartBody.Part,
                      @Part("isProfile") isProfile: Boolean,
                      @Header("Authorization") accessToken: String): Observable<BaseApiResponse<Picture>>

    /**
     * The response type is Void, so any body the server returns is not parsed.
     */
    @DELETE("me/pictures/{id}")

    fun deletePicture(@Path("id") pictureId: String,
                      @Header("Authorization") accessToken: String): Observable<Void>

    @POST("location/{location_id}/checkins/")
    fun checkin(@Path("location_id") locationId: String,
                @Header("Authorization") accessToken: String): Observable<BaseApiResponse<CheckinData>>

    /**
     * Takes no location id; only the token is sent.
     */
    @DELETE("location/checkins/")
    fun checkout(@Header("Authorization") accessToken: String): Observable<BaseApiResponse<String>>

    /**
     * wink and winkOut use the same path and differ only by method, POST versus DELETE.
     * getMessages and postMessage share a path in the same way, using GET and POST.
     */
    @POST("users/{user_id}/wink")
    fun wink(@Path("user_id") userId: String,
             @Header("Authorization") accessToken: String): Observable<BaseApiResponse<WinkData>>

    @DELETE("users/{user_id}/wink")
    fun winkOut(@Path("user_id") userId: String,
                @Header("Authorization") accessToken: String): Observable<BaseApiResponse<Boolean>>

    @GET("users/{user_id}")
    fun getUser(@Path("user_id") userId: String,
                @Header("Authorization") accessToken: String): Observable<BaseApiResponse<User>>

    @GET("me/matches")
    fun getMatches(@Header("Authorization") accessToken: String): Observable<BaseApiResponse<MatchesData>>

    @GET("chat/{user_id}")
    fun getMessages(@Path("user_id") userId: String,
                    @Header("Authorization") accessToken: String): Observable<BaseApiResponse<List<Message>>>

    @FormUrlEncoded
    @POST("chat/{user_id}")
    fun postMessage(@Path("user_id") userId: String,
                    @Field("message") message: String,
                    @Header("Authorization") accessToken: String): Observable<BaseApiResponse<Message>>

    /**
     * The longitude is sent under the query key long; lat 1.5 and lng 2.5 become lat=1.5&long=2.5.
     */
    @GET("places")
    fun getPlaces(@Query("lat") lat: Double,
             @Query("long") lng: Double,
              @Header("Authorization") accessToken: String): Observable<BaseApiResponse<List<GooglePlace>>>

    @GET("places/{id}")
    fun getPlace(@Path("id") id: String,
                 @Header("Authorization") accessToken: String): Observable<BaseApiResponse<GooglePlace>>
}
