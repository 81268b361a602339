package com.telbevik.meijia.partner.rn;

import com.telbevik.meijia.partner.bridge.FileUtils;
import com.telbevik.meijia.partner.bridge.ImageUtils;
import com.telbevik.meijia.partner.bridge.Md5Utils;

import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * Mode 1: saves every image (URL or path) of the session to the gallery, telling JS of each one
 * saved, keeps them for sharing, and toasts whether all were saved.
 */
class ShareFilesThread extends Thread {
    final RNShareModule module;
    final String sessionId;
    final List<Object> images;
    final int saveOrShare;

    ShareFilesThread(RNShareModule module, String sessionId, List<Object> images, int saveOrShare) {
        this.module = module;
        this.sessionId = sessionId;
        this.images = images;
        this.saveOrShare = saveOrShare;
    }

    @Override
    public void run() {
        boolean allSaved = true;
        for (int i = 0; i < images.size(); i++) {
            try {
                // A failed image only clears allSaved; the rest are still saved.
                File file = ImageUtils.saveImage(images.get(i).toString(), new File(FileUtils.getAppDirectory(), fileName(sessionId, i)));
                FileUtils.getMediaUri(module.getReactApplicationContext(), file);
                // Appends to the files already kept; the list is not cleared here.
                module.mFilesToShare.add(file);
                // Sent only for images that were saved, with their position and the caller's mode.
                module.sendEvent(i, saveOrShare);
            } catch (IOException e) {
                allSaved = false;
            }
        }
        module.toastSaveOnWorkerThread(allSaved);
    }

    /** One name per session and position, so saving a session again replaces its files. */
    static String fileName(String sessionId, int position) {
        // For example, position 2 gives the session's 32 hex digits followed by "_2.jpg".
        return Md5Utils.md5Of(sessionId) + "_" + position + ".jpg";
    }
}
