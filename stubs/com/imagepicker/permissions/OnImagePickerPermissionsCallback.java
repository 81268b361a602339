// Stand-in for react-native-image-picker (see README): the callback type its host activity implements.
package com.imagepicker.permissions;

import com.facebook.react.modules.core.PermissionListener;

/**
 * An activity that hands permission results to the listener it is given.
 */
public interface OnImagePickerPermissionsCallback {
    void setPermissionListener(PermissionListener listener);
}
