/*
 * Builds the picker's choice dialog from the image picker module and the JavaScript options map,
 * returning null when the module has no activity. The option list, title and cancel label come
 * from the options. The item click, negative button and cancel handlers each get the listener plus
 * a weak reference to the module, so an open dialog does not keep the module reachable.
 */
package com.imagepicker.c;

import android.app.Activity;
import android.widget.ArrayAdapter;

import androidx.appcompat.app.AlertDialog;

import com.facebook.react.bridge.ReadableMap;
import com.imagepicker.ImagePickerModule;
import com.imagepicker.R$layout;

import java.lang.ref.WeakReference;
import java.util.List;

public class i {

    public static AlertDialog a(final ImagePickerModule module, final ReadableMap options, final a_2 listener) {
        Activity activity = module.getActivity();

        // Checked first because both the adapter and the dialog builder need the activity as their
        // context.
        if (activity == null) {
            return null;
        }

        final WeakReference<ImagePickerModule> weakModule = new WeakReference<>(module);
        com.imagepicker.c.a_2 pickerConfig = com.imagepicker.c.a_2.a(options);

        List<String> labels = pickerConfig.b();
        final List<String> values = pickerConfig.a();
        final ArrayAdapter<String> listAdapter = new ArrayAdapter<>(activity, R$layout.list_item, labels);
        final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity, module.getDialogThemeId());

        if(d.a (options, "title")){
            dialogBuilder.setTitle(options.getString("title"));
        }

        final String cancelText = pickerConfig.c.a;
        dialogBuilder.setAdapter(listAdapter, new f(values, listener, weakModule));

        dialogBuilder.setNegativeButton(cancelText, new g(listener, weakModule));

        final AlertDialog dialog = dialogBuilder.create();
        dialog.setOnCancelListener(new h(listener, weakModule));

        return dialog;
    }


    public interface a_2 {
        void a(ImagePickerModule module);
        void a(ImagePickerModule module, String value);
        void b(ImagePickerModule module);
        void c(ImagePickerModule module);
    }
}
