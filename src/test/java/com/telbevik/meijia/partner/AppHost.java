package com.telbevik.meijia.partner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** The README's start command: runs the app in Robolectric and prints its log. */
@RunWith(RobolectricTestRunner.class)
public class AppHost {

    @Test
    public void run() {
        // Sends the app's log to stdout so the run shows it.
        ShadowLog.stream = System.out;
        // The "uri" property may be unset. MainActivity then starts without launch data.
        Host.start(System.getProperty("uri"));
        Host.idle();
    }
}
