/*
 * Turns a Retrofit response body into the caller's type according to its content type. Binary
 * types (octet-stream, gif, jpeg, 7z and "cover/jpeg") are saved under PathConfig.downloadDir with
 * a random UUID name and wrapped in a DownloadFileResponse. JSON is first checked for a zero
 * result code through ResultResponse and only then parsed by the adapter. Any other or missing
 * content type throws RestError, and the body is closed on every path.
 */
package com.dorrezo.reader.api.converter;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.dorrezo.reader.api.exception.RestError;
import com.dorrezo.reader.utils.FileUtils;
import com.dorrezo.reader.utils.PathConfig;
import com.dorrezo.writer.api.response.DownloadFileResponse;

import retrofit2.Converter;

import java.io.File;
import java.io.IOException;
import java.util.UUID;

import okhttp3.ResponseBody;

/**
 * 下载类型的响应写入文件，json 响应按结果码校验后解析
 */
public class GsonResponseBodyConverter<T> implements Converter<ResponseBody, T> {
    private final Gson gson;
    private final TypeAdapter<T> adapter;

    GsonResponseBodyConverter(Gson gson, TypeAdapter<T> adapter) {
        this.gson = gson;
        this.adapter = adapter;
    }

    @Override
    public T convert(ResponseBody value) throws IOException {
        try {
            if (value.contentType() == null) {
                throw RestError.ContentTypeError();
            }
            // Matching uses startsWith, so a suffix such as "; charset=..." does not change the
            // branch taken.
            if (value.contentType().toString().startsWith("application/octet-stream")
                    || value.contentType().toString().startsWith("cover/jpeg")
                    || value.contentType().toString().startsWith("image/gif")
                    || value.contentType().toString().startsWith("image/jpeg")
                    || value.contentType().toString().startsWith("application/x-7z-compressed")) {
                String fileName = UUID.randomUUID().toString();
                FileUtils fileUtils = new FileUtils();
                boolean writtenToDisk = fileUtils.writeResponseBodyToFile(value, PathConfig.downloadDir, fileName);
                DownloadFileResponse response = new DownloadFileResponse();
                if (writtenToDisk) {
                    response.setCode(0);
                    response.setFile(new File(PathConfig.downloadDir, fileName));
                } else {
                    response.setCode(1);
                    response.setMessage("下载失败");
                }
                // The cast is unchecked, so T must be a type that can hold a DownloadFileResponse;
                // code 0 carries the file and code 1 the failure message.
                return (T) response;
            } else if (value.contentType().toString().startsWith("application/json")) {
                // The body can be consumed only once, so it is read into a string and the same
                // text feeds both the code check and the adapter.
                String resData = value.string();
                ResultResponse resultResponse = gson.fromJson(resData, ResultResponse.class);
                // Gson returns null for an empty body, so an empty JSON response ends here instead
                // of reaching the code check.
                if (resultResponse == null) {
                    throw RestError.JSONCoverError(resData);
                }
                if (resultResponse.getCode() != 0) {
                    throw new RestError(resultResponse.getCode(), resultResponse.getMsg());
                }
                return adapter.fromJson(resData);
            } else {
                throw RestError.ContentTypeError();
            }
        } finally {
            value.close();
        }
    }
}
