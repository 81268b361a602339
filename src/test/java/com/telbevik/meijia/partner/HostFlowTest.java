/*
 * Starts the app through Host and calls React Native modules directly to check each host-facing
 * action. These are closing or finishing the screen, asking to exit on ExitEvent, recreating the
 * React context, and switching the JVM-wide proxy. They also include exposing environment
 * constants, passing host tickets and the launch URI to JS, and storing the mini-program type. Two
 * tests swap in HostApp through @Config and reset its static fields to their defaults at the end.
 */
package com.telbevik.meijia.partner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.facebook.react.bridge.ReactContext;
import com.telbevik.meijia.partner.bridge.PrefsStore;
import com.telbevik.meijia.partner.event.EventBusHelper;
import com.telbevik.meijia.partner.event.ExitEvent;
import com.telbevik.meijia.partner.openapi.PartnerApplication;
import com.telbevik.meijia.partner.rn.CustomGetEnv;
import com.telbevik.meijia.partner.rn.GoBackModule;
import com.telbevik.meijia.partner.rn.MiniEnvModule;
import com.telbevik.meijia.partner.rn.ProxyModule;
import com.telbevik.meijia.partner.rn.ReloadModule;
import com.telbevik.meijia.partner.rn.SDKModule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.net.Proxy;
import java.net.ProxySelector;
import java.net.URI;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class HostFlowTest {

    /** A host that hands over its own build environment and ticket. */
    public static class HostApp extends PartnerApplication {
        /**
         * Static and read on every getConstants call, so a test can change them between calls and
         * see the new value.
         */
        static String buildEnv = "release";
        static String ticket = "";

        @Override
        public Map<String, Object> getConstants() {
            // Starts from the parent's constants and overwrites only these two keys.
            Map<String, Object> constants = super.getConstants();
            constants.put("buildEnv", buildEnv);
            constants.put("ticket", ticket);
            return constants;
        }
    }

    @Test
    public void backToHostClosesTheScreen() {
        ActivityController<MainActivity> main = Host.start(null);
        Host.module(SDKModule.class).backToHost();
        assertTrue(main.get().isFinishing());
    }

    @Test
    public void exitEventEndsTheAppWhenTheScreenStops() {
        ActivityController<MainActivity> main = Host.start(null);
        EventBusHelper.postEvent(new ExitEvent());
        assertTrue(main.get().isFinishing());
        // Finishing happens as soon as the event is posted. The request to exit is made as the
        // activity is paused and stopped, and Host.exits catches it instead of letting the JVM
        // end.
        assertTrue(Host.exits(() -> main.pause().stop()));
    }

    @Test
    public void goBackFinishesTheCurrentScreen() {
        ActivityController<MainActivity> main = Host.start(null);
        Host.module(GoBackModule.class).goBack();
        assertTrue(main.get().isFinishing());
    }

    @Test
    public void reloadAppRecreatesTheReactContext() {
        Host.start(null);
        ReactContext before = Host.react();
        Host.module(ReloadModule.class).reloadApp();
        // Idling lets the reload complete before the contexts are compared; the new context is
        // then attached to MainActivity.
        Host.idle();
        assertNotSame(before, Host.react());
        assertTrue(Host.react().getCurrentActivity() instanceof MainActivity);
    }

    @Test
    public void proxySwitchesTheSystemProxyAndReloadsOnlyWithoutNetwork() {
        Host.start(null);
        ReactContext first = Host.react();
        // The JVM default selector is kept so a later check can tell that openProxy put that same
        // object back.
        ProxySelector system = ProxySelector.getDefault();
        Host.module(ProxyModule.class).closeProxy();
        Host.idle();
        assertNotSame(system, ProxySelector.getDefault());
        assertEquals(Proxy.NO_PROXY, ProxySelector.getDefault().select(URI.create("http://127.0.0.1/")).get(0));
        // With a network present, closeProxy swaps in a selector that answers NO_PROXY but leaves
        // the React context alone.
        assertSame(first, Host.react());

        ConnectivityManager cm = (ConnectivityManager) Host.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, openProxy also rebuilds the React context after restoring the
        // default selector.
        shadowOf(cm).setActiveNetworkInfo(null);
        Host.module(ProxyModule.class).openProxy();
        Host.idle();
        assertSame(system, ProxySelector.getDefault());
        assertNotSame(first, Host.react());
    }

    @Test
    @Config(application = HostApp.class)
    public void envConstantsMapTheHostBuildEnv() {
        Host.start(null);
        Map<String, Object> constants = Host.module(CustomGetEnv.class).getConstants();
        assertEquals(1, constants.get("appBuild"));
        assertEquals("1.0.0", constants.get("appVersion"));
        assertTrue(constants.get("userAgent") instanceof String);
        assertTrue(constants.containsKey("statusBarHeight") && constants.containsKey("deviceIdentify")
                && constants.containsKey("ip"));
        assertEquals(android.os.Build.VERSION.RELEASE, constants.get("OSVersion"));
        assertEquals("release", constants.get("buildEnv"));
        // Each pair is a host value and the value JS should get: dev2 becomes test2, STG becomes
        // stage, Debug becomes test and prod becomes release. The host value also serves as the
        // assertion message.
        String[][] cases = {{"dev2", "test2"}, {"STG", "stage"}, {"Debug", "test"}, {"prod", "release"}};
        for (String[] c : cases) {
            HostApp.buildEnv = c[0];
            // The constants are fetched again after each change, so each case sees its own
            // buildEnv.
            assertEquals(c[0], c[1], Host.module(CustomGetEnv.class).getConstants().get("buildEnv"));
        }
        HostApp.buildEnv = "release";
    }

    @Test
    @Config(application = HostApp.class)
    public void hostTicketsAndOpenAddrReachJs() {
        HostApp.ticket = "T-1";
        // The launch URI given to Host.start comes back unchanged from getOpenAddr.
        Host.start("partner://x");
        Host.Calls tickets = new Host.Calls();
        Host.module(SDKModule.class).getHostTickets(tickets);
        assertEquals("T-1", tickets.last()[0]);
        Host.Calls addr = new Host.Calls();
        Host.module(SDKModule.class).getOpenAddr(addr);
        assertEquals("partner://x", addr.last()[0]);
        HostApp.ticket = "";
    }

    @Test
    public void changeMiniEnvStoresTheMiniProgramType() {
        Host.start(null);
        // Any name outside the three known types falls back to release.
        String[][] cases = {{"WXMiniProgramTypeTest", "test"}, {"WXMiniProgramTypePreview", "preview"},
                {"WXMiniProgramTypeRelease", "release"}, {"other", "release"}};
        for (String[] c : cases) {
            Host.module(MiniEnvModule.class).changeMiniEnv(c[0]);
            assertEquals(c[1], PrefsStore.getMiniEnv());
        }
    }
}
