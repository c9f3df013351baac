/*
 * Runs one of four jobs against an EnqueteDialog, chosen by the mode set at construction. Modes 0
 * and 2 read the dialog's timeoutSeconds and rewrite the action button's text. Mode 0 decides
 * whether to stop or start the dialog's timer by whether the button text still contains the listen
 * label, which mode 2 writes. Mode 1 sends an empty answer, and the default mode releases the
 * media player and cancels the vibrator; both log exceptions under the ENQUETE tag instead of
 * letting them escape.
 */
package app.ui2;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.Log;

import br.com.midemex.EnqueteDialog;
import br.com.midemex.R;

/**
 * EnqueteDialog tasks:
 *
 *   mode 0  toggles the action button between the listen and the answer state.
 *   mode 1  sends an empty answer.
 *   mode 2  shows the remaining time on the action button.
 *   other   stops the player and cancels the vibrator.
 */
public final class PlayerTickTask implements Runnable {

    public final int mode;
    public final EnqueteDialog target;

    public PlayerTickTask(EnqueteDialog target, int mode) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public void run() {
        switch (mode) {
            case 0: {
                // The button still shows the listen label: switch it to the answer state
                if(target.actionButton.getText().toString().indexOf(target.activity.getResources().getString(R.string.lblOuvirPergunta)) > -1) {
                    target.stopTimer();
                    target.actionButton.setBackgroundResource(R.drawable.custom_keypad_press);

                    String sTmpTimeout = String.valueOf(target.timeoutSeconds);

                    // Over an hour the format is H:M:S, so 3725 gives "01:02:05"; over a minute it
                    // is M:S, so 125 gives "02:05" and 3600 itself gives "60:00"; 60 or less is
                    // the bare number. Hours wrap at a day because of % 86400.
                    if (target.timeoutSeconds > 3600){
                        sTmpTimeout = String.format("%02d:%02d:%02d",
                                (target.timeoutSeconds % 86400 / 3600),
                                (target.timeoutSeconds % 3600 / 60),
                                (target.timeoutSeconds % 60));
                    }
                    else if (target.timeoutSeconds > 60){
                        sTmpTimeout = String.format("%02d:%02d", target.timeoutSeconds / 60, target.timeoutSeconds % 60);
                    }

                    target.actionButton.setText(target.activity.getResources().getString(R.string.btnEnviarResposta) + " " + sTmpTimeout);
                }
                else{
                    // Button text without the listen label means the answer state, so this branch
                    // turns the button red and starts the timer again.
                    target.actionButton.setBackgroundResource(R.drawable.custom_bt_red);
                    target.startTimer();
                }
                break;
            }
            case 1:
                try {
                    // Both arguments are empty, so the answer sent has no content.
                    target.sendResponse("","");
                } catch (Exception e) {
                    Log.e("ENQUETE", e.getMessage());
                }
                break;
            case 2: {
                String sTmpTimeout = String.valueOf(target.timeoutSeconds);

                // Uses the same formatting as mode 0 but adds the listen-label prefix, which is
                // the text mode 0 checks to choose its branch.
                if (target.timeoutSeconds > 3600){
                    sTmpTimeout = String.format("%02d:%02d:%02d",
                            (target.timeoutSeconds % 86400 / 3600),
                            (target.timeoutSeconds % 3600 / 60),
                            (target.timeoutSeconds % 60));
                }
                else if (target.timeoutSeconds > 60){
                    sTmpTimeout = String.format("%02d:%02d", target.timeoutSeconds / 60, target.timeoutSeconds % 60);
                }

                sTmpTimeout = target.activity.getResources().getString(R.string.lblOuvirPergunta) + " " + sTmpTimeout;
                target.actionButton.setText(sTmpTimeout);
                break;
            }
            default:
                try {
                    // Stop the player
                    if (target.player != null){
                        target.player.setLooping(false);
                        target.player.stop();
                        target.player.release();
                    }
                    // A new MediaPlayer replaces the released one, so player is not null
                    // afterwards unless the constructor throws.
                    target.player = null;
                    target.player = new MediaPlayer();
                } catch (Exception e) {
                    Log.e("ENQUETE", e.getMessage());
                }
                finally {
                    // Runs in finally, so the vibrator is cancelled even when stopping the player
                    // threw.
                    try {
                        target.vibrator.cancel();
                        // The focus the sound took is given back, so other apps play again.
                        if (target.audioFocusListener != null) {
                            ((AudioManager) target.activity.getSystemService(Context.AUDIO_SERVICE)).abandonAudioFocus(target.audioFocusListener);
                        }
                    } catch (Exception e) {
                        Log.e("ENQUETE", e.getMessage());
                    }
                }
                break;
        }
    }
}
