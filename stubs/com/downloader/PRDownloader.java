package com.downloader;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

// Stand-in for the downloader library, which isn't served: download(url, dirPath, fileName).build() is the request;
// start() fetches it over HTTP with OkHttp on a background thread into dirPath/fileName and reports each
// progress step and the end on the main looper.
public class PRDownloader {
    private final String url;
    private final File file;
    private OnProgressListener progressListener;

    private PRDownloader(String url, File file) {
        this.url = url;
        this.file = file;
    }

    public static PRDownloader download(String url, String dirPath, String fileName) {
        return new PRDownloader(url, new File(dirPath, fileName));
    }

    /**
     * Returns this same object here; in the library, download() gives a DownloadRequestBuilder and
     * build() gives a separate DownloadRequest.
     */
    public PRDownloader build() {
        return this;
    }

    public PRDownloader setOnProgressListener(OnProgressListener listener) {
        progressListener = listener;
        return this;
    }

    /**
     * Returns nothing here, while the library's start returns the download's int id.
     */
    public void start(OnDownloadListener listener) {
        Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            try (Response response = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute()) {
                if (!response.isSuccessful()) throw new java.io.IOException("HTTP " + response.code());
                long total = response.body().contentLength();
                long done = 0;
                byte[] buffer = new byte[64 * 1024];
                try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(file)) {
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        out.write(buffer, 0, n);
                        Progress progress = new Progress(done += n, total);
                        if (progressListener != null) main.post(() -> progressListener.onProgress(progress));
                    }
                }
                main.post(listener::onDownloadComplete);
            } catch (Exception e) {
                file.delete();
                main.post(() -> listener.onError(new Error()));
            }
        }).start();
    }
}
