/*
 * Declares the app's HTTP endpoints as Retrofit interfaces nested in one holder class. Each
 * interface becomes a client when passed to a Retrofit instance, and its relative paths resolve
 * against that instance's base URL. Account, GetCountries, SyncData, GetNearByPlaces and
 * ReportIssue use user/ and emergency/ paths, several of them sending an Access-token header.
 * GetNearBy targets place search, place details and distance matrix paths, with fixed query
 * parameters written into the path and the location or place passed as query arguments.
 */
package com.peltator.alertapp.apis;

import com.peltator.alertapp.apis.distance.DistanceResult;
import com.peltator.alertapp.apis.login.LoginRequest;
import com.peltator.alertapp.apis.login.LoginResultt;
import com.peltator.alertapp.apis.placedetails.PlacesDetailResult;
import com.peltator.alertapp.apis.request.ChangePasswordRequest;
import com.peltator.alertapp.apis.request.ForgotPasswordRequest;
import com.peltator.alertapp.apis.request.SignUpRequest;
import com.peltator.alertapp.apis.result.CountryResult;
import com.peltator.alertapp.apis.result.NearbyResult;
import com.peltator.alertapp.apis.result.PlacesResult;
import com.peltator.alertapp.apis.result.ReportBugResult;
import com.peltator.alertapp.apis.result.SyncResult;

import java.util.HashMap;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Part;
import retrofit2.http.Query;

public class API {


    public interface Account {

        /**
         * The Retrofit converter serializes the body object, and this header declares its type as
         * JSON.
         */
        @Headers({"Content-Type:application/json"})
        @POST("user/signup/")
        Call<APIResult> signUp(@Body SignUpRequest signUp);


        @Headers("Content-Type:application/json")
        @POST("user/login/")
        Call<LoginResultt> request(@Body LoginRequest login);


        @Headers({"Content-Type:application/json"})
        @POST("user/password/forgot/")
        Call<APIResult> forgotPassword(@Body ForgotPasswordRequest forgotPasswordRequest);

        /**
         * Besides the JSON type, every call sends the fixed User-Type header along with the
         * caller's token.
         */
        @Headers({"Content-Type:application/json", "User-Type:doctor"})
        @PUT("user/password/change/")
        Call<APIResult> changePassword(@Header("Access-token") String token, @Body ChangePasswordRequest changePassword);
    }


    public interface GetCountries {
        @GET("emergency/countries/")
        Call<CountryResult> getCountries(@Header("Access-token") String token);

    }

    public interface SyncData {
        @GET("emergency/numbers-embassy/")
        Call<SyncResult> sync(@Header("Access-token") String token, @Query("latitude") String lat, @Query("longitude") String lon, @Query("nationality") String country);

    }

    public interface GetNearByPlaces {
        @GET("emergency/get-nearby-places/")
        Call<NearbyResult> getNearby(@Query("current_location") String lat_lon, @Query("types") String types);

    }

    public interface ReportIssue {
        @Multipart
        @POST("emergency/report-issue/")
        Call<ReportBugResult> reportWithImage(@Header("Access-token") String token, @Part("email") RequestBody email, @Part("title") RequestBody title, @Part("issue") RequestBody message, @Part("device_id") RequestBody device_id, @Part MultipartBody.Part file);

        /**
         * Uses the same path as reportWithImage but is form-encoded; each map entry becomes one
         * form field, for reports sent without a file.
         */
        @FormUrlEncoded
        @POST("emergency/report-issue/")
        Call<ReportBugResult> report(@Header("Access-token") String token, @FieldMap HashMap<String, String> params);
    }


    public interface GetNearBy {

        /**
         * Retrofit appends the location query to the query string already written in the path, so
         * these methods differ only in their fixed category filter.
         */
        @GET("place/nearbysearch/json?key=YOUR_GOOGLE_API_KEY&rankby=distance&types=hospital")
        Call<PlacesResult> getNearByHospitals(@Query("location") String lat_lon);

        @GET("place/nearbysearch/json?key=YOUR_GOOGLE_API_KEY&rankby=distance&types=gas_station")
        Call<PlacesResult> getNearByPetrolStations(@Query("location") String lat_lon);

        @GET("place/nearbysearch/json?key=YOUR_GOOGLE_API_KEY&rankby=distance&types=pharmacy")
        Call<PlacesResult> getNearByPharmacy(@Query("location") String lat_lon);

        @GET("place/nearbysearch/json?key=YOUR_GOOGLE_API_KEY&rankby=distance&types=police")
        Call<PlacesResult> getNearByPoliceStations(@Query("location") String lat_lon);

        /**
         * Uses keyword rather than types, so places are matched by text instead of by place type.
         */
        @GET("place/nearbysearch/json?key=YOUR_GOOGLE_API_KEY&rankby=distance&keyword=toilet")
        Call<PlacesResult> getNearByToilets(@Query("location") String lat_lon);


        @GET("place/details/json?key=YOUR_GOOGLE_API_KEY")
        Call<PlacesDetailResult> getPlaceDetails(@Query("placeid") String id);


        /**
         * units=metric asks for metric distance texts; origins and destinations are each passed as
         * a single string.
         */
        @GET("distancematrix/json?key=YOUR_GOOGLE_API_KEY&units=metric")
        Call<DistanceResult> getDistances(@Query("origins") String distanceBetweenStart, @Query("destinations") String distanceBetweenDestination);

    }

}
