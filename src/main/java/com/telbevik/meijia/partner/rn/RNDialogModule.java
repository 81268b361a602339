/*
 * Exposes a React Native module named ConfirmDialog that shows an app-update dialog, a shared
 * loading dialog and toasts on the current activity. An update dialog's confirm button either
 * installs an already-downloaded APK or asks for permission and then downloads one. The download
 * reports through ApkDownloadListener, which is given this module and the dialog's views. If a
 * download fails, reloadOnFail resets those views. The loading dialog lives in a field that
 * showLoading, dismiss and stopLoadingImmediately share, along with preActivityName. isForceUpdate
 * is set by createDialog and read later by the cancel button and by reloadOnFail.
 */
package com.telbevik.meijia.partner.rn;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.module.annotations.ReactModule;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.telbevik.meijia.partner.R;
import com.telbevik.meijia.partner.base.BaseReactModule;
import com.telbevik.meijia.partner.bridge.ApkInstaller;
import com.telbevik.meijia.partner.bridge.PermissionRequester;
import com.telbevik.meijia.partner.event.EventBusHelper;
import com.telbevik.meijia.partner.event.ExitEvent;
import com.telbevik.meijia.partner.widget.LoadingDialog;
import com.telbevik.meijia.partner.widget.ToastManager;

import java.io.File;

@ReactModule(name = RNDialogModule.NAME)
public class RNDialogModule extends BaseReactModule {
    /**
     * JavaScript finds the module under this name, which getName returns.
     */
    static final String NAME = "ConfirmDialog";
    ReactApplicationContext mContext;

    /**
     * A single loading dialog is reused across showLoading calls and is replaced when the
     * foreground activity changes.
     */
    private LoadingDialog loadingDialog;
    /**
     * Holds the local class name of the activity the loading dialog was last shown for; it stays
     * empty until the first showLoading.
     */
    private String preActivityName = "";

    public RNDialogModule(ReactApplicationContext context) {
        super(context);
        mContext = context;
    }

    /**
     * When this is non-null, a confirm button showing the install label hands this file to the
     * installer instead of downloading again.
     */
    File apkFile;
    private boolean isDownLoadFail = false;

    /**
     * Builds the update dialog on the current activity from the dialog_update layout and wires its
     * buttons. Values other than 2 or 3 leave isForceUpdate unchanged.
     */
    private void createDialog(int value, String title, String content, String downLoadUrl) {
        if(getActivity() == null) return;
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_update, null);
        TextView mTitle = view.findViewById(R.id.title);
        TextView mContent = view.findViewById(R.id.content);
        TextView cancel = view.findViewById(R.id.cancel);
        ProgressBar progress = view.findViewById(R.id.progress);
        LinearLayout progressLayout = view.findViewById(R.id.progress_layout);
        View layout_buttons = view.findViewById(R.id.layout_buttons);
        mTitle.setText(title);
        mContent.setText(content);
        final AlertDialog dialog = new AlertDialog.Builder(getActivity()).create();
        // 3: optional update, 2: forced update
        if (value == 3) {
            dialog.setCanceledOnTouchOutside(false);
            isForceUpdate = false;
        } else if (value == 2) {
            isForceUpdate = true;
            cancel.setText("退出应用");
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
        }
        dialog.setCanceledOnTouchOutside(false);
        // The custom view is set after show() because AlertDialog installs its own layout when
        // first shown, and that layout would replace a view set earlier.
        dialog.show();
        dialog.setContentView(view);

