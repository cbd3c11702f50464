/*
 * Holds the single Retrofit client for the catalog API, built on first use. It converts JSON with
 * Gson and posts callbacks to the main looper, so response handlers can touch views directly.
 */
package com.example.more.api;

import android.os.Handler;
import android.os.Looper;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ApiClint {
    private static Retrofit retrofit;

    public static Retrofit getClient() {
        // The client is built only while this is null, so api.url is read once; a later change
        // needs the field cleared first.
        if (retrofit == null) {
            retrofit = new Retrofit.Builder()
                    // the catalog server's address is a setting: the system property api.url
                    .baseUrl(System.getProperty("api.url", "http://localhost:8080/"))
                    .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
        }
        return retrofit;
    }
}
