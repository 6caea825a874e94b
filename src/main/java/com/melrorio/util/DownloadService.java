/*
 * Background service that downloads the JNNFont.ttf font on each start request and writes it into
 * the app's data directory, where AppUtils.loadUrduFont looks for it. IntentService runs
 * onHandleIntent on a worker thread, which lets downloadFont use the blocking call.execute(). Any
 * failure, network or disk, is only logged. A file left partly written is later rejected by
 * loadUrduFont's size check.
 */
package com.melrorio.util;

import android.app.IntentService;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import okhttp3.ResponseBody;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;

import retrofit2.Call;
import retrofit2.Retrofit;

public class DownloadService extends IntentService {

    public DownloadService() {
        super("Download Service");
    }

    /**
     * Streams the body in 4 KB chunks and overwrites any existing file of the same name.
     */
    private void saveFontFile(ResponseBody response)throws IOException{
        byte[] buffer = new byte[1024 * 4];
        InputStream is= new BufferedInputStream(response.byteStream(), 8192);
        String strPath = getApplicationInfo().dataDir+"/";
        File dataDir = new File(strPath);
        boolean check=dataDir.exists();
        if (!check){
            check = dataDir.mkdirs();
        }
        if(check) {
            File dataFile = new File(strPath, "JNNFont.ttf");
            OutputStream os;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                os = Files.newOutputStream(dataFile.toPath());
            }else {
                os = new FileOutputStream(dataFile);
            }
            int read;
            try {
                while ((read = is.read(buffer)) != -1) {
                    os.write(buffer,0,read);
                }
                os.flush();
            } finally {
                os.close();
                is.close();
            }
        }
    }

    private void downloadFont()throws IOException {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("https://fonts.example/")
                .build();
        FontApi service = retrofit.create(FontApi.class);
        Call<ResponseBody> call = service.getFontFile();
        // body() is null for a non-successful HTTP status, and then nothing is written.
        ResponseBody response = call.execute().body();
        if(response!=null) {
            // try-with-resources closes the response body even when writing throws.
            try (ResponseBody result = response) {
                saveFontFile(result);
            }
        }
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            downloadFont();
        }catch (Exception e){
            Log.e(">>>>", e.toString());
        }
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
    }
}
