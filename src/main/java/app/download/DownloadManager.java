/*
 * Downloads a URL in the background into a temp file under a destination directory, named "temp_"
 * plus the lowercase MD5 of the URL. When the URL path contains the first ten characters of the
 * downloaded file's MD5, the task also copies the file into the cache directory. download runs on
 * the caller's thread: it prepares the directory and a fresh temp file, then hands a DownloadTask
 * to a shared thread pool. The task streams the HTTP body into the temp file, makes the optional
 * cache copy, and then deletes the temp file. The single instance is built when the class loads.
 */
package app.download;

import com.dorrezo.reader.utils.FileUtils;
import com.dorrezo.reader.utils.HashUtils;
import com.dorrezo.reader.utils.PathConfig;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class DownloadManager {

    private final static int cpuCount = Runtime.getRuntime().availableProcessors();

    /**
     * One more than the processor count, e.g. 4 processors give 5 core threads.
     */
    private final static int poolSize = cpuCount + 1;

    ThreadPoolExecutor executor;

    private DownloadManager() {
        downloading.clear();
        // With an unbounded LinkedBlockingQueue, tasks beyond the core threads wait in the queue
        // instead of starting new threads, so the Integer.MAX_VALUE maximum is not reached.
        executor = new ThreadPoolExecutor(
                poolSize,
                Integer.MAX_VALUE,
                10L,
                TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>());
        // Idle core threads end after 10 seconds, so the pool holds no threads while nothing is
        // downloading.
        executor.allowCoreThreadTimeOut(true);
    }

    private static DownloadManager instance = new DownloadManager();

    public static DownloadManager getInstance() {
        return instance;
    }

    public List<String> downloading = new ArrayList<>();

    /**
     * dst is joined to the temp name without a separator, so it must end with one: "/sdcard/dl/"
     * gives "/sdcard/dl/temp_<md5>".
     */
    public void download(String strURL, String dst) {
        // A URL already present in downloading is skipped without starting a task.
        if (downloading.contains(strURL)) {
            return;
        }

        String tempFileName = "temp_" + HashUtils.getInstance().md5(strURL).toLowerCase();

        File dir = new File(dst);

        if (dir.exists() == false) {
            // mkdir creates only the last directory level, so the parent of dst must already
            // exist.
            dir.mkdir();
        }

        File temp = new File(dst + tempFileName);

        if (temp.exists()) {
            // An old temp file is removed so the task writes into an empty file.
            temp.delete();
        }

        executor.submit(new DownloadTask(strURL, temp));

    }

    public class DownloadTask implements Runnable {
        /**
         * 下载 url 到 target；若 url 路径包含 target 路径的短哈希，则另拷贝一份到缓存目录
         */
        public String url;
        public File target;

        public DownloadTask(String strURL, File target) {
            this.url = strURL;
            this.target = target;
        }

        @Override
        public void run() {
            RandomAccessFile saveFile = null;
            InputStream inputStream = null;
            HttpURLConnection httpConnection = null;
            try {
                URL url = new URL(this.url);
                httpConnection = (HttpURLConnection) url.openConnection();
                httpConnection.setAllowUserInteraction(true);

                // 15 s connect timeout; a read that stalls for 15 s fails the download.
                httpConnection.setConnectTimeout(15000);
                httpConnection.setReadTimeout(15000);
                httpConnection.setRequestMethod("GET");

                int bufferSize = 1024 * 20;
                byte[] buffer = new byte[bufferSize];
                int readLen = 0;
                int code = httpConnection.getResponseCode();
                // Both 200 and 206 are accepted; any other status ends the task without writing
                // anything.
                if (code == HttpURLConnection.HTTP_OK || code == 206) {
                    inputStream = httpConnection.getInputStream();
                    saveFile = new RandomAccessFile(target, "rw");
                    saveFile.seek(0);

                    while ((readLen = inputStream.read(buffer)) != -1) {
                        saveFile.write(buffer, 0, readLen);
                    }

                    //下载完成,拷贝一份到缓存目录下

                    if (url.getPath().contains(HashUtils.getFileMd5(target.getAbsolutePath()).substring(0, 10))) {
                        // The cache file is named by the lowercase MD5 of the URL string, placed
                        // directly after PathConfig.cacheDir.
                        File cache = new File(PathConfig.cacheDir + HashUtils.getInstance().md5(this.url).toLowerCase());

                        if (cache.exists()) {
                            cache.delete();
                        }

                        FileUtils.copyFile(target, cache);
                    }


                    // The temp file is deleted whether or not it was copied, so only the cache
                    // copy remains.
                    target.delete();
                    httpConnection.disconnect();

                }
            } catch (Exception e) {
            } finally {
                // The file and stream are closed here; the inner finally still disconnects even if
                // a close throws.
                try {
                    if (saveFile != null) {
                        saveFile.close();
                    }
                    if (inputStream != null) {
                        inputStream.close();
                    }
                } catch (IOException e) {
                } finally {
                    if (httpConnection != null) {
                        httpConnection.disconnect();
                    }
                }
            }
        }
    }

}
