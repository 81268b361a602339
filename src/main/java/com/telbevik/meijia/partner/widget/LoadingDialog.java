/*
 * A loading Dialog that records when it was shown, so that a normal dismiss waits until it has
 * been visible for a minimum time. The constructor is private, so instances come only from the
 * nested builder, which applies the two cancel flags.
 */
package com.telbevik.meijia.partner.widget;

import android.app.Activity;
import android.app.Dialog;
import android.os.SystemClock;

import com.telbevik.meijia.partner.R;

/**
 * Loading spinner. dismiss keeps it up for a short minimum so it does not flicker;
 * dismissImmediately closes it at once.
 */
public class LoadingDialog extends Dialog {
    private static final long MIN_SHOW_MILLIS = 500;
    private long shownAt;

    private LoadingDialog(Activity activity) {
        super(activity);
        setContentView(R.layout.dialog_loading);
    }

    @Override
    public void show() {
        super.show();
        shownAt = SystemClock.uptimeMillis();
    }

    @Override
    public void dismiss() {
        // Both times come from uptimeMillis. For example, shown at 1000 and dismissed at 1200
        // gives 500 - 200 = 300, so the real dismiss is posted 300 ms later on the decor view.
        long remaining = MIN_SHOW_MILLIS - (SystemClock.uptimeMillis() - shownAt);
        // With no window there is nothing to post to, so the dismiss happens at once, just as it
        // does once 500 ms or more have passed.
        if (remaining > 0 && getWindow() != null) {
            getWindow().getDecorView().postDelayed(super::dismiss, remaining);
        } else {
            super.dismiss();
        }
    }

    public void dismissImmediately() {
        super.dismiss();
    }

    public static class LoadingDialogBuilder {
        private final Activity activity;
        /**
         * Both flags default to false, so a dialog built without the setters cannot be cancelled
         * by back or by an outside touch.
         */
        private boolean cancelable;
        private boolean cancelOutside;

        public LoadingDialogBuilder(Activity activity) {
            this.activity = activity;
        }

        public LoadingDialogBuilder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public LoadingDialogBuilder setCancelOutside(boolean cancelOutside) {
            this.cancelOutside = cancelOutside;
            return this;
        }

        public LoadingDialog create() {
            LoadingDialog dialog = new LoadingDialog(activity);
            dialog.setCancelable(cancelable);
            dialog.setCanceledOnTouchOutside(cancelOutside);
            return dialog;
        }
    }
}
