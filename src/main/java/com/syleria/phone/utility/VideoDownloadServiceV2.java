/*
 * Downloads a file into the .caches folder of external storage and offers static helpers to find,
 * measure and delete what is cached there. onStart turns the name and URL extras into a file name
 * with the URL's extension and starts a worker thread that streams the response to disk, while a
 * Handler on the starting thread polls the shared byte counters each second and dispatches the
 * percentage through App. A failed download deletes its partial file, stops polling and dispatches
 * a separate message. The static helpers match cached files by name prefix, so callers can use the
 * base name without the extension.
 */
package com.syleria.phone.utility;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.syleria.phone.core.App;
import com.syleria.phone.storage.Storage;
import com.syleria.phone.storage.StorageFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * 文件下载服务 <br/>
 */
public class VideoDownloadServiceV2 extends Service {

    /**
     * 下载线程
     */
    private class VideoDownloadTask extends Thread {
        /**
         * 本地路径
         */
        private String localPath;

        /**
         * 文件名称
         */
        private String fileName;

        /**
         * 下载路径
         */
        private String downloadUrl;

        /**
         * Runs on the thread calling onStart, so the Handler is bound to that thread's Looper
         * rather than the worker's, which has none; an earlier poll is removed so only one
         * reports.
         */
        public VideoDownloadTask(String downloadUrl, String fileName) {
            this.downloadUrl = downloadUrl;
            this.fileName = fileName;

            // 再次启动时从零开始计数，旧的进度回调不再运行
            downloadedBytes = 0;
            totalBytes = 0;
            if (handler != null) {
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
                // new URI rejects a malformed address with URISyntaxException, which lands in the
                // catch like any other failure.
                HttpGet httpGet = new HttpGet(new URI(downloadUrl));
                HttpResponse httpResponse = httpClient.execute(httpGet);
                // 服务器的错误页不当作文件保存
                if (httpResponse.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
                    throw new IOException("Download failed: " + httpResponse.getStatusLine());
                }
                HttpEntity httpEntity = httpResponse.getEntity();
                // Set before reading so the poll has a total; until then, or while it is zero, the
                // poll reports 0.
                totalBytes = httpEntity.getContentLength();
                inputStream = httpEntity.getContent();
                if (inputStream != null) {
                    Storage storage = StorageFactory.create(App.getAppContext(), StorageFactory.EXTERNAL);

                    // 写入的路径
                    localPath = new StringBuilder(".caches").append(File.separator)
                            .append(fileName).toString();
                    // 创建子目录
                    storage.createSubDirectory(".caches");
                    File file = storage.getFile(localPath);
                    File cacheDir = storage.getFile(".caches");
                    // Resolves both paths and requires the file to sit inside .caches; the
                    // appended separator keeps a sibling such as .cachesX from passing, and a name
                    // like ../x that leaves the folder is rejected before any file is opened.
                    if (!file.getCanonicalPath().startsWith(cacheDir.getCanonicalPath() + File.separator)) {
                        throw new IOException("File name outside cache directory: " + fileName);
                    }
                    fileOutputStream = new FileOutputStream(file);
                    byte[] buffer = new byte[bufferSize];
                    int len;
                    while ((len = inputStream.read(buffer)) != -1) {
                        // 写入本地文件
                        fileOutputStream.write(buffer, 0, len);
                        // Grows by each chunk of at most 8192 bytes; the poll reads it from the
                        // Handler's thread.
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
                    // fileOutputStream is only non-null after localPath was set, so the path here
                    // is always the one that was opened.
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
            // Example: 6,000,000 of 24,000,000 bytes gives 0.25 × 100 = 25; the float cast keeps
            // integer division from giving 0 until the last byte.
            int progress = (totalBytes == 0 ? 0 : (int) (((float) downloadedBytes / totalBytes) * 100));
            if (progress > 100) {
                progress = 100;
            }
            // Rescheduling stops once 100 is reached, so that report is the last one.
            if (progress < 100) {
                handler.postDelayed(progressRunnable, progressInterval);
            }
            Bundle bundle = new Bundle();
            bundle.putInt("NotifyBundle_DownloadFinished_PROGRESS", progress);

            // 发送消息
            App.dispatchMessage(2, bundle);
        }
    };

    /**
     * 查找指定的缓存文件
     *
     * @param filename 文件名
     * @return 扫描到的文件路径
     */
    public static String findCachedFile(String filename) {
        // An empty string means no folder, an empty folder, no match or an error.
        String file = "";
        File cachedFile = StorageFactory.create(App.getAppContext(), StorageFactory.EXTERNAL).getFile(".caches");
        // 判断是否存在该目录
        if (!cachedFile.exists()) {
            return file;
        }

        // 遍历下面的文件
        try {
            File[] files = cachedFile.listFiles();
            if (files == null || files.length <= 0) {
                return file;
            }
            for (File currFile : files) {
                // Prefix match, so intro finds intro.mp4; the first match in listFiles order wins,
                // and that order is not defined.
                if (currFile.getName().startsWith(filename)) {
                    file = currFile.getPath();
                    break;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return file;
    }

    /**
     * 清空缓存
     *
     * @return 是否成功
     */
    public static boolean clearCache() {
        // Returns false when the folder is absent or empty, otherwise true only if every entry was
        // deleted.
        boolean success = false;
        File cachedFile = StorageFactory.create(App.getAppContext(), StorageFactory.EXTERNAL).getFile(".caches");
        // 判断是否存在该目录
        if (!cachedFile.exists()) {
            return false;
        }

        // 遍历下面的文件
        try {
            File[] files = cachedFile.listFiles();
            if (files == null || files.length <= 0) {
                return false;
            }
            success = true;
            for (File currFile : files) {
                // delete is written first so every file is still attempted after a failure; with
                // success first, && would short-circuit on false.
                success = currFile.delete() && success;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return success;
    }

    /**
     * 读取缓存
     *
     * @return 读取的内容
     */
    public static String readCache() {
        File cachedFile = StorageFactory.create(App.getAppContext(), StorageFactory.EXTERNAL).getFile(".caches");
        // 判断是否存在该目录
        String content = "";
        if (!cachedFile.exists()) {
            return content;
        }
        // Returns whatever AppUtils.showToast returns for the formatted size of the folder; an
        // absent folder gives an empty string without a toast.
        return AppUtils.showToast(AppUtils.formatFolderSize(cachedFile));
    }

    /**
     * 删除指定的文件
     *
     * @param filename 文件名
     * @return 是否成功
     */
    public static boolean deleteCacheFile(String filename) {
        boolean success = false;
        File cachedFile = StorageFactory.create(App.getAppContext(), StorageFactory.EXTERNAL).getFile(".caches");
        // 判断是否存在该目录
        if (!cachedFile.exists()) {
            return success;
        }

        // 遍历下面的文件
        try {
            File[] files = cachedFile.listFiles();
            if (files == null || files.length <= 0) {
                return success;
            }
            for (File currFile : files) {
                // Only the first entry whose name starts with filename is deleted, and its delete
                // result is returned; no match gives false.
                if (currFile.getName().startsWith(filename)) {
                    return currFile.delete();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return success;
    }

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
        String downloadUrl = intent.getStringExtra("VideoDownloadServiceV2.SERVICE_EXTRA_DOWNLOAD_URL");
        String tempFileName = intent.getStringExtra("VideoDownloadServiceV2.SERVICE_EXTRA_DOWNLOAD_NAME");
        String fileName = tempFileName;
        // 获取后缀名
        if (!TextUtils.isEmpty(tempFileName)) {
            // 获取后缀名
            String extension = MimeTypeMap.getFileExtensionFromUrl(downloadUrl);
            // Example: name intro and a URL ending in clip.mp4 give intro.mp4; a URL without an
            // extension gives intro., and an empty name extra is passed on unchanged.
            fileName = new StringBuilder(tempFileName).append(".").append(extension).toString();
        }
        VideoDownloadTask downloadTask = new VideoDownloadTask(downloadUrl, fileName);
        downloadTask.start();
        super.onStart(intent, startId);
    }
}
