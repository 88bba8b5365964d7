package com.quadatec.launcher.sdk.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PluginToolsTest {

    @Test
    public void defaultPagePathIsUnderThePluginsPagesAndNeedsIdAndPage() {
        Context context = RuntimeEnvironment.getApplication();
        // The expected value ends with a slash after the page name, so a result without that slash
        // fails.
        assertEquals("file://" + context.getFilesDir().getPath() + "/plugins_data/weather/pages/index/",
                PluginTools.getDefaultPagePath(context, "weather", "index"));
        assertNull(PluginTools.getDefaultPagePath(context, "", "index"));
        assertNull(PluginTools.getDefaultPagePath(context, "weather", null));
    }
}
