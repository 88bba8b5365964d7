/*
 * Every MediaPlayerEx method takes android.media.MediaPlayer's signature, so a MediaPlayer
 * subclass can implement it with no bodies; Factory.newInstance ignores its type argument and
 * builds a new AndroidMediaPlayerWrapper on each call.
 */
package com.letv.spo.mediaplayerex;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.Surface;
import android.view.SurfaceHolder;

import java.io.FileDescriptor;
import java.io.IOException;
import java.util.Map;

/**
 * Stand-in for the TV firmware's media-player extension, which this machine lacks: the calls that
 * LetvPlayer makes, in android.media.MediaPlayer's signatures. Its Factory has only the platform
 * player to hand out.
 */
public interface MediaPlayerEx {

    class Factory {
        public static MediaPlayerEx newInstance(int type) {
            return new AndroidMediaPlayerWrapper();
        }
    }

    void attachAuxEffect(int effectId);

    int getCurrentPosition();

    int getDuration();

    int getVideoHeight();

    int getVideoWidth();

    boolean isPlaying();

    void pause();

    void prepare() throws IOException;

    void prepareAsync();

    void release();

    void reset();

    void seekTo(int msec);

    void setAudioSessionId(int sessionId);

    void setAudioStreamType(int streamType);

    void setDataSource(Context context, Uri uri) throws IOException;

    void setDataSource(Context context, Uri uri, Map<String, String> headers) throws IOException;

    void setDataSource(String path) throws IOException;

    void setVideoScalingMode(int mode);

    void setVolume(float leftVolume, float rightVolume);

    void start();

    void stop();

    MediaPlayer.TrackInfo[] getTrackInfo();

    void addTimedTextSource(String path, String mimeType) throws IOException;

    void addTimedTextSource(Context context, Uri uri, String mimeType) throws IOException;

    void addTimedTextSource(FileDescriptor fd, String mimeType);

    void addTimedTextSource(FileDescriptor fd, long offset, long length, String mimeType);

    void selectTrack(int index);

    void deselectTrack(int index);

    void setSurface(Surface surface);

    void setDisplay(SurfaceHolder sh);

    void setScreenOnWhilePlaying(boolean screenOn);

    void setWakeMode(Context context, int mode);

    void setNextMediaPlayer(MediaPlayer next);

    boolean isLooping();

    void setLooping(boolean looping);

    int getAudioSessionId();

    void setAuxEffectSendLevel(float level);

    void setOnPreparedListener(MediaPlayer.OnPreparedListener listener);

    void setOnBufferingUpdateListener(MediaPlayer.OnBufferingUpdateListener listener);

    void setOnSeekCompleteListener(MediaPlayer.OnSeekCompleteListener listener);

    void setOnVideoSizeChangedListener(MediaPlayer.OnVideoSizeChangedListener listener);

    void setOnErrorListener(MediaPlayer.OnErrorListener listener);

    void setOnInfoListener(MediaPlayer.OnInfoListener listener);

    void setOnCompletionListener(MediaPlayer.OnCompletionListener listener);
}
