// Stand-in for React Native (see README): a plain Java replacement for the members this app calls.
package com.facebook.react;

import java.util.ArrayList;
import java.util.List;

/** The packages of the linked native libraries; a real build generates it, and none are linked here. */
public class PackageList {

    public PackageList(ReactNativeHost reactNativeHost) {
    }

    public List<ReactPackage> getPackages() {
        // Empty, unlike React Native, which always adds MainReactPackage.
        return new ArrayList<>();
    }
}
