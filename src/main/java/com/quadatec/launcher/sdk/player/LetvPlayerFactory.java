package com.quadatec.launcher.sdk.player;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.os.SystemProperties;
import android.text.TextUtils;

import com.quadatec.launcher.sdk.logger.Logger;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentSkipListMap;

@SuppressWarnings({"unused", "deprecation"})
public class LetvPlayerFactory {
    private static Logger mLogger = Logger.getLogger("SDK", "StvPlayerFactory");

    // Ordered by the ids this factory assigns, which rise with each player, so notification and
    // release walk players from oldest to newest. Safe to walk and change from the player loop and
    // the main thread at once.
    private static Map<Integer, LetvPlayer> sInstances;
    private static int sIndex = 0;
    private static Handler mHandler;
    // Marks posted notifications, the only callbacks a notification drops.
    private static final Object NOTIFY_TOKEN = new Object();

    private static final String KEY_BOOT_VIDEO_FINISH = "boot.video.finish";
    private static final String VALUE_BOOT_VIDEO_FINISHED = "1";

    private static final String TAG = "StvPlayerFactory";

    static {
        sInstances = new ConcurrentSkipListMap<Integer, LetvPlayer>();
        // A Handler built without a looper binds to the looper of the thread that first loads this
        // class. postNotify and the sync recheck run their work there.
        mHandler = new Handler();
    }

    public static void instantiate(LetvPlayer.OnInstantiateListener onInstantiateListener) {
        instantiate(false, onInstantiateListener);
    }

    public static void instantiate(boolean preview, LetvPlayer.OnInstantiateListener onInstantiateListener) {
        instantiate(null, preview, onInstantiateListener);
    }

    // Creates a player and reports it through postNotify. Which path runs depends on
    // sAsyncHandlePlayerEnable at the moment of the call.
    public static void instantiate(final PlayerArgs args, final boolean preview, final LetvPlayer.OnInstantiateListener onInstantiateListener) {
        if (sAsyncHandlePlayerEnable) {
            /**
             * Async: create the player on the player loop thread,
             * waiting for the boot video and for releasing players first.
             */
            mLogger.i("### Async to create player ###");
            PlayerArgsRunnable task = new PlayerArgsRunnable() {
                @Override
                public void run() {
                    // At most 100 checks of 200 ms, about 20 s. After that the player is created
                    // even if the boot video is still playing.
                    int tryCount = 100;
                    while (!isBootVideoFinished() && reCheckedCount < tryCount) {
                        mLogger.i("### isBootVideo playing >>> wait 200ms, reCheckedCount=" + reCheckedCount);
                        try {
                            Thread.sleep(200);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        reCheckedCount++;
                    }
                    // The counter is reused for the release wait. That wait has no attempt limit
                    // and loops while any registered player reports releasing.
                    reCheckedCount = 0;
                    while (hasReleasingPlayer()) {
                        mLogger.i("### hasReleasingPlayer >>> wait 200ms, reCheckedCount=" + reCheckedCount);
                        try {
                            Thread.sleep(200);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        reCheckedCount++;
                    }
                    LetvPlayer result = instantiate(args, preview);
                    result.setOnInstantiateListener(onInstantiateListener);
                    postNotify(result);
                }
            };
            // Must be set before posting: inside run, the simple name args resolves to this
            // inherited field, not to the method parameter.
            task.args = args;
            task.keep = preview;
            task.listener = onInstantiateListener;
            sAsyncPlayerLoopTaskSupplier.getHandler().post(task);
        } else {
            /**
             * Sync: create the player on the calling thread once the boot video has finished.
             */
            mLogger.i("### Sync to create player ###");
            PlayerArgsRunnable task = new PlayerArgsRunnable() {
                @Override
                public void run() {
                    if (!isBootVideoFinished()) {
                        // recheck after 200ms
                        reCheckedCount++;
                        mLogger.i("### isBootVideo playing >>> wait 200ms, reCheckedCount=" + reCheckedCount);
                        // The retry goes through mHandler, so while the boot video plays this call
                        // returns at once. The player is then created later on mHandler's thread,
                        // with no retry limit.
                        mHandler.postDelayed(this, 200);
                        return;
                    }
                    try {
                        LetvPlayer result = instantiate(args, preview);
                        result.setOnInstantiateListener(onInstantiateListener);
                        postNotify(result);
                    } catch (Exception e) {
                        mLogger.e("instantiate e" + e);
                    }
                }
            };
            // Set before run for the same reason as in the async path.
            task.args = args;
            task.keep = preview;
            task.listener = onInstantiateListener;
            task.run();
        }
    }

    // Notifies every registered player, not only target, then detaches target's listener and drops
    // the notifications still pending on mHandler; other requests' rechecks stay. Runs inline on
    // the main thread and is posted to mHandler otherwise.
    private static void postNotify(final LetvPlayer target) {
        Runnable task = new Runnable() {
            @Override
            public void run() {
                Iterator<Map.Entry<Integer, LetvPlayer>> iterator = sInstances.entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry<Integer, LetvPlayer> entry = iterator.next();
                    LetvPlayer value = entry.getValue();
                    value.doNotify();
                }
                target.setOnInstantiateListener(null);
                mHandler.removeCallbacksAndMessages(NOTIFY_TOKEN);
            }
        };

        if (Looper.myLooper() != Looper.getMainLooper()) {
            mHandler.postAtTime(task, NOTIFY_TOKEN, SystemClock.uptimeMillis());
        } else {
            task.run();
        }
    }

    private static boolean hasReleasingPlayer() {
        Iterator<Map.Entry<Integer, LetvPlayer>> iterator = sInstances.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<Integer, LetvPlayer> entry = iterator.next();
            LetvPlayer value = entry.getValue();
            if (value.isReleasing()) {
                return true;
            }
        }
        return false;
    }

