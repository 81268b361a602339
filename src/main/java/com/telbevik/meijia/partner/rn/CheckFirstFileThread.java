package com.telbevik.meijia.partner.rn;

import com.telbevik.meijia.partner.bridge.ImageUtils;

import java.io.IOException;
import java.util.List;

/**
 * Mode 3: checks that the first image can be fetched and tells JS when it can; a failure toasts.
 */
class CheckFirstFileThread extends Thread {
    final RNShareModule module;
    final List<Object> images;

    CheckFirstFileThread(RNShareModule module, List<Object> images) {
        this.module = module;
        this.images = images;
    }

    @Override
    public void run() {
        try {
            // Only the first image is checked. An empty list and a zero-byte image both fail the
            // same way.
            if (images.isEmpty() || ImageUtils.readBytes(images.get(0).toString()).length == 0) {
                throw new IOException("no first image");
            }
            // Position 0, mode 3.
            module.sendEvent(0, 3);
        } catch (IOException e) {
            module.toastSaveOnWorkerThread(false);
        }
    }
}
