/*
 * Builds an OkHttpClient whose network interceptor replaces each response body with one that
 * reports download progress. The wrapper forwards reads to the original source, keeps a running
 * byte count and calls the listener on every read; content type and length pass through unchanged.
 */
package com.dorrezo.reader.api.progress;

import com.dorrezo.reader.api.progress.listener.ProgressResponseListener;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;

/**
 * 带下载进度回调的 OkHttpClient
 */
public class HttpClientHelper {

    /**
     * Each call builds a separate client; the one listener is shared by every response that client
     * handles.
     */
    public static OkHttpClient addProgressResponseListener(final ProgressResponseListener listener) {
        return new OkHttpClient.Builder().addNetworkInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Response response = chain.proceed(chain.request());
                return response.newBuilder().body(progressBody(response.body(), listener)).build();
            }
        }).build();
    }

    private static ResponseBody progressBody(final ResponseBody body, final ProgressResponseListener listener) {
        final BufferedSource source = Okio.buffer(new ForwardingSource(body.source()) {
            long read;

            @Override
            public long read(Buffer sink, long byteCount) throws IOException {
                long n = super.read(sink, byteCount);
                // End of stream returns -1, which is not added; e.g. reads of 8192, 8192 and 100
                // then -1 report 8192, 16384, 16484, then 16484 with done true.
                read += n == -1 ? 0 : n;
                // contentLength is -1 when the length is unknown, so callers cannot always compute
                // a percentage.
                listener.onResponseProgress(read, body.contentLength(), n == -1);
                return n;
            }
        });
        return new ResponseBody() {
            @Override
            public MediaType contentType() {
                return body.contentType();
            }

            @Override
            public long contentLength() {
                return body.contentLength();
            }

            @Override
            public BufferedSource source() {
                return source;
            }
        };
    }
}
