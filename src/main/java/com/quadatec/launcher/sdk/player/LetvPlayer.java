/*
 * Presents a MediaPlayer subclass that routes each playback call either to an inner MediaPlayerEx
 * instance or, when none was kept, to the inherited MediaPlayer implementation. The constructors
 * decide the route once: a factory instance that turns out to be an AndroidMediaPlayerWrapper is
 * released and dropped, leaving mInternalPlayer null. A state field moves from IDLE to RELEASING
 * to RELEASE, and most calls check it first, becoming logged no-ops that return 0, false or null
 * once release has begun. Release runs either on a handler supplied by LetvPlayerFactory or
 * inline, and listener notification then finishes on the main thread through mHandler.
 */
package com.quadatec.launcher.sdk.player;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.letv.spo.mediaplayerex.AndroidMediaPlayerWrapper;
import com.letv.spo.mediaplayerex.MediaPlayerEx;
import com.quadatec.launcher.sdk.logger.Logger;
import com.quadatec.launcher.sdk.util.WeakHandler;

import java.io.FileDescriptor;
import java.io.IOException;
import java.util.Map;

/**
 * Callers use this as an ordinary MediaPlayer. Whether mInternalPlayer is null is the switch
 * between delegate and inherited behaviour for each override except attachAuxEffect, which feeds
 * both.
 */
public class LetvPlayer extends MediaPlayer {

    /**
     * Receives the auto flag passed to release(boolean); the no-argument release() always reports
     * true.
     */
    public interface OnReleasedListener {
        /**
         * Called to indicate that player has released, with autoRelease.
         */
        void onRelease(boolean autoRelease);
    }

    /**
     * Fed by doNotify, which passes null as the player whenever the state is RELEASING or RELEASE,
     * so only state 0 comes with a usable instance.
     */
    public interface OnInstantiateListener {
        /**
         * @param state 0-> instantiate success, 5-> player is releasing, 10 -> player is released
         */
        void onInstantiate(LetvPlayer player, int state);
    }

    /**
     * Package-private hook fired from notifyRelease right after OnReleasedListener, in the same
     * task, with this player as the argument.
     */
    interface OnRemovedListener {
        /**
         * Called to indicate that player has released.
         */
        void onRemoved(LetvPlayer player);
    }

    private static final String TAG = "StvPlayer";

    /**
     * These codes are also the values handed to OnInstantiateListener by doNotify, so changing
     * them changes what that listener receives.
     */
    private final int IDLE = 0;

    private final int RELEASING = 5;

    private final int RELEASE = 10;

    /**
     * Null means the inherited MediaPlayer does the work. Within this class it is set only in the
     * constructors, so the chosen route holds for the life of the object.
     */
    MediaPlayerEx mInternalPlayer = null;

    private Logger mLogger = Logger.getLogger("SDK", TAG);

    /**
     * Set to RELEASING synchronously inside release(boolean) and to RELEASE inside the release
     * task, which may run on another thread.
     */
    private int mState = IDLE;

    private OnReleasedListener mOnReleasedListener;

    private OnInstantiateListener mOnInstantiateListener;

    private OnRemovedListener mOnRemovedListener;

    /**
     * Used only by notifyRelease, to move listener callbacks off a thread that is not the main
     * one.
     */
    private WeakHandler<LetvPlayer> mHandler = new WeakHandler<LetvPlayer>(this);

    /**
     * Holds the value passed to the second constructor; it stays null when the no-argument
     * constructor is used.
     */
    public PlayerArgs args;

    public LetvPlayer() {
        super();

        // The no-argument path always asks the factory for argument 0; the result is kept only
        // when it is not the plain Android wrapper.
        mInternalPlayer = MediaPlayerEx.Factory.newInstance(0);
        // When the factory hands back an AndroidMediaPlayerWrapper it is released at once and the
        // field is cleared, so every override falls through to the inherited MediaPlayer methods.
        if (mInternalPlayer instanceof AndroidMediaPlayerWrapper) {
            mLogger.d("call LetvPlayer, use android media player.");
            mInternalPlayer.release();
            mInternalPlayer = null;
        }
    }

