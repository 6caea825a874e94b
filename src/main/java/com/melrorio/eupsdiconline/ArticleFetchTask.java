package com.melrorio.eupsdiconline;

import android.os.Handler;
import android.os.Looper;

import java.net.URLEncoder;
import java.util.concurrent.ExecutorService;

class ArticleFetchTask implements Runnable {
    final UrEnPsMain owner;
    final String title;
    final ExecutorService executor;
    String articleText;

    ArticleFetchTask(UrEnPsMain activity, String title, ExecutorService executor) {
        this.owner = activity;
        this.title = title;
        this.executor = executor;
        this.articleText = "";
    }

    @Override
    public void run() {
        try {

            // A null here, or any exception, marks failure, and the display step then shows "No
            // Results".
            articleText = owner.downloadText(title);

            // Example: "#REDIRECT [[Foo Bar]] more" sets currentWord to "Foo Bar" and fetches
            // articleBaseUrl + "Foo%20Bar&action=raw". Text after the link is dropped, and only the
            // URL copy is trimmed and percent-encoded as UTF-8.
            if (articleText != null && articleText.contains("#REDIRECT [[")) {
                owner.currentWord = articleText.substring(articleText.indexOf("#REDIRECT [[") + "#REDIRECT [[".length());
                owner.currentWord = owner.currentWord.split("\\]\\]")[0];
                String url = owner.articleBaseUrl + URLEncoder.encode(owner.currentWord.trim(), "UTF-8").replace("+", "%20") + "&action=raw";
                articleText = owner.downloadText(url);
            }

        } catch (Exception e) {
            articleText = null;
        }

        new Handler(Looper.getMainLooper()).post(new ArticleDisplayUpdater(this));
    }
}
