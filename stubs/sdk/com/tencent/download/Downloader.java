// Replacement of the Tencent downloader: an HTTP GET on its own thread into the app's files
// (files/<name>/<file name of the URL>), reporting progress (a fraction of 1) and the saved path.
package com.tencent.download;

import android.content.Context;
import com.tencent.download.core.DownloadResult;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class Downloader {
    public interface DownloadListener {
        void onDownloadSucceed(String key, DownloadResult result);

        void onDownloadFailed(String key, DownloadResult result);

        void onDownloadProgress(String key, long downloaded, float fraction);

        void onDownloadCanceled(String key);
    }

    private final File dir;

    public Downloader(Context context, String name, String appId) {
        dir = new File(context.getFilesDir(), name);
    }

    public void download(final String url, final DownloadListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                File file = new File(dir, fileName(url));
                try {
                    dir.mkdirs();
                    HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
                    if (c.getResponseCode() != 200) throw new java.io.IOException("HTTP " + c.getResponseCode());
                    long total = c.getContentLengthLong(), done = 0;
                    try (InputStream in = c.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                        byte[] buf = new byte[8192];
                        for (int n; (n = in.read(buf)) > 0; ) {
                            out.write(buf, 0, n);
                            done += n;
                            listener.onDownloadProgress(url, done, total > 0 ? (float) done / total : 0f);
                        }
                    }
                    listener.onDownloadSucceed(url, new DownloadResult(file.getAbsolutePath()));
                } catch (Exception e) {
                    file.delete();
                    listener.onDownloadFailed(url, new DownloadResult(null));
                }
            }
        }, "Downloader").start();
    }

    private static String fileName(String url) {
        String path = url.replaceAll("[?#].*$", "");
        String name = path.substring(path.lastIndexOf('/') + 1);
        return name.isEmpty() ? "download" : name;
    }
}
