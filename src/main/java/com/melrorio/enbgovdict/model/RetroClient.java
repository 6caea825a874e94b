package com.melrorio.enbgovdict.model;

import android.os.Handler;
import android.os.Looper;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * One Retrofit instance for the English to Urdu dictionary server, built on first use. Replies
 * are read into DataList through the Gson converter; callbacks run on the main thread.
 */
public class RetroClient {

    private static final String BASE_URL = "http://www.nlpd.gov.pk/";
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
