package com.downloader;

// Stand-in for the downloader library, which isn't served: a failed download.
public class Error {
}