    public LetvPlayer(PlayerArgs args) {
        super();
        this.args = args;
        // args must not be null, since its type is read here without a check. OnlySub selects
        // factory argument 1; any other type selects argument 0.
        if (this.args.type == PlayerArgs.Type.OnlySub) {
            mInternalPlayer = MediaPlayerEx.Factory.newInstance(1);
        } else {
            mInternalPlayer = MediaPlayerEx.Factory.newInstance(0);
        }
        // Same fallback as the no-argument constructor: the wrapper is released before it is
        // discarded, so it is not left holding an unreleased player.
        if (mInternalPlayer instanceof AndroidMediaPlayerWrapper) {
            mLogger.d("call LetvPlayer, use android media player.");
            mInternalPlayer.release();
            mInternalPlayer = null;
        }
    }

    @Override
    public void attachAuxEffect(int effectId) {
        if (mState == RELEASING || mState == RELEASE) {
            mLogger.w("call attachAuxEffect, but already released!");
            return;
        }
        // Unlike the other overrides, the effect is attached to the inherited player first and
        // then, when present, to the delegate as well, so both receive it.
        super.attachAuxEffect(effectId);
        if (mInternalPlayer != null) {
            mInternalPlayer.attachAuxEffect(effectId);
        }
    }

    @Override
    public int getCurrentPosition() {
        // The release guard in each accessor returns a neutral value. For example, after
        // release(true) getCurrentPosition returns 0 and logs a warning instead of querying a
        // freed player.
        if (mState == RELEASING || mState == RELEASE) {
            mLogger.w("call getCurrentPosition, but already released!");
            return 0;
        }
        if (mInternalPlayer == null) {
            return super.getCurrentPosition();
        }
        return mInternalPlayer.getCurrentPosition();
    }

    @Override
    public int getDuration() {
        if (mState == RELEASING || mState == RELEASE) {
            mLogger.w("call getDuration, but already released!");
            return 0;
        }
        if (mInternalPlayer == null) {
            return super.getDuration();
        }
        return mInternalPlayer.getDuration();
    }

    @Override
    public int getVideoHeight() {
        if (mState == RELEASING || mState == RELEASE) {
            mLogger.w("call getVideoHeight, but already released!");
            return 0;
        }
        if (mInternalPlayer == null) {
            return super.getVideoHeight();
        }
        return mInternalPlayer.getVideoHeight();
    }

    @Override
    public int getVideoWidth() {
        if (mState == RELEASING || mState == RELEASE) {
            mLogger.w("call getVideoWidth, but already released!");
            return 0;
        }
        if (mInternalPlayer == null) {
            return super.getVideoWidth();
        }
        return mInternalPlayer.getVideoWidth();
    }

    @Override
    public boolean isPlaying() {
        // Reports false once release has begun, even if the delegate was still playing when
        // release was called.
        if (mState == RELEASING || mState == RELEASE) {
            mLogger.w("call isPlaying, but already released!");
            return false;
        }
        if (mInternalPlayer == null) {
            return super.isPlaying();
        }
        return mInternalPlayer.isPlaying();
    }

    @Override
    public void pause() {
        if (mState == RELEASING || mState == RELEASE) {
            mLogger.w("call pause pause, but already released!");
            return;
        }
        if (mInternalPlayer == null) {
            super.pause();
        } else {
            mInternalPlayer.pause();
        }
    }

    @Override
    public void prepare() throws IOException {
        // prepare returns normally without preparing once release has begun, so callers get no
        // IOException and no sign that nothing happened.
        if (mState == RELEASING || mState == RELEASE) {
            mLogger.w("call prepare, but already released!");
            return;
        }
        if (mInternalPlayer == null) {
            super.prepare();
        } else {
            mInternalPlayer.prepare();
        }
    }

