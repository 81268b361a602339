/*
 * Runnable that shows a short toast with one of two fixed messages for a save result from
 * RNShareModule.
 */
package com.telbevik.meijia.partner.rn;

import android.widget.Toast;

class SaveResultToast implements Runnable {
    final RNShareModule module;
    final boolean success;

    SaveResultToast(RNShareModule module, boolean success) {
        this.module = module;
        this.success = success;
    }

    @Override
    public void run() {
        // The activity is checked when the runnable runs, since it may be gone by then.
        if (module.getActivity() == null) {
            return;
        }
        String msg = success ? "保存成功" : "保存失败";
        Toast.makeText(module.getActivity(), msg, Toast.LENGTH_SHORT).show();
    }

}
