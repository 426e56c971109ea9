package com.peltator.alertapp;

import android.app.Application;
import android.content.Context;

import com.peltator.alertapp.db.model.DatabaseFile;
import com.peltator.alertapp.preference.UserPreference;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Application that holds the shared preference store, the two Retrofit clients (the app's backend
 * and Google's web services, whose base URLs are string resources) and the state that screens and
 * receivers hand on to each other.
 */
public class App extends Application {

    public static UserPreference preference;
    public static Retrofit retrofit;
    public static Retrofit GoogleRetrofit;
    public static Context instance;

    /**
     * Power-button presses counted by PowerButtonEventListener, and the time the sequence began.
     */
    public static int POWER_BUTTON_CLICKS = 0;
    public static long POWER_BUTTON_CLICKED_TIME = 0;

    /**
     * The private-folder file that the list hands on to ImageViewerActivity.
     */
    public static DatabaseFile selectedFile;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        preference = new UserPreference(this);
        retrofit = new Retrofit.Builder()
                .baseUrl(getString(R.string.base_url))
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        GoogleRetrofit = new Retrofit.Builder()
                .baseUrl(getString(R.string.google_base_url))
                .addConverterFactory(GsonConverterFactory.create())
                .build();
    }
}
