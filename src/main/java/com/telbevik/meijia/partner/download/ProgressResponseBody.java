package com.telbevik.meijia.partner.download;

import okhttp3.MediaType;
import okhttp3.ResponseBody;

import okio.F;
import okio.s;

public class ProgressResponseBody extends ResponseBody {
    ResponseBody responseBody;
    ProgressListener progressListener;
    private okio.l bufferedSource;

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
    public okio.l source() {
        if (bufferedSource == null) {
            bufferedSource = s.a(wrapSource(responseBody.source()));
        }
        return bufferedSource;
    }

    private F wrapSource(F source) {
        return new ProgressForwardingSource(this, source);
    }
}
