package com.melrorio.translatorplus.model;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Retrofit for the online translator. The base URL ends in '/', so TxpDataInfer's relative
 * "get?" resolves to /get under it.
 */
public class RetroClient {
    private static final String BASE_URL = "http://api.mymemory.translated.net/";
    private static Retrofit retrofit;

    public static Retrofit getClient() {
        if (retrofit == null) {
            retrofit = new Retrofit.Builder()
                    .baseUrl(BASE_URL)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
        }
        return retrofit;
    }
}
