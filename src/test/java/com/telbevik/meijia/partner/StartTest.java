/*
 * Checks start-up through Host: the React root runs the bundled app, the launch URI reaches JS
 * both as an openAddr event and through SDKModule.getOpenAddr, and a later VIEW intent sends a
 * further openAddr. It also checks that the login module is registered under its name and that no
 * native module exposes two ReactMethod methods with the same name.
 */
package com.telbevik.meijia.partner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReactMethod;
import com.telbevik.meijia.partner.rn.MjtLoginModule;
import com.telbevik.meijia.partner.rn.SDKModule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void startShowsTheReactAppAndHandsTheLaunchUriToJs() {
        ActivityController<MainActivity> main = Host.start("partner://open?page=home");

        // React Native's log lines show the app key and that the bundle is loaded from assets.
        assertTrue(ShadowLog.getLogsForTag("ReactNative").stream()
                .anyMatch(l -> l.msg.startsWith("Running \"pritefen\" with bundle assets://index.android.bundle")));
        // One log line names both SDKModule and CTRNViewController, which the test takes as proof
        // both are registered.
        assertTrue(ShadowLog.getLogsForTag("ReactNative").stream()
                .anyMatch(l -> l.msg.contains(" SDKModule") && l.msg.contains(" CTRNViewController")));
        assertEquals("[partner://open?page=home]", Host.js("openAddr").toString());
        Host.Calls addr = new Host.Calls();
        // getOpenAddr answers synchronously, so the collector can be read without waiting.
        Host.module(SDKModule.class).getOpenAddr(addr);
        assertEquals("partner://open?page=home", addr.last()[0]);

        // A new intent on the running activity emits a second openAddr event rather than
        // restarting the app.
        main.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("partner://open?page=order")));
        assertEquals("partner://open?page=order", Host.js("openAddr").get(1));
    }

    @Test
    public void loginModuleIsRegisteredUnderItsName() {
        Host.start(null);
        MjtLoginModule login = Host.module(MjtLoginModule.class);
        assertNotNull(login);
        assertEquals("MjtLoginModule", login.getName());
    }

    /** React Native refuses a module whose JS methods share a name. */
    @Test
    public void everyModuleNamesEachJsMethodOnce() throws Exception {
        Host.start(null);
        // mNativeModules is private in ReactContext, so it is read by reflection; the test depends
        // on that field name.
        Field modules = ReactContext.class.getDeclaredField("mNativeModules");
        modules.setAccessible(true);
        for (Object module : ((Map<?, ?>) modules.get(Host.react())).values()) {
            Set<String> names = new HashSet<>();
            // getMethods includes inherited public methods, and only names are compared, so
            // overloads with different parameters also count as duplicates.
            for (Method method : module.getClass().getMethods()) {
                if (method.isAnnotationPresent(ReactMethod.class)) {
                    // The method name is the failure message, pointing straight at the clashing
                    // method.
                    assertTrue(method.getName(), names.add(method.getName()));
                }
            }
        }
    }
}
