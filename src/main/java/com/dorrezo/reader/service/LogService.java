/*
 * Uploads one ".log" file at a time from the private "answer_log" directory to the URL stored
 * under the "upload_app_log" preference. The chosen log is renamed with an "uploading" suffix,
 * copied to an upload_<millis> file, gzipped to a ".gzip" file and sent through Retrofit as the
 * multipart part "data". On a successful response all "uploading" files are deleted, data.ip from
 * the reply is stored as the client IP, and the service is started again while ".log" files
 * remain. On an HTTP error or a failed call the "uploading" files are renamed back so a later run
 * picks them up. The suffix on the file name is the only state marking which logs are in flight.
 */
package com.dorrezo.reader.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import api.book.WriterApi;

import com.dorrezo.reader.app.App;
import com.dorrezo.reader.utils.AppUtil;
import com.dorrezo.reader.utils.FileUtils;
import com.dorrezo.reader.utils.GzipUtils;
import com.dorrezo.reader.utils.Preferences;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.nio.charset.Charset;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSource;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 上传log的service
 */
public class LogService extends IntentService {
    /**
     * The no-argument constructor lets the system create the service; the name is passed to
     * IntentService.
     */
    public LogService() {
        this("LogService");
    }

    public LogService(String name) {
        super(name);
    }

    /**
     * 恢复上传中的记录
     */
    public void restoreUploadingLogs() {
        File logDir = App.getInstance().getDir("answer_log", Context.MODE_PRIVATE);
        File[] logFiles = logDir.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String filename) {
                // The suffix check ignores case because the name is lowercased first.
                return filename.toLowerCase().endsWith("uploading");
            }
        });
        // listFiles returns null when the directory cannot be listed, and then nothing is renamed.
        if (logFiles == null) {
            return;
        }
        for (File file : logFiles) {
            unmarkUploading(file);
        }
    }

    /**
     * 删除上传中的记录
     */
    public void deleteUploadingLogs() {
        // Deletes every in-flight log, not only the one just sent.
        File logDir = App.getInstance().getDir("answer_log", Context.MODE_PRIVATE);
        File[] logFiles = logDir.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String filename) {
                return filename.toLowerCase().endsWith("uploading");
            }
        });
        if (logFiles == null) {
            return;
        }
        for (File file : logFiles) {
            file.delete();
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    /**
     * IntentService runs this on its worker thread, one intent at a time.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        boolean requestConfApi = intent.getBooleanExtra("requestConfApi", false);
        // The default is an empty string, so with no stored URL nothing is uploaded.
        String logUrl = Preferences.getString("upload_app_log", "");

        if (!TextUtils.isEmpty(logUrl) && AppUtil.isHttpUrl(logUrl)) {
            File dir = App.getInstance().getDir("answer_log", Context.MODE_PRIVATE);
            File[] fileList = dir.listFiles(new FilenameFilter() {
                @Override
                public boolean accept(File dir, String filename) {
                    return filename.toLowerCase().endsWith(".log");
                }
            });
            if (fileList == null || fileList.length == 0) {
                return;
            }

            // Only the first file is sent; the order of listFiles is not specified.
            final File file = fileList[0];
            // If a file with the "uploading" name already exists, the rename is skipped and the
            // copy below reads that existing file.
            markAsUploading(file);
            final File dst = new File(dir.getAbsolutePath() + "/upload_" + System.currentTimeMillis());

            //把log文件拷贝成另一个文件
            FileChannel outChannel = null;
            FileChannel inChannel = null;
            try {
                outChannel = new FileOutputStream(dst).getChannel();
                // Reads from the renamed path, because after markAsUploading the original name no
                // longer exists.
                inChannel = new FileInputStream(new File(file.getPath() + "uploading")).getChannel();
                inChannel.transferTo(0, inChannel.size(), outChannel);
                inChannel.close();
                outChannel.close();
                GzipUtils.gzipFile(dst, true);
            } catch (Exception e) {
                FileUtils.closeQuietly(inChannel);
                FileUtils.closeQuietly(outChannel);
                return;
            }

            // The compressed file is expected at the copy's path plus ".gzip"; if it is missing,
            // the upload stops.
            final File gzipFile = new File(dst.getPath() + ".gzip");
            if (!gzipFile.exists()) {
                return;
            }
            // Sends form field "data" with file name "log" and content type application/x-gzip.
            MultipartBody.Part logPart = MultipartBody.Part.createFormData("data", "log", RequestBody.create(MediaType.parse("application/x-gzip"), gzipFile));
            // enqueue delivers the response through the callbacks below.
            WriterApi.getInstance().uploadFileCall(logUrl, logPart).enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    if (response.isSuccessful()) {
                        gzipFile.delete();
                        deleteUploadingLogs();
                        String data = readResponseBody(response.body());
                        try {
                            JSONObject jsonObject = new JSONObject(data);
                            if (jsonObject.has("data")) {
                                jsonObject = jsonObject.getJSONObject("data");
                                // getString throws if "ip" is absent; the catch below only prints
                                // the stack trace.
                                String ip = jsonObject.getString("ip");
                                AppUtil.setClientIp(ip);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        // On a non-2xx response the logs are unmarked and the check for more files
                        // is skipped.
                        gzipFile.delete();
                        restoreUploadingLogs();
                        return;
                    }
                    File dir = App.getInstance().getDir("answer_log", Context.MODE_PRIVATE);
                    File[] fileList = dir.listFiles(new FilenameFilter() {
                        @Override
                        public boolean accept(File dir, String filename) {
                            return filename.toLowerCase().endsWith(".log");
                        }
                    });
                    if(fileList != null && fileList.length > 0) {//还有没上传的log日志文件，重新启动上传
                        Intent serviceIntent = new Intent(App.getInstance().getApplicationContext(), LogService.class);
                        serviceIntent.putExtra("requestConfApi", false);
                        AppUtil.startServiceSafely(App.getInstance().getApplicationContext(), serviceIntent);
                    }


                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    gzipFile.delete();
                    restoreUploadingLogs();
                }
            });

        }

    }

    public void markAsUploading(File src) {
        File dst = new File(src.getPath() + "uploading");
        if (!dst.exists()) {
            src.renameTo(dst);
        }
    }

    public void unmarkUploading(File src) {
        // replaceAll takes out every "uploading" in the whole path, so "/d/a.loguploading" becomes
        // "/d/a.log".
        File dst = new File(src.getPath().replaceAll("uploading", ""));
        if (!dst.exists()) {
            src.renameTo(dst);
        }
    }

    /**
     * 读取服务器返回的内容
     */
    public String readResponseBody(ResponseBody objResp) {
        String src = "";

        // contentLength is -1 when unknown, so such a body is still read; only a length of 0 skips
        // reading and returns "".
        if (objResp.contentLength() != 0) {
            final BufferedSource source = objResp.source();
            try {
                // Asks for the whole body to be buffered; if that throws, whatever is already
                // buffered is used.
                source.request(Long.MAX_VALUE); // Buffer the entire body.
            } catch (IOException e) {
                e.printStackTrace();
            }
            Buffer buffer = source.buffer();
            // Reads a clone so the source's own buffer is left unconsumed, decoding it as UTF-8.
            src = buffer.clone().readString(Charset.forName("UTF-8"));
            try {
                // Text that parses as JSON is re-serialized by JSONObject; text that fails to
                // parse is returned as it was.
                if (src.startsWith("{")) {
                    JSONObject jsonObj = new JSONObject(src);
                    src = jsonObj.toString();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return src;
    }
}
