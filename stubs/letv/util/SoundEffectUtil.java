package letv.util;

import android.content.Context;
import android.media.AudioManager;

/**
 * Stand-in for the TV firmware's shared sound-effect player: the loaded ids play through
 * AudioManager.playSoundEffect, and nothing plays once it is released.
 */
public class SoundEffectUtil {

    private static SoundEffectUtil sInstance;
    private int[] mIds;

    public static synchronized SoundEffectUtil get(Context context) {
        if (sInstance == null) {
            sInstance = new SoundEffectUtil();
        }
        return sInstance;
    }

    public void init(int[] ids) {
        mIds = ids.clone();
    }

    public void playSoundEffect(Context context, int id) {
        if (mIds == null) {
            throw new IllegalStateException("SoundEffectUtil is not loaded or released");
        }
        for (int loaded : mIds) {
            if (loaded == id) {
                ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).playSoundEffect(id);
                return;
            }
        }
    }

    public void release() {
        mIds = null;
    }
}