    private static boolean isBootVideoFinished() {
        String bootVideoFinished = SystemProperties.get(KEY_BOOT_VIDEO_FINISH);
        // An unset or empty property counts as finished. Only a non-empty value other than "1"
        // after trimming means the boot video is still playing.
        if (!TextUtils.isEmpty(bootVideoFinished) && !VALUE_BOOT_VIDEO_FINISHED.equals(bootVideoFinished.trim())) {
            return false;
        } else {
            return true;
        }
    }

    @Deprecated
    public static LetvPlayer instantiate() {
        return instantiate(false);
    }

    @Deprecated
    public static LetvPlayer instantiate(boolean preview) {
        return instantiate(null, preview);
    }

    // If args.id is already registered, the stored player is returned. Otherwise the caller's args
    // gets a fresh id, e.g. sIndex 3 gives id 4. The player receives its own copy holding id, type
    // and creation time. One call at a time, as the player loop and the main thread may both call.
    @Deprecated
    public static synchronized LetvPlayer instantiate(PlayerArgs args, boolean preview) {
        mLogger.i("instantiate begin, alive count=" + getAliveInstance());
        LetvPlayer result = null;
        if (args == null) {
            // new player
            args = new PlayerArgs();
            args.id = ++sIndex;
        } else {
            if (sInstances.containsKey(args.id)) {
                mLogger.i("return already exist player");
                return sInstances.get(args.id);
            }
            args.id = ++sIndex;
        }

        // Unless preview, every existing player is released and the map cleared, so the new player
        // is the only one alive.
        if (!preview) {
            removeAllPlayers();
        }

        PlayerArgs current = new PlayerArgs();
        current.id = args.id;
        current.type = args.type;
        current.createTime = System.currentTimeMillis();

        result = new LetvPlayer(current);
        sInstances.put(current.id, result);
        // Lets a player drop itself from sInstances when it is removed.
        result.setOnRemovedListener(new OnRemovedListener());
        mLogger.i("instantiate end,   args=" + current.toString() + " alive count=" + getAliveInstance());

        return result;
    }

    public static LetvPlayer getPlayer(int id) {
        if (sInstances.containsKey(id)) {
            return sInstances.get(id);
        }
        return null;
    }

    // Releases each player in insertion order, then clears the map in one step after the loop.
    // Never runs beside instantiate, so it can't clear a player that it has not released.
    public static synchronized void removeAllPlayers() {
        Iterator<Map.Entry<Integer, LetvPlayer>> iterator = sInstances.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<Integer, LetvPlayer> entry = iterator.next();
            LetvPlayer value = entry.getValue();
            releasePlayer(value);
        }
        sInstances.clear();
    }

    private static void releasePlayer(final LetvPlayer player) {
        mLogger.i("releasePlayer");
        if (player == null) {
            return;
        }
        player.release();
        mLogger.i("releasePlayer: " + player.args.toString());
    }

    public static int getAliveInstance() {
        return sInstances.size();
    }

    private static class OnRemovedListener implements LetvPlayer.OnRemovedListener {

        @Override
        public void onRemoved(LetvPlayer player) {
            sInstances.remove(player.args.id);
            mLogger.i("onRemoved remove play id: " + player.args.id + " now alive count: " + getAliveInstance());
        }

    }

    // Carries the retry counter and the request data. Inside the run bodies, args and
    // reCheckedCount resolve to these fields.
    abstract static class PlayerArgsRunnable implements Runnable {
        int reCheckedCount;
        PlayerArgs args;
        boolean keep;
        LetvPlayer.OnInstantiateListener listener;
    }

    private static AsyncPlayerLoopTaskSupplier sAsyncPlayerLoopTaskSupplier = new AsyncPlayerLoopTaskSupplier();
    static AsyncPlayerLoopTaskSupplier getPlayerLoopTaskSupplier() {
        return sAsyncPlayerLoopTaskSupplier;
    }

    // Read on each instantiate call. False selects the sync path.
    static boolean sAsyncHandlePlayerEnable = false;
    public static void enableAsyncHandlePlayer(boolean enable) {
        sAsyncHandlePlayerEnable = enable;
    }

}
