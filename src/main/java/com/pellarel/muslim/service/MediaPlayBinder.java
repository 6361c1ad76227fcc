/*
 * A Binder handed to bound clients that passes playback commands, state queries and listener
 * registration through to the MediaPlayService it wraps. isPlaying and isLastAya work out their
 * answers from the service's player and verse list instead of passing the call on.
 */
package com.pellarel.muslim.service;

import android.media.MediaPlayer;
import android.os.Binder;

public class MediaPlayBinder extends Binder {
    private MediaPlayService mMediaPlayService = null;

    /**
     * A null service is rejected here, so every later call can use the field without checking it.
     */
    public MediaPlayBinder(MediaPlayService mediaPlayService) {
        if (mediaPlayService == null) {
            throw new NullPointerException("mediaPlayService null!");
        }

        mMediaPlayService = mediaPlayService;
    }

    public void playVerse(int sura, int aya) {
        mMediaPlayService.playAya(sura, aya);
    }

    public void nextVerse() {
        // Always passes true, and stop below does the same. What the flag does is decided in the
        // service.
        mMediaPlayService.nextVerse(true);
    }

    public void prevVerse() {
        mMediaPlayService.preVerse();
    }

    public void pause() {
        mMediaPlayService.pause();
    }

    public void resume() {
        mMediaPlayService.resume();
    }

    public void stop() {
        mMediaPlayService.stop(true);
    }

    public int getPlayingSura() {
        return mMediaPlayService.getPlayingSura();
    }

    public int getPlayingAya() {
        return mMediaPlayService.getPlayingAya();
    }

    public boolean isPlaying() {
        MediaPlayer mp = mMediaPlayService.getPlayer();

        // A null player means nothing has been loaded yet, so this reports false instead of
        // throwing.
        if (mp == null) {
            return false;
        }

        return mp.isPlaying();
    }

    public boolean isDownloading(int sura) {
        return mMediaPlayService.isDownloading(sura);
    }

    public MediaPlayService.PlayerState getPlayerState() {
        return mMediaPlayService.getPlayerState();
    }

    public boolean isLastAya() {
        // Sura numbers start at 1 here: for sura 2 the entry at index 1 is read. The result is
        // true once the playing aya reaches or passes that entry.
        return mMediaPlayService.getPlayingAya() >= mMediaPlayService.getAyasList().get(mMediaPlayService.getPlayingSura()-1);
    }

    public void registerMediaPlayStateListener(IMediaPlayStateListener mediaPlayStateListener) {
        mMediaPlayService.setMediaPlayStateListener(mediaPlayStateListener);
    }
}
