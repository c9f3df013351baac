/*
 * Updates the start/stop status bar of an OpenCallsFragment; the shown callers post it with
 * runOnUiThread. Mode 0 flips buttonState between "Parar" and "Iniciar", sets the matching
 * background, stops or starts the host activity's QRV timer and then asks for a mode 1 repaint.
 * Mode 1 repaints the label as "index - state". Any other mode shows the waiting background with
 * the localized updating text.
 */
package app.calls;

import br.com.midemex.PasQtrsEChamadosEmAbertoActivity;
import br.com.midemex.R;

public final class ButtonUpdateTask implements Runnable {
    public final OpenCallsFragment fragment;
    public final int index;
    public final int mode;

    public ButtonUpdateTask(OpenCallsFragment fragment, int index, int mode) {
        this.fragment = fragment;
        this.index = index;
        this.mode = mode;
    }

    @Override
    public final void run() {
        OpenCallsFragment oc;
        switch (mode) {
            case 0:
                oc = fragment;
                // While the bar is running ("Parar"), a press stops it: the start background
                // appears and the state becomes "Iniciar". Otherwise the reverse happens.
                if (oc.buttonState.equals("Parar")) {
                    oc.statusText.setBackgroundResource(R.drawable.bg_button_start);
                    if (oc.getActivity() instanceof PasQtrsEChamadosEmAbertoActivity) {
                        ((PasQtrsEChamadosEmAbertoActivity) oc.getActivity()).stopQrvTimer();
                    }
                    // Each branch calls updateButton, which queues a mode 1 repaint of the label
                    // text.
                    oc.buttonState = "Iniciar";
                    oc.updateButton(this.index);
                } else {
                    oc.statusText.setBackgroundResource(R.drawable.bg_button_stop);
                    oc.buttonState = "Parar";
                    if (oc.getActivity() instanceof PasQtrsEChamadosEmAbertoActivity) {
                        ((PasQtrsEChamadosEmAbertoActivity) oc.getActivity()).startQrvTimer();
                    }
                    oc.updateButton(this.index);
                }
                break;
            case 1:
                oc = fragment;
                if (oc.buttonState.equals("Parar")) {
                    oc.statusText.setBackgroundResource(R.drawable.bg_button_stop);
                } else {
                    oc.statusText.setBackgroundResource(R.drawable.bg_button_start);
                }
                // With index 3 and state "Parar", the label reads "3 - Parar".
                oc.statusText.setText(this.index + " - " + oc.buttonState);
                break;
            default:
                oc = fragment;
                oc.statusText.setBackgroundResource(R.drawable.bg_button_wait);
                // A null context, as after onDestroy, keeps the old text but still shows the
                // waiting background.
                if (oc.context != null) {
                    oc.statusText.setText(this.index + " - " + oc.context.getResources().getString(R.string.atualizando));
                }
                break;
        }
    }
}
