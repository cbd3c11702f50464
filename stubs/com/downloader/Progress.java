package com.downloader;

// Stand-in for the downloader library, which isn't served: bytes received so far and in all.
public class Progress {
    public long currentBytes, totalBytes;

    Progress(long currentBytes, long totalBytes) {
        this.currentBytes = currentBytes;
        this.totalBytes = totalBytes;
    }
}
