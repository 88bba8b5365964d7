/*
 * Checks that PlaySoundUtils.play before init only writes one log entry under its tag, and that
 * calling init twice still leaves sounds playing without logging.
 */
package com.quadatec.launcher.sdk.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class PlaySoundUtilsTest {

    @Test
    public void playBeforeInitOnlyLogsAndAfterASecondInitTheSoundStillPlays() {
        Context context = RuntimeEnvironment.getApplication();
        PlaySoundUtils.getInstance().play(context, 1);
        assertEquals(1, ShadowLog.getLogsForTag("PlaySoundUtils").size());
        assertTrue(ShadowLog.getLogsForTag("PlaySoundUtils").get(0).msg.contains("mSound is null"));

        PlaySoundUtils.getInstance().init(context);
        PlaySoundUtils.getInstance().init(context);
        PlaySoundUtils.getInstance().play(context, 1);
        // Neither play after init, with id 1 or id 10, adds a log entry, so the count stays at the
        // single entry from before init.
        PlaySoundUtils.getInstance().play(context, 10);
        assertEquals(1, ShadowLog.getLogsForTag("PlaySoundUtils").size());
    }
}
