package com.downloader;

// Stand-in for the downloader library, which isn't served.
public interface OnProgressListener {
    void onProgress(Progress progress);
}
