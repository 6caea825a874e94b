package com.melrorio.util;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Streaming;

/**
 * Retrofit interface of the font server that DownloadService calls. Streaming hands the body over
 * unread, so the file is written as it arrives.
 */
public interface FontApi {
    @Streaming
    @GET("fonts/JNNFont.ttf")
    Call<ResponseBody> getFontFile();
}
