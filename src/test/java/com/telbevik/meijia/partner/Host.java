package com.telbevik.meijia.partner;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.facebook.react.ReactApplication;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactContext;
import com.pritefen.SlashActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

/** Does the host's part: starts the app as Android would and reaches its modules as JS does. */
public final class Host {

    /** Launches SlashActivity, follows its intent to MainActivity (with the launch URI) and resumes it. */
    public static ActivityController<MainActivity> start(String uri) {
        try {
            // FileProvider keeps each authority's roots statically, and every test has new folders.
            Field cache = FileProvider.class.getDeclaredField("sCache");
            cache.setAccessible(true);
            ((Map<?, ?>) cache.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            // Fails loudly rather than starting with another test's roots.
            throw new AssertionError(e);
        }
        ActivityController<SlashActivity> slash = Robolectric.buildActivity(SlashActivity.class).setup();
        // Robolectric records started activities instead of launching them, so SlashActivity's
        // intent is taken and replayed here.
        Intent next = shadowOf(slash.get()).getNextStartedActivity();
        if (uri != null) {
            // The URI becomes the intent data, which SDKModule.getOpenAddr hands to JS.
            next.setData(Uri.parse(uri));
        }
        // setup takes MainActivity through create, start and resume.
        return Robolectric.buildActivity(MainActivity.class, next).setup();
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    public static ReactContext react() {
        // Null until the React context has been created.
        return ((ReactApplication) app()).getReactNativeHost().getReactInstanceManager().getCurrentReactContext();
    }

    public static <T extends NativeModule> T module(Class<T> type) {
        return react().getNativeModule(type);
    }

    public static void idle() {
        // Runs only what is due now and never advances the looper clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until done holds, for 10 seconds at most. */
    public static void await(BooleanSupplier done) {
        // A wall-clock deadline, because background threads such as downloads run in real time.
        long end = System.currentTimeMillis() + 10_000;
        // Idles before the first check and after every sleep, so results posted from other threads
        // reach the main thread.
        for (idle(); !done.getAsBoolean(); idle()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            try {
                // Gives background threads time to make progress between checks.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The data of each event of that name that JS received, in order. */
    public static List<String> js(String event) {
        // Example: the log line "RCTDeviceEventEmitter.emit: [done, {a:1}]" yields "{a:1}". The
        // trailing "]" is dropped by the substring.
        String prefix = "RCTDeviceEventEmitter.emit: [" + event + ", ";
        return ShadowLog.getLogsForTag(ReactContext.JS_TAG).stream().map(l -> l.msg).filter(m -> m.startsWith(prefix))
                .map(m -> m.substring(prefix.length(), m.length() - 1)).collect(Collectors.toList());
    }

    /** The text of the latest toast, custom (ToastManager) or plain. */
    public static String toast() {
        Toast toast = ShadowToast.getLatestToast();
        if (toast == null) {
            return null;
        }
        // Only a custom toast's view holds R.id.toast_text. Anything else falls back to the plain
        // toast text.
        TextView text = toast.getView() == null ? null : toast.getView().findViewById(R.id.toast_text);
        return text != null ? text.getText().toString() : ShadowToast.getTextOfLatestToast();
    }

    public static void grant(String... permissions) {
        shadowOf(app()).grantPermissions(permissions);
    }

    /** Installs WeChat as its OpenSDK checks it: package, signing certificate and build metadata. */
    public static void installWeChat() throws Exception {
        // The certificate is read from the SDK's own constant, so it always matches what the SDK
        // compares against.
        Field signature = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
        signature.setAccessible(true);
        PackageInfo info = new PackageInfo();
        info.packageName = "com.tencent.mm";
        info.signatures = new Signature[]{new Signature((String) signature.get(null))};
        info.applicationInfo = new android.content.pm.ApplicationInfo();
        info.applicationInfo.packageName = "com.tencent.mm";
        info.applicationInfo.metaData = new Bundle();
        info.applicationInfo.metaData.putInt("com.tencent.mm.BuildInfo.OPEN_SDK_VERSION", 0x28000000);
        info.applicationInfo.metaData.putString("com.tencent.mm.BuildInfo.OPEN_SDK_PAY_ENTRY_CLASSNAME",
                "com.tencent.mm.plugin.base.stub.WXPayEntryActivity");
        shadowOf(app().getPackageManager()).installPackage(info);
    }

    /** Sets a static field, e.g. to drop a singleton built in an earlier test. */
    public static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** Runs the step with System.exit blocked and tells whether the step asked to exit. */
    public static boolean exits(Runnable step) {
        // Needs a JVM that still allows installing a SecurityManager. Every other permission check
        // passes, and only exit throws.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(java.security.Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit");
            }
        });
        try {
            step.run();
            return false;
        } catch (RuntimeException e) {
            // The exit may arrive wrapped by a lifecycle call, so the whole cause chain is
            // searched.
            for (Throwable t = e; t != null; t = t.getCause()) {
                if (t instanceof SecurityException && "exit".equals(t.getMessage())) {
                    return true;
                }
            }
            // Any other failure propagates unchanged.
            throw e;
        } finally {
            // Removed even on failure, so no later code runs under it.
            System.setSecurityManager(null);
        }
    }

    /** Records what JS would receive through a callback or a promise. */
    public static class Calls implements Callback, Promise {
        /**
         * Methods are synchronized because JS-facing calls can come from background threads while
         * the test thread reads.
         */
        public final List<Object[]> calls = new ArrayList<>();

        @Override
        public synchronized void invoke(Object... args) {
            calls.add(args);
        }

        @Override
        public synchronized void resolve(Object value) {
            // Promise outcomes are tagged "resolve" or "reject" in slot 0.
            calls.add(new Object[]{"resolve", value});
        }

        @Override
        public synchronized void reject(String code, String message) {
            calls.add(new Object[]{"reject", code, message});
        }

        public synchronized Object[] last() {
            // Null until anything is recorded, which is what tests await on.
            return calls.isEmpty() ? null : calls.get(calls.size() - 1);
        }
    }
}
