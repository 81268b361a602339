package com.imagepicker.b;

import com.facebook.react.modules.core.PermissionListener;

/**
 * An activity that hands permission results to the listener it is given.
 */
public interface a_2 {
    void setPermissionListener(PermissionListener listener);
}
