/*
 * Base activity that gives subclasses main-thread helpers: a Handler for posting runnables, a
 * reused toast that is shown directly on the main thread or posted through ShowToastTask from
 * other threads, dp/px conversion, layout inflation and a confirm dialog wired to
 * ConfirmClickListener and CancelClickListener. The handler, inflater and main thread id are set
 * in onCreate, so post, postDelay, hideLoading, inflate and showToastSafe depend on onCreate
 * having run. onDestroy drops the toast and dismisses any loading dialog.
 */
package com.telbevik.meijia.partner.lib.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Process;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.telbevik.meijia.partner.R;

public class BaseActivity extends FragmentActivity {
    /**
     * Thread id recorded in onCreate; isInMainThread and showToastSafe compare the calling thread
     * against it.
     */
    private int                 mainThreadId;
    private Handler             handler;
    private Toast               toast;
    private LayoutInflater      inflater;
    /**
     * Package-private so HideLoadingTask can check and hide it.
     */
    ProgressDialog loadingDialog;

    // Lets helper tasks in this package reach the private toast method.
    static void deliverToast(BaseActivity activity, String message) {
        activity.showToastNow(message);
    }

    /**
     * Uses the screen density plus 0.5 so the cast rounds non-negative values to the nearest
     * pixel: 10.3dp at density 2.0 gives 20.6 + 0.5 = 21.1, which becomes 21.
     */
    public int dip2px(float dpValue) {
        final float scale = getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    public void hideLoading() {
        // Always posts, even from the main thread, so the hide runs on a later pass of the message
        // loop, where HideLoadingTask checks that the activity is still alive.
        handler.post(new HideLoadingTask(this));
    }

    public View inflate(int layoutResId) {
        return inflater.inflate(layoutResId, null);
    }

    public boolean isInMainThread() {
        return mainThreadId == Process.myTid();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mainThreadId = Process.myTid();
        // Created on the thread running onCreate, so everything posted through it runs on the main
        // looper.
        handler = new Handler();
        inflater = LayoutInflater.from(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        toast = null;
        // A dialog left showing after its activity is destroyed leaks its window, so it is
        // dismissed and the reference cleared.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public void post(Runnable r) {
        handler.post(r);
    }

    public void postDelay(Runnable r, long d) {
        handler.postDelayed(r, d);
    }

    /**
     * Inverse of dip2px with the same rounding: 45px at density 3.0 gives 15 + 0.5 = 15.5, which
     * becomes 15.
     */
    public int px2dip(float pxValue) {
        final float scale = getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }

    public void showConfirmDialog(String message, final ConfirmCallback callback) {
        showToastSafe("222");
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setTitle(getString(R.string.mc_lib_warning))
                .setPositiveButton(getString(R.string.mc_lib_confirm), new ConfirmClickListener(this, callback))
                .setNegativeButton(getString(R.string.mc_lib_cancel), new CancelClickListener(this))
                .create()
                .show();
    }

    /**
     * Toasts are touched only on the main thread: the main thread shows the message at once, and
     * any other thread hands it to the handler.
     */
    public void showToastSafe(final String message) {
        if (mainThreadId == Process.myTid()) {
            showToastNow(message);
        } else {
            post(new ShowToastTask(this, message));
        }
    }

    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    public static int px2dip(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }

    /**
     * One Toast instance is reused and only its text changes.
     */
    private void showToastNow(String message) {
        if (toast == null) {
            toast = Toast.makeText(this, message, Toast.LENGTH_SHORT);
        } else {
            toast.setText(message);
        }
        toast.show();
    }

    public void showToastSafe(int textResId) {
        final String message = getString(textResId);
        showToastSafe(message);
    }

    protected boolean isActivityAlive(Activity a) {
        // Activity.isDestroyed exists only from API 17, so older devices check finishing alone.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return !a.isDestroyed() && !a.isFinishing();
        } else {
            return !a.isFinishing();
        }
    }

    public interface ConfirmCallback {
        void onConfirm();
    }
}
