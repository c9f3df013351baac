/*
 * Audio focus listener that keeps the integer mode passed at construction; its callback and both
 * private helpers have empty bodies.
 */
package br.com.midemex;

import android.media.AudioManager;

// Focus changes are received but not acted on.
public final class AudioFocusListener implements AudioManager.OnAudioFocusChangeListener {
  public final int mode;

  public AudioFocusListener(int mode) {
    this.mode = mode;
  }

  private final void handleFocusGain(int i) {
  }

  private final void handleFocusLoss(int i) {
  }

  @Override
  public final void onAudioFocusChange(int i) {
  }
}
