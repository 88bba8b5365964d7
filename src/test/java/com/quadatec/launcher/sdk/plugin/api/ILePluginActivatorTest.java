/*
 * Checks that a host can drive a plugin through the ILePluginActivator contract: start, start with
 * extras, then stop. The plugin is an anonymous implementation that records each call in a shared
 * list, so the whole order can be compared as one string at the end.
 */
package com.quadatec.launcher.sdk.plugin.api;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import letv.plugin.framework.base.WidgetContext;

@RunWith(RobolectricTestRunner.class)
public class ILePluginActivatorTest {

    @Test
    public void theHostStartsAndStopsAPluginThroughTheContract() throws Exception {
        final List<String> calls = new ArrayList<>();
        ILePluginActivator plugin = new ILePluginActivator() {
            public void start(WidgetContext context) {
                calls.add("start");
            }

            public void stop(WidgetContext context) {
                calls.add("stop");
            }

            public void start(WidgetContext context, Bundle extra) {
                // Reading the page extra makes the entry prove that the Bundle reached the
                // two-argument start; a missing key would record "start null", because
                // Bundle.getString gives null for it.
                calls.add("start " + extra.getString("page"));
            }
        };
        // None of the plugin's methods reads the context, so a context built with no arguments is
        // enough.
        WidgetContext context = new WidgetContext();
        Bundle extra = new Bundle();
        extra.putString("page", "index");
        plugin.start(context);
        plugin.start(context, extra);
        plugin.stop(context);
        // List.toString joins the entries with ", " inside brackets, so this one comparison checks
        // all three entries and the order of the calls.
        assertEquals("[start, start index, stop]", calls.toString());
    }
}
