/*
 * Bridges ApkInstaller's callbacks, which arrive on OkHttp's thread, to the dialog views that
 * RNDialogModule hands over; progress and success post their view changes to the UI thread.
 */
package com.telbevik.meijia.partner.rn;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.telbevik.meijia.partner.R;
import com.telbevik.meijia.partner.bridge.ApkInstaller;

import java.io.File;

/**
 * Shows the update download in the dialog: progress on the bar, then "安装" once the APK is
 * kept, or the module's retry state when it fails.
 */
class ApkDownloadListener implements ApkInstaller.DownloadListener {
    final RNDialogModule module;
    final View layout_buttons;
    final View progressLayout;
    final ProgressBar progress;

    ApkDownloadListener(RNDialogModule module, View layout_buttons, View progressLayout, ProgressBar progress) {
        this.module = module;
        this.layout_buttons = layout_buttons;
        this.progressLayout = progressLayout;
        this.progress = progress;
    }

    @Override
    public void onProgress(int percent) {
        // One post per chunk read, so the same percent can be set several times.
        progress.post(() -> progress.setProgress(percent));
    }

    @Override
    public void onSuccess(File file) {
        layout_buttons.post(() -> {
            // Set inside the posted block, so the module field changes on the UI thread together
            // with the views.
            module.apkFile = file;
            progressLayout.setVisibility(View.GONE);
            layout_buttons.setVisibility(View.VISIBLE);
            ((TextView) layout_buttons.findViewById(R.id.confirm)).setText("安装");
        });
    }

    @Override
    public void onFailed() {
        // Not posted here: reloadOnFail receives the views and is called on OkHttp's thread.
        module.reloadOnFail(layout_buttons, progressLayout);
    }
}
