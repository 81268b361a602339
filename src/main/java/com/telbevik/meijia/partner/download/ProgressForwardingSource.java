/*
 * Counts bytes as they pass through a response source and, after every read, reports the running
 * count, the body's declared length and an end flag to the owning body's listener.
 */
package com.telbevik.meijia.partner.download;

import java.io.IOException;

import okio.Source;

class ProgressForwardingSource extends okio.ForwardingSource {

    long totalBytesRead = 0;
    final ProgressResponseBody outer;

    ProgressForwardingSource(ProgressResponseBody outer, Source delegate) {
        super(delegate);
        this.outer = outer;
    }

    @Override
    public long read(okio.Buffer sink, long byteCount) throws IOException {
        long bytesRead = super.read(sink, byteCount);
        // At end of stream read returns -1, which adds nothing and sets done to true.
        totalBytesRead += bytesRead != -1 ? bytesRead : 0;

        if (outer.progressListener != null) {
            outer.progressListener.onProgress(totalBytesRead, outer.responseBody.contentLength(), bytesRead == -1);
        }
        return bytesRead;
    }
}
