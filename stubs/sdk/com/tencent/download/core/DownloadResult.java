// Replacement of the Tencent downloader: a finished or failed download (its saved path, or null).
package com.tencent.download.core;

public class DownloadResult {
    private final String path;

    public DownloadResult(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }
}
