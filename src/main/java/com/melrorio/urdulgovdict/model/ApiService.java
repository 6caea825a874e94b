/*
 * Retrofit endpoint sending four query strings in one GET; the body arrives as Object, so callers
 * must inspect it.
 */
package com.melrorio.urdulgovdict.model;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface ApiService {
    @GET("/dev/result_json.php")
    Call<Object> getWordList(@Query("search1") String search1, @Query("search") String search, @Query("posi") String posi, @Query("pn") String pn);
}
