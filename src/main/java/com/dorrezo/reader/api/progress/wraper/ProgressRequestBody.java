/*
 * Wraps a RequestBody so that while OkHttp writes it, each chunk passing through a counting sink
 * reports bytes written so far against the total length to a ProgressListener.
 */
package com.dorrezo.reader.api.progress.wraper;

import com.dorrezo.reader.api.progress.listener.ProgressListener;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;

/**
 * 包装请求体，写出时回调上传进度
 */
public class ProgressRequestBody extends RequestBody {

    private final RequestBody requestBody;
    private final ProgressListener listener;

    public ProgressRequestBody(RequestBody requestBody, ProgressListener listener) {
        this.requestBody = requestBody;
        this.listener = listener;
    }

    @Override
    public MediaType contentType() {
        return requestBody.contentType();
    }

    @Override
    public long contentLength() throws IOException {
        return requestBody.contentLength();
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        // Read once per write, so each writeTo call starts a fresh count against the same total.
        final long total = contentLength();
        BufferedSink counting = Okio.buffer(new ForwardingSink(sink) {
            long written;

            @Override
            public void write(Buffer source, long byteCount) throws IOException {
                super.write(source, byteCount);
                written += byteCount;
                listener.onRequestProgress(written, total, written == total);
            }
        });
        requestBody.writeTo(counting);
        // Without this flush, bytes still held in the buffer would reach neither the real sink nor
        // the counter, and the final progress call would not fire.
        counting.flush();
    }
}
