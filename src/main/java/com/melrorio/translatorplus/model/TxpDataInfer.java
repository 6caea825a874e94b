/*
 * Retrofit endpoint that sends text as the q and langPair as the langpair query parameters.
 */
package com.melrorio.translatorplus.model;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface TxpDataInfer {

    @GET("get?")
    Call<TxpResponse> getJsonData(@Query("q") String text, @Query("langpair") String langPair);
}