    @Override
    public void prepareAsync() {
        if (mState == RELEASING || mState == RELEASE) {
            mLogger.w("call prepareAsync, but already released!");
            return;
        }
        if (mInternalPlayer == null) {
            super.prepareAsync();
        } else {
            mInternalPlayer.prepareAsync();
        }
    }

    @Override
    public void release() {
        release(true);
    }

    /**
     * The auto flag is passed unchanged to OnReleasedListener.onRelease. A second call while
     * RELEASING or after RELEASE stops at the guard, so the listeners fire at most once per
     * player.
     */
    public void release(final boolean auto) {
        if (mState == RELEASING || mState == RELEASE) {
            mLogger.w("call release, but already released!");
            return;
        }
        // Setting RELEASING before scheduling the task turns every guarded method into a no-op
        // immediately, even if the posted task has not run yet.
        mState = RELEASING;

        final Runnable r = new Runnable() {
            public void run() {
                mLogger.d("release on UI-thread " + (Looper.myLooper() == Looper.getMainLooper()));
                // Order matters: the inherited player is released first, then the state becomes
                // RELEASE, and only then are the delegate and the listeners handled. A listener
                // that calls released() therefore sees true, and doNotify reports 10.
                releaseSuper();
                mState = RELEASE;
                notifyRelease(auto);
            }
        };

        // With the factory flag on, release work is posted to the factory's loop handler and this
        // method returns while the state is still RELEASING. Otherwise the task runs on the
        // calling thread before the method returns.
        if (LetvPlayerFactory.sAsyncHandlePlayerEnable) {
            LetvPlayerFactory.getPlayerLoopTaskSupplier().getHandler().post(r);
        } else {
            r.run();
        }
    }

    /**
     * Gives the anonymous Runnable a way to reach MediaPlayer.release(). A bare super call inside
     * the Runnable would refer to its own superclass, and calling release() would re-enter this
     * class's override.
     */
    private void releaseSuper() {
        super.release();
    }

