package com.telbevik.meijia.partner.rn;

import android.os.Handler;
import android.os.Looper;

import com.telbevik.meijia.partner.bridge.ImageUtils;

import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * Mode 2: fetches the session's images into the cache, telling JS of each one, makes them the
 * files to share, and opens the share chooser with them.
 */
class ShareImagesThread extends Thread {
    final RNShareModule module;
    final String sessionId;
    final List<Object> images;

    ShareImagesThread(RNShareModule module, String sessionId, List<Object> images) {
        this.module = module;
        this.sessionId = sessionId;
        this.images = images;
    }

    @Override
    public void run() {
        // Kept in the cache, so these files stay out of the gallery.
        File dir = new File(module.getReactApplicationContext().getCacheDir(), "share");
        dir.mkdirs();
        // Cleared first, so only this session's files are shared.
        module.mFilesToShare.clear();
        for (int i = 0; i < images.size(); i++) {
            try {
                module.mFilesToShare.add(ImageUtils.saveImage(images.get(i).toString(),
                        new File(dir, ShareFilesThread.fileName(sessionId, i))));
                module.sendEvent(i, 2);
            } catch (IOException e) {
                // Each failed image toasts on its own and is skipped; the rest are still fetched.
                module.toastSaveOnWorkerThread(false);
            }
        }
        // Runs on the main thread even when some or all fetches failed, sharing whatever was
        // fetched.
        new Handler(Looper.getMainLooper()).post(() -> module.shareImages(module.mFilesToShare));
    }
}
