package com.telbevik.meijia.partner.rn;

import com.telbevik.meijia.partner.bridge.FileUtils;

import java.io.File;

/**
 * Mode 4: the cover comes as base64 image data in place of the session id. It is saved to the
 * gallery and kept first among the files to share, JS is told, and the result toasts.
 */
class CheckCoverFileThread extends Thread {
    final RNShareModule module;
    final String cover;

    CheckCoverFileThread(RNShareModule module, String cover) {
        this.module = module;
        this.cover = cover;
    }

    @Override
    public void run() {
        File file = FileUtils.saveBase64File(cover);
        if (file != null) {
            // The URI is not needed; the call only adds the gallery copy.
            FileUtils.getMediaUri(module.getReactApplicationContext(), file);
            // Index 0 keeps the cover ahead of files added before it.
            module.mFilesToShare.add(0, file);
            // Position 0, mode 4.
            module.sendEvent(0, 4);
        }
        // A null file, meaning the data was not a base64 image, toasts a failure.
        module.toastSaveOnWorkerThread(file != null);
    }
}
