/*
 * Shows custom-layout toasts by posting to a Handler, placing them at the top, centre or bottom
 * and hiding each one after a caller-given number of seconds. A lazily created shared instance
 * owns the Handler. Each toast is built from the application context and is cancelled by its own
 * delayed task.
 */
package com.telbevik.meijia.partner.widget;

import android.content.Context;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.telbevik.meijia.partner.R;

import java.lang.ref.WeakReference;

public class ToastManager {
    private volatile static ToastManager instance;

    /**
     * Created without a Looper argument, so it binds to the looper of the thread that first calls
     * getInstance, and posted toasts run there.
     */
    private Handler handler = new Handler();
    private Runnable cancelTask = new ToastCancelTask(this);
    WeakReference<Toast> toastRef;

    private ToastManager() {
    }

    public static void resetInstance() {
        // The next getInstance call builds a new manager with a new Handler.
        instance = null;
    }

    /**
     * 获取ToastManager的单例
     */
    public static ToastManager getInstance() {
        if (instance == null) {
            synchronized (ToastManager.class) {
                if (null == instance) {
                    instance = new ToastManager();
                }
            }
        }
        return instance;
    }

    public void postToast(final Context context, final String text, final int gravity, final float duration) {
        handler.post(() -> {
            if (context == null) return;

            Toast toast = new Toast(context.getApplicationContext());
            configureToast(toast, context, text, gravity);

            toast.show();
            // The toast is set to LENGTH_LONG, so this delayed cancel is what limits it to the
            // requested time; for example, 1.5 seconds becomes 1500 ms.
            handler.postDelayed(toast::cancel, secondsToMillis(duration));
        });
    }

    public void showToast(Context context, String text) {
        // Gravity 1 selects bottom placement in configureToast.
        postToast(context, text, 1, 1.5f);
    }

    public void showToastWithDuration(Context context, String text, float duration) {
        postToast(context, text, 1, duration);
    }

    private void configureToast(Toast toast, Context context, String text, int gravity) {
        if (context == null) return;
        int margin_px = dpToPx(context, 60);
        toast.setDuration(Toast.LENGTH_LONG);
        // -1 means top, 0 centre and 1 bottom, with 60dp offsets for top and bottom; any other
        // value keeps the toast's default gravity.
        switch (gravity) {
            case -1:
                toast.setGravity(Gravity.TOP, 0, margin_px);
                break;
            case 0:
                toast.setGravity(Gravity.CENTER, 0, 0);
                break;
            case 1:
                toast.setGravity(Gravity.BOTTOM, 0, margin_px);
                break;
            default:
                break;
        }

        // 在Toast中显示自定义的xml文件
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.layout_toast_app, null);

        // 动态修改显示的文字
        TextView textView = layout.findViewById(R.id.toast_text);
        textView.setText(text);

        // 将自定义的layout添加到Toast中展示出来
        toast.setView(layout);
    }


    private int dpToPx(Context context, int dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 rounds to the nearest pixel before truncation: 60dp at density 2.75 gives
        // 165.5, which is cast to 165.
        return (int) (dpValue * scale + 0.5f);
    }

    private long secondsToMillis(float seconds) {
        return (long) (seconds * 1000);
    }
}
