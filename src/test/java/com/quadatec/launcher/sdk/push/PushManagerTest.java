/*
 * Exercises the two delivery paths of the PushManager singleton. A message for a package with a
 * registered callback goes straight to that callback. Any other message is queued until
 * getPushMessageList takes it out. Each test uses package names of its own. The message helper
 * sets only a PushMessage's package and value.
 */
package com.quadatec.launcher.sdk.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PushManagerTest {

    private static PushMessage message(String pkg, String value) {
        PushMessage message = new PushMessage();
        message.packagename = pkg;
        message.value = value;
        return message;
    }

    @Test
    public void registeredPackagesGetTheirMessagesAtOnceAndOthersAreQueued() {
        PushManager manager = PushManager.getInstance();
        final List<PushMessage> received = new ArrayList<>();
        // Registering a non-empty package with a real callback reports true.
        assertTrue(manager.registeredCallBack("com.tv.weather", received::add));
        PushMessage direct = message("com.tv.weather", "sunny");
        manager.addPushMessage(direct);
        manager.addPushMessage(message("com.tv.news", "queued"));
        assertEquals(1, received.size());
        assertSame(direct, received.get(0));
        // A message handed to its callback is not queued as well, so the package's list is empty.
        assertTrue(manager.getPushMessageList("com.tv.weather").isEmpty());

        // Once the callback is unregistered, the same package falls back to queuing, and the
        // received list stays at one message.
        manager.unregisteredCallBack("com.tv.weather");
        manager.addPushMessage(message("com.tv.weather", "later"));
        assertEquals(1, received.size());
        assertEquals("later", manager.getPushMessageList("com.tv.weather").get(0).value);
        assertEquals("queued", manager.getPushMessageList("com.tv.news").get(0).value);
    }

    @Test
    public void queuedMessagesAreTakenNewestFirstIgnoringCase() {
        PushManager manager = PushManager.getInstance();
        // The test expects null before anything is queued here, while at 98 a package with no
        // messages gets an empty list once others are queued.
        assertNull(manager.getPushMessageList("com.tv.music"));
        manager.addPushMessage(message("com.tv.music", "old"));
        manager.addPushMessage(message("com.tv.video", "other"));
        // The upper-case package still counts as com.tv.music below, so the test requires matching
        // that ignores case.
        manager.addPushMessage(message("COM.TV.MUSIC", "new"));

        assertTrue(manager.getPushMessageList("com.tv.none").isEmpty());
        // "new" was added after "old" yet comes first, so the list is expected newest first.
        List<PushMessage> music = manager.getPushMessageList("com.tv.music");
        assertEquals(2, music.size());
        assertEquals("new", music.get(0).value);
        assertEquals("old", music.get(1).value);
        // Reading a package's list takes its messages out, so a second read is empty.
        assertTrue(manager.getPushMessageList("com.tv.music").isEmpty());
        // Only the package asked for is drained; the video message is still queued.
        assertEquals(1, manager.getPushMessageList("com.tv.video").size());
    }

    @Test
    public void emptyPackagesAndNullCallbacksAreRefused() {
        PushManager manager = PushManager.getInstance();
        // Registration refuses an empty package name and reports false.
        assertFalse(manager.registeredCallBack("", message -> { }));
        assertFalse(manager.registeredCallBack("com.tv.shop", null));
        // A null message and a message with an empty package are dropped without throwing, so
        // nothing can be found under "" afterwards.
        manager.addPushMessage(null);
        manager.addPushMessage(message("", "dropped"));
        assertNull(manager.getPushMessageList(""));
    }
}
