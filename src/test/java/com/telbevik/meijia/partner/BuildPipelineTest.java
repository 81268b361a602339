/*
 * Checks that the app's string resources reach the Robolectric runtime by reading mc_lib_confirm
 * and expecting its Chinese confirm text.
 */
package com.telbevik.meijia.partner;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BuildPipelineTest {

    @Test
    public void appResourcesReachTheRuntime() {
        assertEquals("确定", RuntimeEnvironment.getApplication().getString(R.string.mc_lib_confirm));
    }
}
