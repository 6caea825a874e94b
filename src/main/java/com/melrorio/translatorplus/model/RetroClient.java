package com.melrorio.translatorplus.model;

import android.os.Handler;
import android.os.Looper;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Retrofit for the online translator. The base URL ends in '/', so TxpDataInfer's relative
 * "get?" resolves to /get under it. Callbacks run on the main thread, because they update views.
 */
public class RetroClient {
    private static final String BASE_URL = "http://api.mymemory.translated.net/";
    private static Retrofit retrofit;

    public static synchronized Retrofit getClient() {
        if (retrofit == null) {
            retrofit = new Retrofit.Builder()
                    .baseUrl(BASE_URL)
                    .addConverterFactory(GsonConverterFactory.create())
                    .callbackExecutor(command -> new Handler(Looper.getMainLooper()).post(command))
                    .build();
        }
        return retrofit;
    }
}