        view.findViewById(R.id.confirm).setOnClickListener(v -> {
            if(getActivity() == null) return;
            // Any other label, or a null apkFile, falls through to the permission request and a
            // fresh download.
            if ("安装".contentEquals(((TextView) v).getText())) {
                if (apkFile != null) {
                    ApkInstaller.installApk(mContext, apkFile);
                    return;
                }
            }
            PermissionRequester requester = new PermissionRequester(getActivity());
            requester.addPermissions(new int[]{1});
            // The download starts from inside the permission callback, so it runs only after the
            // request completes.
            requester.requestPermissions(allGranted -> downloadInstallApk(downLoadUrl, progress, layout_buttons, dialog, progressLayout));
        });
        // For a forced update, cancelling also posts ExitEvent after closing the dialog; for an
        // optional update it only closes.
        cancel.setOnClickListener(v -> {
            if (isForceUpdate) {
                dialog.dismiss();
                EventBusHelper.postEvent(new ExitEvent());
            } else {
                dialog.dismiss();
            }
        });
    }

    /**
     * Dismisses the dialog if it is non-null, printing any exception instead of throwing it.
     */
    private void dismissAlertDialog(AlertDialog dialog) {
        if (dialog != null) {
            try {
                dialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * createDialog sets this; the cancel listener and reloadOnFail read it so a forced update
     * keeps offering the exit action.
     */
    private boolean isForceUpdate = false;

    private void downloadInstallApk(String downLoadUrl, ProgressBar progress, View layout_buttons, AlertDialog dialog, LinearLayout progressLayout ) {
        // The timestamp query makes each request URL distinct, e.g. "a/app.apk?<millis>".
        String url = downLoadUrl + "?" + System.currentTimeMillis();
        // Takes the text after the last slash, so "a/b/app.apk" gives "app.apk"; a URL with no
        // slash gives back the whole string.
        String fileName = downLoadUrl.substring(downLoadUrl.lastIndexOf("/") + 1);
        File oldApk = ApkInstaller.getDownloadFile(fileName);
        // Removes a file left by an earlier download of the same name before writing the new one.
        if (oldApk.exists()) {
            try {
                oldApk.delete();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Posting to the progress view makes the visibility change run on that view's UI thread.
        progress.post(() -> {
            if (progressLayout.getVisibility() == View.GONE) {
                progressLayout.setVisibility(View.VISIBLE);
            }
        });
        if (!TextUtils.isEmpty(downLoadUrl)) {
            // The listener receives this module together with the button row, progress layout and
            // progress bar it updates.
            ApkInstaller.downloadFile(url, "meijiayouxiangupdate", fileName, new ApkDownloadListener(this, layout_buttons, progressLayout, progress));
        }
    }

    /**
     * Does nothing for an empty URL; exceptions from building the dialog are printed, not passed
     * to JavaScript.
     */
    @ReactMethod
    public void showConfirmDialog(int value, String title, String content, String downLoadUrl) {
        if (TextUtils.isEmpty(downLoadUrl)) return;
        try {
            createDialog(value, title, content, downLoadUrl);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @ReactMethod
    public void showLoading() {
        if(getActivity() == null) return;

        // If the foreground activity changed since the last call, the old dialog is closed at once
        // and dropped, so a new one is built for the current activity.
        if (TextUtils.isEmpty(preActivityName)) {
            preActivityName = getActivity().getLocalClassName();
        } else {
            String tempPre = getActivity().getLocalClassName();
            if (!TextUtils.equals(tempPre, preActivityName)) {
                preActivityName = tempPre;
                if (loadingDialog != null) {
                    loadingDialog.dismissImmediately();
                }
                loadingDialog = null;
            }
        }
        if (getActivity() == null) {
            return;
        }
        // The new dialog can be cancelled by back or by an outside touch.
        if(loadingDialog == null) {
            LoadingDialog.LoadingDialogBuilder builder = new LoadingDialog.LoadingDialogBuilder(getActivity());
            builder.setCancelable(true);
            builder.setCancelOutside(true);
            loadingDialog = builder.create();
        }
        loadingDialog.show();
    }

    /**
     * Passes the layout and duration arguments to ToastManager unchanged.
     */
    @ReactMethod
    public void showToast(int layout, String message, float second) {
        ToastManager.getInstance().postToast(mContext, message, layout, second);
    }

    @ReactMethod
    public void dismiss() {
        try {
            if (loadingDialog != null) {
                if (loadingDialog.getOwnerActivity() == null) {
                    if (getActivity() == null) {
                        loadingDialog.dismiss();
                        loadingDialog = null;
                    } else {
                        loadingDialog.setOwnerActivity(getActivity());
                        loadingDialog.dismiss();
                    }
                } else if (TextUtils.equals(loadingDialog.getOwnerActivity().getLocalClassName(), preActivityName)) {
                    loadingDialog.dismiss();
                } else {
                    if (getActivity() == null) {
                        loadingDialog.dismiss();
                        loadingDialog = null;
                    } else {
                        loadingDialog.setOwnerActivity(getActivity());
                        loadingDialog.dismiss();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike an activity change in showLoading, this keeps the reference, so the next showLoading
     * reuses the same dialog.
     */
    @ReactMethod
    public void stopLoadingImmediately() {
        if (loadingDialog != null) {
            loadingDialog.dismissImmediately();
        }
    }

    /**
     * All view changes are posted through the button row so they run on its UI thread. The
     * progress bar is reset to zero, the buttons come back and the confirm label switches to the
     * re-download text.
     */
    final void reloadOnFail(View layout_buttons, View progress) {
        layout_buttons.post(() -> {
            isDownLoadFail = true;
            ProgressBar progressBar = progress.findViewById(R.id.progress);
            progressBar.setProgress(0);
            ToastManager.getInstance().showToast(mContext, "下载异常，请重新下载");
            layout_buttons.setVisibility(View.VISIBLE);
            progress.setVisibility(View.GONE);
            TextView cancel = layout_buttons.findViewById(R.id.cancel);
            // In a forced update the cancel button is shown again with the exit label.
            if(isForceUpdate) {
                cancel.setVisibility(View.VISIBLE);
                cancel.setText("退出应用");
            }
            TextView confirm = layout_buttons.findViewById(R.id.confirm);
            confirm.setText("重新下载");
        });
    }

    /**
     * Emits the named event with its parameters to JavaScript through the device event emitter.
     */
    private void sendEvent(ReactContext reactContext,
                           String eventName,
                           WritableMap params) {
        reactContext
                .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                .emit(eventName, params);
    }

    @Override
    public String getName() {
        return NAME;
    }
}
