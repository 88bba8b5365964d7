package com.letv.spo.mediaplayerex;

import android.media.MediaPlayer;

/**
 * Stand-in for the firmware's wrapper of the platform player: android.media.MediaPlayer as a
 * MediaPlayerEx.
 */
public class AndroidMediaPlayerWrapper extends MediaPlayer implements MediaPlayerEx {
}
