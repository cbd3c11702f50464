package com.downloader;

// Stand-in for the downloader library, which isn't served.
public interface OnDownloadListener {
    void onDownloadComplete();

    void onError(Error error);
}
