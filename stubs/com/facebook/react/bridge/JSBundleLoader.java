// Stand-in for React Native (see README): a plain Java replacement for the members this app calls.
package com.facebook.react.bridge;

import android.content.Context;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/** Names the bundle an instance loads: an asset ("assets://name") or a file path. */
public abstract class JSBundleLoader {
    private final String mSourceUrl;

    JSBundleLoader(String sourceUrl) {
        mSourceUrl = sourceUrl;
    }

    /**
     * loadSynchronously and context are ignored in this stub.
     */
    public static JSBundleLoader createAssetLoader(Context context, String assetUrl, boolean loadSynchronously) {
        return new JSBundleLoader(assetUrl) {
            @Override
            InputStream open(Context c) throws IOException {
                return c.getAssets().open(assetUrl.substring("assets://".length()));
            }
        };
    }

    public static JSBundleLoader createFileLoader(String fileName) {
        return new JSBundleLoader(fileName) {
            @Override
            InputStream open(Context c) throws IOException {
                return new FileInputStream(fileName);
            }
        };
    }

    public String getSourceUrl() {
        return mSourceUrl;
    }

    abstract InputStream open(Context context) throws IOException;
}
