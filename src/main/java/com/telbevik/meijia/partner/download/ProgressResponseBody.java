/*
 * Wraps an OkHttp response body, passing its length and type through unchanged and counting bytes
 * as the body is read.
 */
package com.telbevik.meijia.partner.download;

import okhttp3.MediaType;
import okhttp3.ResponseBody;

import okio.Source;
import okio.Okio;

public class ProgressResponseBody extends ResponseBody {
    ResponseBody responseBody;
    /**
     * Package-private; ProgressForwardingSource reads this and responseBody directly.
     */
    ProgressListener progressListener;
    private okio.BufferedSource bufferedSource;

    public ProgressResponseBody(ResponseBody responseBody, ProgressListener progressListener) {
        this.responseBody = responseBody;
        this.progressListener = progressListener;
    }

    @Override
    public long contentLength() {
        return responseBody.contentLength();
    }

    @Override
    public MediaType contentType() {
        return responseBody.contentType();
    }

    @Override
    public okio.BufferedSource source() {
        // The wrapped source is built once and cached, so repeated source() calls share one
        // counter instead of restarting at zero.
        if (bufferedSource == null) {
            bufferedSource = Okio.buffer(wrapSource(responseBody.source()));
        }
        return bufferedSource;
    }

    private Source wrapSource(Source source) {
        return new ProgressForwardingSource(this, source);
    }
}
