package com.melrorio.urdulgovdict.model;

import android.os.Handler;
import android.os.Looper;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the search service of the Urdu Dictionary Board. The replies are generic JSON (arrays of
 * string rows, or ["Nothing found!"]), read through the Gson converter. Callbacks run on the main
 * thread, because they update views.
 */
public class RetroClient {

    private static final String BASE_URL = "http://www.udb.gov.pk/";

    private static Retrofit getRetrofitInstance() {
        Handler mainHandler = new Handler(Looper.getMainLooper());
        return new Retrofit.Builder()
                .baseUrl(BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .callbackExecutor(mainHandler::post)
                .build();
    }

    public static ApiService getApiService() {
        return getRetrofitInstance().create(ApiService.class);
    }
}
