/*
 * A requester is built for one activity, filled with addPermissions, then asked with
 * requestPermissions. Permissions already granted are skipped. If none remain, the callback runs
 * at once; otherwise the activity's permission listener is replaced and the system dialog is shown
 * under the first code given.
 */
package com.telbevik.meijia.partner.bridge;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.imagepicker.permissions.OnImagePickerPermissionsCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks for permission groups by code (1 storage, 2 camera) and calls back once all are granted.
 * The result returns through the activity's permission listener (OnImagePickerPermissionsCallback).
 */
public class PermissionRequester {
    private final Activity activity;
    private final List<String> permissions = new ArrayList<>();
    /**
     * Taken from the first code added and never changed afterward, so later codes only add
     * permissions; 0 means nothing has been added yet.
     */
    private int requestCode;

    public PermissionRequester(Activity activity) {
        this.activity = activity;
    }

    public void addPermissions(int[] codes) {
        for (int code : codes) {
            // For example, codes {2, 1} give request code 2, with CAMERA and then the storage
            // permission.
            if (requestCode == 0) {
                requestCode = code;
            }
            // Codes other than 1 and 2 add no permission, but the first one can still become the
            // request code.
            if (code == 1) {
                // From Android 13, image access is asked as READ_MEDIA_IMAGES in place of
                // write-storage.
                permissions.add(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ? Manifest.permission.READ_MEDIA_IMAGES
                        : Manifest.permission.WRITE_EXTERNAL_STORAGE);
            } else if (code == 2) {
                permissions.add(Manifest.permission.CAMERA);
            }
        }
    }

    public void requestPermissions(GrantedCallback callback) {
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        // This also covers an empty list, as when only unknown codes were added, so the callback
        // runs without any dialog.
        if (missing.isEmpty()) {
            callback.onGranted(true);
            return;
        }
        // Without this interface the dialog still shows, but nothing in this class receives its
        // result.
        if (activity instanceof OnImagePickerPermissionsCallback) {
            ((OnImagePickerPermissionsCallback) activity).setPermissionListener((code, names, results) -> {
                // Results for any other request code are ignored here.
                if (code != requestCode) {
                    return false;
                }
                for (int result : results) {
                    if (result != PackageManager.PERMISSION_GRANTED) {
                        // Any denial returns without calling back, so onGranted is only ever
                        // called with true.
                        return true;
                    }
                }
                callback.onGranted(true);
                return true;
            });
        }
        ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), requestCode);
    }

    public interface GrantedCallback {
        void onGranted(boolean allGranted);
    }
}
