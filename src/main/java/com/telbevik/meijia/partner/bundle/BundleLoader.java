/*
 * Downloads a zipped React Native bundle, unpacks it, and checks before use that the unpacked
 * bundle still matches what was unpacked. downloadBundle hands the zip to the shared
 * DownloadManager, unzips it on an io thread, stores a key derived from the bundle's MD5 in
 * PrefsStore and reports the bundle path on the main thread. findValidBundle later recomputes that
 * key and compares it, together with a disable switch and a version check, and records the outcome
 * through PrefsStore.setRnBundle. injectBundleLoader points the running ReactInstanceManager at a
 * chosen bundle file or asset.
 */
package com.telbevik.meijia.partner.bundle;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.facebook.react.ReactInstanceManager;
import com.facebook.react.bridge.JSBundleLoader;
import com.facebook.react.bridge.ReactApplicationContext;
import com.telbevik.meijia.partner.bridge.AddressUtil;
import com.telbevik.meijia.partner.logging.Logger;
import com.telbevik.meijia.partner.bridge.Md5Utils;
import com.telbevik.meijia.partner.bridge.PrefsStore;
import com.telbevik.meijia.partner.download.DownloadManager;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.Observable;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class BundleLoader {

    /**
     * Replaces any file callback already set on the singleton manager, so only the latest caller
     * is told when the zip is written.
     */
    public static void downloadBundle(String downloadUrl, File parent, Consumer<? super String> callback) {
        DownloadManager manager = DownloadManager.getInstance();
        manager.setFileCallback(file -> {
            // Runs on an io thread; if unzip throws, the rest of this map is skipped, the zip
            // stays on disk, the error is only logged and callback is never called.
            Observable.just(file).map(zipFile -> {
                // Unpacks next to the zip, so the bundle lands at
                // parent/bundle/index.android.bundle; findValidBundle looks under the files
                // directory, so it finds this bundle only when parent is that directory and path
                // is index.android.bundle.
                unzip(file, zipFile.getParent());
                File bundleFile = new File(zipFile.getParent() + "/bundle/index.android.bundle");
                String bundlePath = "";
                if (bundleFile.exists()) {
                    bundlePath = bundleFile.getAbsolutePath();
                    String md5 = Md5Utils.md5OfFile(bundleFile.getAbsolutePath());
                    if (!TextUtils.isEmpty(md5)) {
                        // The key is the MD5 of the file's MD5 text plus a fixed string;
                        // findValidBundle recomputes it with the same string, so both must change
                        // together. An empty hash leaves the previous key in place.
                        PrefsStore.setBundleKey(Md5Utils.md5Of(md5 + "4rz2xsc96mbk5p1q"));
                    }
                }
                // The zip is removed and the downloaded flag is set whether or not a bundle was
                // found; a missing bundle is reported as an empty path, not as an error.
                deleteFile(file.getAbsolutePath());
                PrefsStore.setRnDownloaded(true);
                return bundlePath;
            }).subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(bundlePath -> {
                        if (callback != null) {
                            callback.accept(bundlePath);
                        }
                    }, throwable -> Logger.log(throwable + ""));
        });
        // The zip is always saved as bundle.zip directly inside parent, replacing one left there
        // before.
        manager.startDownload(downloadUrl, parent.getAbsolutePath() + "/bundle.zip");
    }

    /**
     * Returns the absolute path of filesDir/bundle/path only when every check passes, otherwise
     * null; each outcome is recorded through PrefsStore.setRnBundle, true only on the success
     * path. The cheap checks run before the file is hashed.
     */
    public static String findValidBundle(Context context, String path) {
        File bundleFile = null;
        try {
            bundleFile = new File(context.getFilesDir().getAbsolutePath() + "/bundle/" + path);

            if (!bundleFile.exists()) {
                PrefsStore.setRnBundle(false);
                return null;
            }

            if (AddressUtil.isBundleDisabled(context)) {
                PrefsStore.setRnBundle(false);
                return null;
            }

            int appVersion = AddressUtil.getVersionCode(context);
            int bundleVersion = PrefsStore.getBundleVersion();

            // Any difference rejects the bundle, higher or lower: app version 12 with stored
            // bundle version 11 returns null.
            if (appVersion != bundleVersion) {
                PrefsStore.setRnBundle(false);
                return null;
            }

            // The file is rehashed on every call, so any change to its bytes after download yields
            // a different key and rejects it.
            String md5 = Md5Utils.md5OfFile(bundleFile.getAbsolutePath());
            String key = Md5Utils.md5Of(md5 + "4rz2xsc96mbk5p1q");
            String storedKey = PrefsStore.getBundleKey();
            if (!TextUtils.equals(key, storedKey)) {
                PrefsStore.setRnBundle(false);
                return null;
            }

            PrefsStore.setRnBundle(true);
            return context.getFilesDir().getAbsolutePath() + "/bundle/" + path;
        } catch (Exception e) {
            PrefsStore.setRnBundle(false);
            e.printStackTrace();
            return null;
        }

    }

    /**
     * Extracts every entry of zipFile under descDir, creating folders as needed and overwriting
     * existing files. A missing zip is logged and returns without error; any other failure is
     * logged and rethrown wrapped in RuntimeException, and the zip is closed in finally in every
     * case.
     */
    public static void unzip(File zipFile, String descDir) throws RuntimeException {
        long before = System.currentTimeMillis();
        if (!zipFile.exists()) {
            Logger.log("文件解压:zip文件不存在:" + zipFile.getAbsolutePath());
            return;
        }
        ZipFile zip = null;
        try {
            zip = new ZipFile(zipFile);
            // The trailing separator makes the prefix test match whole directory names: with
            // descDir /a/out, an entry resolving to /a/out2/x fails against /a/out/ and is
            // skipped, while /a/out/x passes.
            String descRoot = new File(descDir + "/").getCanonicalPath() + File.separator;
            for (Enumeration entries = zip.entries(); entries.hasMoreElements(); ) {
                ZipEntry entry = (ZipEntry) entries.nextElement();
                Logger.log("文件解压:解压" + entry.getName());
                // 跳过会落到输出目录之外的条目
                if (!new File(descDir + "/" + entry.getName()).getCanonicalPath().startsWith(descRoot)) {
                    continue;
                }
                if (entry.isDirectory()) {
                    String dirPath = descDir + "/" + entry.getName();
                    File dir = new File(dirPath);
                    dir.mkdirs();
                } else {
                    File targetFile = new File(descDir + "/" + entry.getName());
                    if (!targetFile.getParentFile().exists()) {
                        targetFile.getParentFile().mkdirs();
                    }
                    // createNewFile does nothing when the file exists; the FileOutputStream below
                    // then truncates it, so an existing file is overwritten.
                    targetFile.createNewFile();
                    try (InputStream is = zip.getInputStream(entry);
                         FileOutputStream fos = new FileOutputStream(targetFile)) {
                        int len = 0;
                        // Copies in 2048-byte chunks; try-with-resources closes both streams even
                        // when a read or write fails.
                        byte[] buff = new byte[2048];
                        while ((len = is.read(buff)) != -1) {
                            fos.write(buff, 0, len);
                        }
                    }
                }
            }
            Logger.log("文件解压:解压完成，耗时：" + (System.currentTimeMillis() - before) + " ms");
        } catch (Exception e) {
            e.printStackTrace();
            Logger.log("文件解压:解压失败,error:" + e);
            throw new RuntimeException(e);
        } finally {
            Logger.log("文件解压:解压文件:" + zipFile.getAbsolutePath());
            Logger.log("文件解压:输出路径:" + descDir + "/");
            if (zip != null)
                try {
                    zip.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
        }
    }

    public static void deleteFile(String path) {
        File file = new File(path);
        if (file.exists()) {
            file.delete();
        }
    }

    /**
     * Swaps the bundle loader of the app's ReactInstanceManager; it does nothing when no activity
     * is current, and the cast requires the Application to implement ReactApplication. Every
     * failure, including a missing mBundleLoader field, is only printed.
     */
    public static void injectBundleLoader(ReactApplicationContext context, String url, boolean devMode) {
        try {
            Activity activity = context.getCurrentActivity();
            if (activity == null) {
                return;
            }
            //通过ReactNativeHost拿到实例管理器
            com.facebook.react.ReactApplication application = (com.facebook.react.ReactApplication) activity.getApplication();
            ReactInstanceManager instanceManager = application.getReactNativeHost().getReactInstanceManager();
            JSBundleLoader bundleLoader;
            // The prefix test ignores case, but the url is passed to createAssetLoader unchanged.
            if (url.toLowerCase().startsWith("assets://")) {
                //assets:// 开头时从assets目录加载
                bundleLoader = JSBundleLoader.createAssetLoader(context, url, false);
            } else {
                bundleLoader = JSBundleLoader.createFileLoader(url);
            }
            //利用反射替换其中的mBundleLoader
            Class<?> clazz = instanceManager.getClass();
            // getDeclaredField searches only the runtime class itself, so if the manager is a
            // subclass that does not declare mBundleLoader, the lookup throws.
            Field field = clazz.getDeclaredField("mBundleLoader");
            field.setAccessible(true);
            field.set(instanceManager, bundleLoader);
            // Only in devMode is the React context rebuilt, on the main thread, so the new loader
            // is used right away; otherwise this method only replaces the field.
            if (devMode) {
                new Handler(Looper.getMainLooper()).post(() -> {
                    try {
                        instanceManager.recreateReactContextInBackground();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                });
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
