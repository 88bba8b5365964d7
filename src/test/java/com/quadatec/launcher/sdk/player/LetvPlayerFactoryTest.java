/*
 * Tests LetvPlayerFactory's static player registry. The cases are: instantiate with and without a
 * listener, release of earlier players by a non-preview one, calls on a released player, async
 * creation on the player-loop thread, and waiting for the boot.video.finish system property.
 * Reports records every onInstantiate together with the calling thread. tearDown switches async
 * mode off and removes all players, because the factory's state is static and would otherwise leak
 * into the next test.
 */
package com.quadatec.launcher.sdk.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemProperties;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LetvPlayerFactoryTest {

    private static class Reports implements LetvPlayer.OnInstantiateListener {
        final List<LetvPlayer> players = new ArrayList<>();
        final List<Integer> states = new ArrayList<>();
        final List<Thread> threads = new ArrayList<>();

        /**
         * The thread is recorded so the async test can check where the report was delivered.
         */
        public void onInstantiate(LetvPlayer player, int state) {
            players.add(player);
            states.add(state);
            threads.add(Thread.currentThread());
        }
    }

    @After
    public void tearDown() {
        LetvPlayerFactory.enableAsyncHandlePlayer(false);
        LetvPlayerFactory.removeAllPlayers();
    }

    @Test
    public void syncInstantiateReportsAReadyPlayerThatGetPlayerFinds() {
        Reports reports = new Reports();
        LetvPlayerFactory.instantiate(reports);
        assertEquals(1, reports.players.size());
        LetvPlayer player = reports.players.get(0);
        assertEquals(Integer.valueOf(0), reports.states.get(0));
        assertSame(player, LetvPlayerFactory.getPlayer(player.args.id));
        assertFalse(player.released());
    }

    @Test
    public void aNonPreviewPlayerReleasesTheEarlierOnes() {
        // Two players are created with true. The third, created with false, must release both,
        // notify their release listeners with true, leave only itself alive, and drop the first
        // from the registry.
        LetvPlayer first = LetvPlayerFactory.instantiate(true);
        LetvPlayer second = LetvPlayerFactory.instantiate(true);
        final List<Boolean> released = new ArrayList<>();
        first.setOnReleasedListener(released::add);
        second.setOnReleasedListener(released::add);

        LetvPlayer third = LetvPlayerFactory.instantiate(false);

        assertTrue(first.released() && second.released());
        assertEquals(2, released.size());
        assertTrue(released.get(0));
        assertEquals(1, LetvPlayerFactory.getAliveInstance());
        assertSame(third, LetvPlayerFactory.getPlayer(third.args.id));
        assertNull(LetvPlayerFactory.getPlayer(first.args.id));
    }

    @Test
    public void aReleasedPlayerReturnsDefaultsWithoutReachingMediaPlayer() throws Exception {
        LetvPlayer player = LetvPlayerFactory.instantiate(false);
        // ShadowMediaPlayer needs MediaInfo registered for the data source before prepare. Here
        // that is a 1000 ms duration and no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("video.mp4"), new MediaInfo(1000, 0));
        player.setDataSource("video.mp4");
        player.prepare();
        assertEquals(1000, player.getDuration());
        // Once released, start and prepare must do nothing, and the getters fall back to 0, false
        // or null instead of reaching the media player. The alive count drops to 0.
        player.release();
        player.start();
        player.prepare();
        assertEquals(0, player.getDuration());
        assertEquals(0, player.getCurrentPosition());
        assertFalse(player.isPlaying());
        assertNull(player.getTrackInfo());
        assertEquals(0, LetvPlayerFactory.getAliveInstance());
    }

    @Test
    public void asyncInstantiateBuildsOnThePlayerLoopAndReportsOnTheMainThread() throws Exception {
        LetvPlayerFactory.enableAsyncHandlePlayer(true);
        Reports reports = new Reports();
        LetvPlayerFactory.instantiate(reports);
        // In async mode nothing is reported on return. The loop sleeps before each idle, giving
        // the player-loop thread time to post the report back, for up to about five seconds.
        assertTrue(reports.players.isEmpty());
        for (int i = 0; i < 500 && reports.players.isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull(reports.players.get(0));
        // The report must come on the main looper's thread, while the supplier's handler runs on a
        // different looper.
        assertSame(Looper.getMainLooper().getThread(), reports.threads.get(0));
        assertTrue(LetvPlayerFactory.getPlayerLoopTaskSupplier().getHandler().getLooper()
                != Looper.getMainLooper());
    }

    @Test
    public void syncInstantiateWaitsForTheBootVideo() {
        // With the property at "0", both the plain and the preview request are held; 600 ms of
        // main-looper time produces no report. After it is set to "1", 200 ms more must deliver
        // both, leaving two alive players.
        SystemProperties.set("boot.video.finish", "0");
        Reports reports = new Reports();
        LetvPlayerFactory.instantiate(reports);
        Reports preview = new Reports();
        LetvPlayerFactory.instantiate(true, preview);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertTrue(reports.players.isEmpty());

        SystemProperties.set("boot.video.finish", "1");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(1, reports.players.size());
        assertEquals(1, preview.players.size());
        assertEquals(2, LetvPlayerFactory.getAliveInstance());
    }
}
