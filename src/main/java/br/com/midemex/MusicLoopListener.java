/*
 * Restarts the owner's activity player in looping mode when playback completes, but only on tablet
 * layouts and only if the reported player is no longer playing.
 */
package br.com.midemex;

import android.media.MediaPlayer;

public final class MusicLoopListener implements MediaPlayer.OnCompletionListener {
    public final MainUiTask owner;

    public MusicLoopListener(MainUiTask owner) {
        this.owner = owner;
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        if (!mediaPlayer.isPlaying()) {
            if (owner.activity.isTabletLayout()) {
                owner.activity.mediaPlayer.setLooping(true);
                owner.activity.mediaPlayer.start();
            }
        }
    }
}
