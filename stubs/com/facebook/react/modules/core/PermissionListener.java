// Stand-in for React Native (see README): a plain Java replacement for the members this app calls.
package com.facebook.react.modules.core;

public interface PermissionListener {
    boolean onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
}
