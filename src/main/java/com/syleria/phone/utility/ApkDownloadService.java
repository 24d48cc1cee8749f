/*
 * Downloads a single APK in the background: each start command spawns a worker thread that streams
 * the URL from the intent extra into a fixed file under ar_videos in external storage. A Handler
 * created on the caller's thread runs progressRunnable once a second, turning the shared
 * downloadedBytes and totalBytes counters into a percentage that is dispatched through App. On
 * failure the partial file is deleted, polling stops and a separate message is dispatched;
 * onDestroy shuts down the HTTP client and removes pending polls.
 */
package com.syleria.phone.utility;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;

import com.syleria.phone.core.App;
import com.syleria.phone.storage.Storage;
import com.syleria.phone.storage.StorageFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * 文件下载服务 <br/>
 * <br/>
 */
public class ApkDownloadService extends Service {

    /**
     * 下载线程
     */
    private class ApkDownloadTask extends Thread {
        /**
         * 本地路径
         */
        private String localPath;

        /**
         * 下载路径
         */
        private String downloadUrl;

        /**
         * Runs on the thread that calls onStart, not on the worker, so the Handler below is bound
         * to that thread's Looper; a Handler created inside run would throw because a plain Thread
         * has no Looper.
         */
        public ApkDownloadTask(String downloadUrl) {
            this.downloadUrl = downloadUrl;

            // 再次启动时从零开始计数，旧的进度回调不再运行
            downloadedBytes = 0;
            totalBytes = 0;
            if (handler != null) {
                // Removing the earlier poll first keeps two copies of progressRunnable from
                // reporting at once.
                handler.removeCallbacks(progressRunnable);
            }
            handler = new Handler();
            handler.post(progressRunnable);
        }

        @Override
        public void run() {
            InputStream inputStream = null;
            FileOutputStream fileOutputStream = null;
            try {
                httpClient = new DefaultHttpClient();
                HttpGet httpGet = new HttpGet(downloadUrl);
                HttpResponse httpResponse = httpClient.execute(httpGet);
                // 服务器的错误页不当作文件保存
                if (httpResponse.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
                    throw new IOException("Download failed: " + httpResponse.getStatusLine());
                }
                HttpEntity httpEntity = httpResponse.getEntity();
                // Stored before any bytes are read so the poll can compute a ratio; while it is
                // still zero the poll reports 0.
                totalBytes = httpEntity.getContentLength();
                inputStream = httpEntity.getContent();
                if (inputStream != null) {
                    Storage storage = StorageFactory.create(App.getAppContext(), StorageFactory.EXTERNAL);

                    // The target name is fixed, so every download overwrites the same file.
                    localPath = new StringBuilder("ar_videos").append(File.separator)
                            .append(String.format("AVANCIER_v%s.apk", "2.0.1")).toString();
                    // 创建子目录
                    storage.createSubDirectory("ar_videos");
                    File file = storage.getFile(localPath);
                    fileOutputStream = new FileOutputStream(file);
                    byte[] buffer = new byte[bufferSize];
                    int len;
                    while ((len = inputStream.read(buffer)) != -1) {
                        // 写入本地文件
                        fileOutputStream.write(buffer, 0, len);
                        // Grows by each chunk of at most bufferSize (8192) bytes; the poll reads
                        // it from the Handler's thread.
                        downloadedBytes += len;
                    }
                    inputStream.close();
                }
                if (fileOutputStream != null) {
                    fileOutputStream.flush();
                    fileOutputStream.close();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                // 下载出错：关闭并删除未写完的文件，停止进度回调
                if (fileOutputStream != null) {
                    try {
                        fileOutputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    // Only reached after the output stream was opened, which happens after
                    // localPath is set, so localPath is non-null here.
                    StorageFactory.create(App.getAppContext(), StorageFactory.EXTERNAL).getFile(localPath).delete();
                }
                handler.removeCallbacks(progressRunnable);
                App.dispatchMessage(3, null);
            }
        }
    }

    /**
     * Handler
     */
    private Handler handler;

    /**
     * HttpClient
     */
    private HttpClient httpClient;

    /**
     * 已下载的字节数
     */
    private long downloadedBytes;

    /**
     * 字节数
     */
    private final int bufferSize = 8 * 1024;

    /**
     * 进度间隔
     */
    private final long progressInterval = 1000 * 1;

    /**
     * 总字节数
     */
    private long totalBytes;

    /**
     * 下载进度回调
     */
    private Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            // Example: 3,000,000 of 12,000,000 bytes gives 0.25 × 100 = 25; the float cast avoids
            // integer division, which would yield 0 until the end.
            int progress = (totalBytes == 0 ? 0 : (int) (((float) downloadedBytes / totalBytes) * 100));
            if (progress > 100) {
                progress = 100;
            }
            // The poll reschedules itself every progressInterval (1000 ms) until it reports 100,
            // so a finished download ends polling by itself.
            if (progress < 100) {
                handler.postDelayed(progressRunnable, progressInterval);
            }
            Bundle bundle = new Bundle();
            bundle.putInt("NotifyBundle_DownloadFinished_PROGRESS", progress);

            // 发送消息
            App.dispatchMessage(2, bundle);
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (httpClient != null) {
            try {
                httpClient.getConnectionManager().shutdown();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        // 清空进度回调
        if (handler != null) {
            handler.removeCallbacks(progressRunnable);
        }
    }

    @Override
    public void onStart(Intent intent, int startId) {
        // 下载路径
        String downloadUrl = intent.getStringExtra("ApkDownloadService.SERVICE_EXTRA_DOWNLOAD_URL");
        ApkDownloadTask downloadTask = new ApkDownloadTask(downloadUrl);
        downloadTask.start();
        super.onStart(intent, startId);
    }
}