    /**
     * Releases the delegate and calls both listeners in one task. The task is posted through
     * mHandler when the current thread is not the main looper's thread, and it runs directly when
     * the caller is already on the main thread.
     */
    private void notifyRelease(final boolean autoRelease) {
        mLogger.d("notify has Released");
        final Runnable notifyTask = new Runnable() {
            @Override
            public void run() {
                // The delegate is freed here, in the same pass that informs the listeners, after
                // the inherited player has already been released by the first task.
                if (mInternalPlayer != null) {
                    mInternalPlayer.release();
                }

                if (mOnReleasedListener != null) {
                    mOnReleasedListener.onRelease(autoRelease);
                }
                // Runs after OnReleasedListener in the same task, so both listeners observe the
                // same finished RELEASE state.
                if (mOnRemovedListener != null) {
                    mOnRemovedListener.onRemoved(LetvPlayer.this);
                }
            }
        };

        // A thread without a Looper makes myLooper() return null, which also differs from the main
        // looper, so that case posts as well.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            mHandler.post(notifyTask);
        } else {
            notifyTask.run();
        }
    }

    @Override
    public void reset() {
        if (mState == RELEASING || mState == RELEASE) {
            mLogger.w("call reset, but already released!");
            return;
        }
        // Resetting does not touch mState, so a reset player stays IDLE and can be given a new
        // data source.
        if (mInternalPlayer == null) {
            super.reset();
        } else {
            mInternalPlayer.reset();
        }
    }

    @Override
    public void seekTo(int msec) {
        if (mState == RELEASING || mState == RELEASE) {
            mLogger.w("call seekTo, but already released!");
            return;
        }
        if (mInternalPlayer == null) {
            super.seekTo(msec);
        } else {
            mInternalPlayer.seekTo(msec);
        }
    }

    @Override
    public void setAudioSessionId(int sessionId) throws IllegalArgumentException,
            IllegalStateException {
        if (mState == RELEASING || mState == RELEASE) {
            mLogger.w("call setAudioSessionId, but already released!");
            return;
        }
        if (mInternalPlayer == null) {
            super.setAudioSessionId(sessionId);
        } else {
            mInternalPlayer.setAudioSessionId(sessionId);
        }
    }

    @Override
    public void setAudioStreamType(int streamType) {
        if (mState == RELEASING || mState == RELEASE) {
            mLogger.w("call setAudioStreamType, but already released!");
            return;
        }
        if (mInternalPlayer == null) {
            super.setAudioStreamType(streamType);
        } else {
            mInternalPlayer.setAudioStreamType(streamType);
        }
    }

    /**
     * The three setDataSource overloads share one shape. Each warning string carries its own
     * number, so log lines show which overload was ignored after release.
     */
    @Override
    public void setDataSource(Context context, Uri uri) throws IOException,
            IllegalArgumentException, SecurityException, IllegalStateException {
        if (mState == RELEASING || mState == RELEASE) {
            mLogger.w("call setDataSource1, but already released!");
            return;
        }
        if (mInternalPlayer == null) {
            super.setDataSource(context, uri);
        } else {
            mInternalPlayer.setDataSource(context, uri);
        }
    }

    @Override
    public void setDataSource(Context context, Uri uri, Map<String, String> headers)
            throws IOException, IllegalArgumentException, SecurityException, IllegalStateException {
        if (mState == RELEASING || mState == RELEASE) {
            mLogger.w("call setDataSource2, but already released!");
            return;
        }
        if (mInternalPlayer == null) {
            super.setDataSource(context, uri, headers);
        } else {
            mInternalPlayer.setDataSource(context, uri, headers);
        }
    }

    @Override
    public void setDataSource(String path) throws IOException, IllegalArgumentException,
            SecurityException, IllegalStateException {
        if (mState == RELEASING || mState == RELEASE) {
            mLogger.w("call setDataSource3, but already released!");
            return;
        }
        if (mInternalPlayer == null) {
            super.setDataSource(path);
        } else {
            mInternalPlayer.setDataSource(path);
        }
    }

    @Override
    public void setVideoScalingMode(int mode) {
        if (mState == RELEASING || mState == RELEASE) {
            mLogger.w("call setVideoScalingMode, but already released!");
            return;
        }
        if (mInternalPlayer == null) {
            super.setVideoScalingMode(mode);
        } else {
            mInternalPlayer.setVideoScalingMode(mode);
        }
    }

    @Override
    public void setVolume(float leftVolume, float rightVolume) {
        if (mState == RELEASING || mState == RELEASE) {
            mLogger.w("call setVolume, but already released!");
            return;
        }
        if (mInternalPlayer == null) {
            super.setVolume(leftVolume, rightVolume);
        } else {
            mInternalPlayer.setVolume(leftVolume, rightVolume);
        }
    }

    @Override
    public void start() {
        if (mState == RELEASING || mState == RELEASE) {
            mLogger.w("call start, but already released!");
            return;
        }
        if (mInternalPlayer == null) {
            super.start();
        } else {
            mInternalPlayer.start();
        }
    }

    @Override
    public void stop() {
        if (mState == RELEASING || mState == RELEASE) {
            mLogger.w("call stop, but already released!");
            return;
        }
        if (mInternalPlayer == null) {
            super.stop();
        } else {
            mInternalPlayer.stop();
        }
    }

    @Override
    public TrackInfo[] getTrackInfo() throws IllegalStateException {
        if (mState == RELEASING || mState == RELEASE) {
            mLogger.w("call getTrackInfo, but already released!");
            // Returns null rather than an empty array once release has begun, so callers must
            // check the result before iterating.
            return null;
        }
        if (mInternalPlayer == null) {
            return super.getTrackInfo();
        } else {
            return mInternalPlayer.getTrackInfo();
        }
    }

    @Override
    public void addTimedTextSource(String path, String mimeType) throws IOException,
            IllegalArgumentException, IllegalStateException {

        if (mState == RELEASING || mState == RELEASE) {
            mLogger.w("call addTimedTextSource, but already released!");
            return;
        }
        if (mInternalPlayer == null) {
            super.addTimedTextSource(path, mimeType);
        } else {
            mInternalPlayer.addTimedTextSource(path, mimeType);
        }
    }

    @Override
    public void selectTrack(int index) throws IllegalStateException {

        if (mState == RELEASING || mState == RELEASE) {
            mLogger.w("call selectTrack, but already released!");
            return;
        }
        if (mInternalPlayer == null) {
            super.selectTrack(index);
        } else {
            mInternalPlayer.selectTrack(index);
        }
    }

    @Override
    public void deselectTrack(int index) throws IllegalStateException {

        if (mState == RELEASING || mState == RELEASE) {
            mLogger.w("call deselectTrack, but already released!");
            return;
        }
        if (mInternalPlayer == null) {
            super.deselectTrack(index);
        } else {
            mInternalPlayer.deselectTrack(index);
        }
    }

    /**
     * True from the moment release(boolean) starts, not only after the task completes; isReleasing
     * reports the in-between state alone.
     */
    public boolean released() {
        return mState == RELEASING || mState == RELEASE;
    }

    public void setOnReleasedListener(OnReleasedListener listener) {
        mOnReleasedListener = listener;
    }

    /**
     * The surface and display setters have no release guard and forward to whichever player is
     * active, even after release.
     */
    @Override
    public void setSurface(Surface surface) {
        if (mInternalPlayer == null) {
            super.setSurface(surface);
        } else {
            mInternalPlayer.setSurface(surface);
        }
    }

    @Override
    public void setDisplay(SurfaceHolder sh) {
        if (mInternalPlayer == null) {
            super.setDisplay(sh);
        } else {
            mInternalPlayer.setDisplay(sh);
        }
    }

    /**
     * Reports the current state to the instantiate listener: RELEASING sends (null, 5), RELEASE
     * sends (null, 10), and IDLE sends (this, 0). Nothing happens when no listener is set.
     */
    void doNotify() {
        if (mOnInstantiateListener != null) {
            if (mState == RELEASING) { // releasing
                mOnInstantiateListener.onInstantiate(null, RELEASING);
            } else if (mState == RELEASE) {
                mOnInstantiateListener.onInstantiate(null, RELEASE);
            } else {
                mOnInstantiateListener.onInstantiate(this, 0);
            }
        }
    }

    void setOnInstantiateListener(OnInstantiateListener listener) {
        mOnInstantiateListener = listener;
    }

    void setOnRemovedListener(OnRemovedListener listener) {
        mOnRemovedListener = listener;
    }

    /**
     * Distinguishes a release that has started but whose task has not yet set RELEASE.
     */
    boolean isReleasing() {
        return mState == RELEASING;
    }

    @Override
    public void setScreenOnWhilePlaying(boolean screenOn) {
        if (mInternalPlayer == null) {
            super.setScreenOnWhilePlaying(screenOn);
        } else {
            mInternalPlayer.setScreenOnWhilePlaying(screenOn);
        }
    }

    @Override
    public void setWakeMode(Context context, int mode) {
        if (mInternalPlayer == null) {
            super.setWakeMode(context, mode);
        } else {
            mInternalPlayer.setWakeMode(context, mode);
        }
    }

    @Override
    public void setNextMediaPlayer(MediaPlayer next) {
        if (mState == RELEASING || mState == RELEASE) {
            mLogger.w("call setNextMediaPlayer, but already released!");
            return;
        }
        if (mInternalPlayer == null) {
            super.setNextMediaPlayer(next);
        } else {
            mInternalPlayer.setNextMediaPlayer(next);
        }
    }

    /**
     * Reads the looping flag without the release guard, so after release it queries the active
     * player directly.
     */
    @Override
    public boolean isLooping() {
        if (mInternalPlayer == null) {
            return super.isLooping();
        }
        return mInternalPlayer.isLooping();
    }

    @Override
    public void setLooping(boolean looping) {
        if (mState == RELEASING || mState == RELEASE) {
            mLogger.w("call setLooping, but already released!");
            return;
        }
        if (mInternalPlayer == null) {
            super.setLooping(looping);
        } else {
            mInternalPlayer.setLooping(looping);
        }
    }

    /**
     * No release guard here either, so the session id is read from the active player in any state.
     */
    @Override
    public int getAudioSessionId() {
        if (mInternalPlayer == null) {
            return super.getAudioSessionId();
        } else {
            return mInternalPlayer.getAudioSessionId();
        }

    }

    /**
     * Unlike attachAuxEffect, the send level reaches only the active player, never both.
     */
    @Override
    public void setAuxEffectSendLevel(float level) {
        if (mInternalPlayer == null) {
            super.setAuxEffectSendLevel(level);
        } else {
            mInternalPlayer.setAuxEffectSendLevel(level);
        }
    }

    @Override
    public void addTimedTextSource(Context context, Uri uri, String mimeType) throws IOException {
        if (mState == RELEASING || mState == RELEASE) {
            mLogger.w("call addTimedTextSource1, but already released!");
            return;
        }
        if (mInternalPlayer == null) {
            super.addTimedTextSource(context, uri, mimeType);
        } else {
            mInternalPlayer.addTimedTextSource(context, uri, mimeType);
        }
    }

    @Override
    public void addTimedTextSource(FileDescriptor fd, String mimeType) {
        if (mState == RELEASING || mState == RELEASE) {
            mLogger.w("call addTimedTextSource2, but already released!");
            return;
        }
        if (mInternalPlayer == null) {
            super.addTimedTextSource(fd, mimeType);
        } else {
            mInternalPlayer.addTimedTextSource(fd, mimeType);
        }
    }

    @Override
    public void addTimedTextSource(FileDescriptor fd, long offset, long length, String mimeType) {
        if (mState == RELEASING || mState == RELEASE) {
            mLogger.w("call addTimedTextSource3, but already released!");
            return;
        }
        if (mInternalPlayer == null) {
            super.addTimedTextSource(fd, offset, length, mimeType);
        } else {
            mInternalPlayer.addTimedTextSource(fd, offset, length, mimeType);
        }
    }

    /**
     * Listener setters carry no release guard and register only on the active player. A listener
     * given to the delegate is therefore not installed on the inherited MediaPlayer, and the other
     * way around.
     */
    @Override
    public void setOnPreparedListener(OnPreparedListener listener) {
        if (mInternalPlayer == null) {
            super.setOnPreparedListener(listener);
        } else {
            mInternalPlayer.setOnPreparedListener(listener);
        }
    }

    @Override
    public void setOnBufferingUpdateListener(OnBufferingUpdateListener listener) {
        if (mInternalPlayer == null) {
            super.setOnBufferingUpdateListener(listener);
        } else {
            mInternalPlayer.setOnBufferingUpdateListener(listener);
        }
    }

    @Override
    public void setOnSeekCompleteListener(OnSeekCompleteListener listener) {
        if (mInternalPlayer == null) {
            super.setOnSeekCompleteListener(listener);
        } else {
            mInternalPlayer.setOnSeekCompleteListener(listener);
        }
    }

    @Override
    public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener) {
        if (mInternalPlayer == null) {
            super.setOnVideoSizeChangedListener(listener);
        } else {
            mInternalPlayer.setOnVideoSizeChangedListener(listener);
        }
    }

    @Override
    public void setOnErrorListener(OnErrorListener listener) {
        if (mInternalPlayer == null) {
            super.setOnErrorListener(listener);
        } else {
            mInternalPlayer.setOnErrorListener(listener);
        }
    }

    @Override
    public void setOnInfoListener(OnInfoListener listener) {
        if (mInternalPlayer == null) {
            super.setOnInfoListener(listener);
        } else {
            mInternalPlayer.setOnInfoListener(listener);
        }
    }

    /**
     * Like the other listener setters, the completion listener is bound to whichever player was
     * chosen in the constructor.
     */
    @Override
    public void setOnCompletionListener(OnCompletionListener listener) {
        if (mInternalPlayer == null) {
            super.setOnCompletionListener(listener);
        } else {
            mInternalPlayer.setOnCompletionListener(listener);
        }
    }
}
