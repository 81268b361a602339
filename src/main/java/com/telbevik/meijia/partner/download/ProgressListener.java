/*
 * Defines the callback that receives bytes read, total length and an end flag.
 */
package com.telbevik.meijia.partner.download;

public interface ProgressListener {
    void onProgress(long progress, long total, boolean done);
}
