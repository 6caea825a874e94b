/*
 * Retrofit GET that sends the word as the "search" query parameter and parses the reply into
 * DataList.
 */
package com.melrorio.enbgovdict.model;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface ApiService {
    @GET("/apis/qapi/api/dictionary/read.php")
    Call<DataList> getWordList(@Query("search") String searchWord);
}
