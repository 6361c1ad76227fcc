/*
 * Callbacks, by sura number, for pause, resume, play, stop, download and error events.
 */
package com.pellarel.muslim.service;

public interface IMediaPlayStateListener {
    public void onPause(int sura);
    public void onResume(int sura);
    public void onPlay(int sura, int aya);
    public void onStop(int sura);
    public void onDownload(int sura);
    public void onDownloadFailed(int sura);
    public void onPlayError(int sura);
}
