/*
 * Checks how LetvManagerUtil caches device values that the tests supply by setting system
 * properties. Each check reads a value, changes the property, and reads again to see whether the
 * first answer was kept. The cases differ: null strings are asked again, a false boolean and a
 * null device are kept, and an unset device type of -1 is asked again.
 */
package com.quadatec.launcher.sdk.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import android.content.Context;
import android.os.SystemProperties;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LetvManagerUtilTest {

    @Test
    public void stringGettersAskAgainWhileNullThenKeepTheFirstValue() {
        Context context = RuntimeEnvironment.getApplication();
        // This read comes before any property is set. The null it gives must not be cached, or the
        // loop below would see null instead of "first".
        assertNull(LetvManagerUtil.getLetvUiType());
        String[] keys = {"letv.ui.type", "letv.mac", "letv.model", "letv.device.key", "letv.ua",
                "letv.release.version", "letv.general.param"};
        for (String key : keys) {
            SystemProperties.set(key, "first");
        }
        // Round 0 reads "first" and then sets every property to "second". Round 1 must still read
        // "first", which shows each getter keeps its first non-null value.
        for (int round = 0; round < 2; round++) {
            assertEquals("first", LetvManagerUtil.getLetvUiType());
            assertEquals("first", LetvManagerUtil.getLetvMac());
            assertEquals("first", LetvManagerUtil.getLetvModel());
            assertEquals("first", LetvManagerUtil.getLetvDeviceKey());
            assertEquals("first", LetvManagerUtil.getLetvUA(context));
            assertEquals("first", LetvManagerUtil.getLetvReleaseVersion());
            assertEquals("first", LetvManagerUtil.getGeneralParam());
            for (String key : keys) {
                SystemProperties.set(key, "second");
            }
        }
    }

    @Test
    public void domainsAreCachedPerTagAndANullTagThrows() {
        Context context = RuntimeEnvironment.getApplication();
        SystemProperties.set("letv.domain.api", "api.first");
        SystemProperties.set("letv.domain.img", "img.first");
        assertEquals("api.first", LetvManagerUtil.getDomain(context, "api"));
        SystemProperties.set("letv.domain.api", "api.second");
        // The api domain keeps "api.first" after its property changes, while "img" is a separate
        // tag and is read fresh.
        assertEquals("api.first", LetvManagerUtil.getDomain(context, "api"));
        assertEquals("img.first", LetvManagerUtil.getDomain(context, "img"));
        // A null tag is expected to throw some RuntimeException; the test does not name the
        // subclass.
        try {
            LetvManagerUtil.getDomain(context, null);
            fail();
        } catch (RuntimeException expected) {
        }
    }

    @Test
    public void falseAndNullAnswersAreCachedButAnUnsetDeviceTypeIsAskedAgain() {
        SystemProperties.set("letv.dtmb", "false");
        assertFalse(LetvManagerUtil.isLetvDtmb());
        SystemProperties.set("letv.dtmb", "true");
        // Unlike the string getters, a false answer is kept, so setting the property to true
        // afterwards changes nothing.
        assertFalse(LetvManagerUtil.isLetvDtmb());

        assertNull(LetvManagerUtil.getDevice("tuner"));
        SystemProperties.set("letv.device.tuner", "dvb");
        // A null device answer is also kept, so the later property value is not seen.
        assertNull(LetvManagerUtil.getDevice("tuner"));

        // -1 means the type is unset. It is asked again, so 3 is read next, and 3 is then kept
        // over 4.
        assertEquals(-1, LetvManagerUtil.getLetvDeviceType());
        SystemProperties.set("letv.device.type", "3");
        assertEquals(3, LetvManagerUtil.getLetvDeviceType());
        SystemProperties.set("letv.device.type", "4");
        assertEquals(3, LetvManagerUtil.getLetvDeviceType());
    }
}
