package com.quadatec.launcher.sdk.util;

import android.content.Context;
import android.util.Log;

import letv.util.SoundEffectUtil;

public class PlaySoundUtils {
    private String TAG = PlaySoundUtils.class.getSimpleName();

    private SoundEffectUtil mSound;
    private static PlaySoundUtils mInstance = new PlaySoundUtils();

    private PlaySoundUtils() {
    }

    public static PlaySoundUtils getInstance() {
        if (mInstance == null) {
            mInstance = new PlaySoundUtils();
        }
        return mInstance;
    }

    /**
     * Calling init again releases the old sound set before loading a new one.
     */
    public void init(Context context) {
        if (mSound != null) {
            release();
            // release clears mInstance; this instance stays the one getInstance hands out.
            mInstance = this;
        }

        if (mSound == null) {
            mSound = SoundEffectUtil.get(context);
            mSound.init(new int[] { 1, 4, 5, 2, 6, 10 });
        }
    }


    /**
     * Playback exceptions are logged, not rethrown. Without init, this only logs.
     */
    public void play(Context context,
                     int soundID) {
        if (mSound != null) {
            try {
                mSound.playSoundEffect(context, soundID);
            } catch (Exception e) {
                e.printStackTrace();
                Log.e(TAG, " SoundEffectUtil is released by other ", e);
            }
        } else {
            Log.e(TAG, " mSound is null , should call init first");
        }

    }

    /**
     * This also clears mInstance, so the next getInstance builds a new instance with no sound
     * loaded; init, which calls it, puts its own instance back.
     */
    public void release() {
        if (mSound != null) {
            mSound.release();
            mSound = null;
        }
        mInstance = null;
    }
}
