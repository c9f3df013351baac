/*
 * A Runnable that performs one of several MideMex actions, chosen by actionId, so one class can be
 * posted for each of them. Cases 4 and 5 try to send a new call command, then always post case 6
 * or 7 to re-enable the accept and action buttons, even if sending throws.
 */
package br.com.midemex;

import android.util.Log;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

public final class MideMexTask implements Runnable {

  public final int actionId;
  public final MideMex activity;

  public MideMexTask(final MideMex activity, final int actionId) {
    this.actionId = actionId;
    this.activity = activity;
  }

  @Override
  public final void run() {
    final int action = actionId;
    final MideMex act = activity;
    final int _valor = (action);
    switch (_valor) {
      case 0:
        try {
          // dismissAllowingStateLoss avoids the IllegalStateException a plain dismiss throws after
          // the activity state has been saved; executePendingTransactions then applies the
          // dismissal at once.
          Fragment dialogCorrida = act.getSupportFragmentManager().findFragmentByTag("dialogCorridaDet");
          if (dialogCorrida instanceof DialogFragment) {
            ((DialogFragment) dialogCorrida).dismissAllowingStateLoss();
          }
          FragmentManager fragmentManager = act.getSupportFragmentManager();
          fragmentManager.executePendingTransactions();
          fragmentManager.executePendingTransactions();
          Log.d("MideMex", "Fechou corrida dialog");
        } catch (Exception _exception) {
          Log.e("MideMex", "Erro ao fechar dialog", _exception);
        }
        break;

      case 1:
        // A delayed run after the activity is destroyed or finishing does nothing.
        if (!act.destroyed && !act.isFinishing()) {
          act.checkStartupPermissions();
        }
        break;

      case 2:
        if (!act.destroyed && !act.isFinishing()) {
          // The connection service is started only while serviceIntent is null, so repeated posts
          // do not start it again.
          if (act.serviceIntent == null) {
            act.startConnectionService();
          }
        }
        break;
      case 3:
        try {
          Fragment dialogTransacao =
            act.getSupportFragmentManager().findFragmentByTag("dialogCorridaColetaEntrega");
          if (dialogTransacao instanceof DialogFragment) {
            ((DialogFragment) dialogTransacao).dismissAllowingStateLoss();
          }
          FragmentManager transacao = act.getSupportFragmentManager();
          transacao.executePendingTransactions();
          transacao.executePendingTransactions();
        } catch (Exception _exception) {
          Log.e("MideMex", String.valueOf(_exception.getMessage()));
        }
        break;
      case 4:
        try {
          act.tentarEnviarComandoChamadaNova();
        } finally {
          // Posting through runOnUiThread keeps the button changes on the UI thread, whichever
          // thread runs case 4 or 5.
          act.runOnUiThread(
            new MideMexTask(
              act,
              6
            )
          );
        }
        break;
      case 5:
        try {
          act.tentarEnviarComandoChamadaNova();
        } finally {
          act.runOnUiThread(
            new MideMexTask(
              act,
              7
            )
          );
        }
        break;
      case 6:
        act.acceptButton.setEnabled(true);
        act.actionButton.setEnabled(true);
        break;
      case 7:
        act.acceptButton.setEnabled(true);
        act.actionButton.setEnabled(true);
        break;

      case 8:
        AppHelpers.showFragmentToast(
          act,
          R.string.frotaDespreparada,
          act.activityRef,
          Toast.LENGTH_LONG
        );
        break;

      case 9:
        Toast.makeText(act.activityRef, "Erro: conexão com serviço indisponível.", Toast.LENGTH_LONG).show();
        break;

      // Any id not listed falls through to onDefaultAction.
      default:
        act.onDefaultAction();
        break;
    }
  }
}
