/*
 * Scroll listener shared by three kinds of target. For ConsultaGeral and QueueFragment it records
 * the first visible position on each scroll and turns the txtNecessidade text orange in visible
 * rows whose nrAtendimentoConsulta value is listed in paCodes. A touch scroll also toggles their
 * active filter off. For D0_2, a touch scroll removes f0 from j0's queue and runs it at once.
 */
package br.com.midemex;

import android.os.Handler;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

import br.com.midemex.util.XmlUtils;
import app.calls.QueueFragment;
import l.C0_2;
import l.D0_2;

/**
 * kind selects the target type: 0 ConsultaGeral, 1 QueueFragment, anything else D0_2. A
 * mismatched target throws ClassCastException on the first callback.
 */
public final class ScrollDispatcher implements AbsListView.OnScrollListener {

  public final int kind;
  public final Object target;

  public ScrollDispatcher(int kind, Object target) {
    this.kind = kind;
    this.target = target;
  }

  private final void noOpScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {}

  private void highlightFragmentRows(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    QueueFragment c = (QueueFragment) target;
    // lastPosition is updated on every scroll, even when no row is visible.
    c.lastPosition = firstVisibleItem;
    if (visibleItemCount > 0) {
      // An empty paCodes splits into one empty code, which never matches, because empty row values
      // are skipped.
      String[] array_pa = c.paCodes.split(",");
      if (array_pa.length > 0) {
        for (int i = 0; i < visibleItemCount; i++) {
          // getChildAt counts from the first visible row, so indexes 0 to visibleItemCount-1 cover
          // exactly the rows on screen.
          View line = view.getChildAt(i);
          if (line != null) {
            TextView nrAtendimento = (TextView) line.findViewById(R.id.nrAtendimentoConsulta);
            if (nrAtendimento != null) {
              String nrAtendimento_val = nrAtendimento.getText().toString();
              // Example: with paCodes "12,40", a row showing 40 gets its need text wrapped in the
              // orange #ffaa00 font; rows showing "0" or nothing are left alone.
              if (!(nrAtendimento_val.isEmpty()) && !(nrAtendimento_val.equals("0"))) {
                for (String s : array_pa) {
                  if (s.equals(nrAtendimento_val)) {
                    TextView txtNecessidade = (TextView) line.findViewById(R.id.txtNecessidade);
                    txtNecessidade.setText(
                      XmlUtils.fromHtml("<font color=#ffaa00>" + txtNecessidade.getText().toString() + "</font>")
                    );
                  }
                }
              }
            }
          }
        }
      }
    }
  }

  @Override
  public final void onScrollStateChanged(AbsListView lv, int st) {
    switch (kind) {
      case 0: {
        // Filter matches are toggled off only when the user starts dragging, not on fling or idle.
        if (st == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
          ConsultaGeral a = (ConsultaGeral) target;
          if (a.filterActive) a.toggleFilterMatches();
        }
        System.out.println("aaa:" + st);
        break;
      }
      case 1: {
        if (st == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
          QueueFragment c = (QueueFragment) target;
          if (c.filterActive) c.toggleFilterMatches();
        }
        break;
      }
      default: {
        // 1 is SCROLL_STATE_TOUCH_SCROLL, the same check as the other two kinds.
        if (st == 1) {
          D0_2 popup = (D0_2) target;
          // The runnable is skipped when n0's input method mode is 2 or n0 has no content view.
          if (popup.n0.getInputMethodMode() != 2 && popup.n0.getContentView() != null) {
            Handler popupHandler = popup.j0;
            C0_2 resizeRunnable = popup.f0;
            popupHandler.removeCallbacks(resizeRunnable);
            resizeRunnable.run();
          }
        }
        break;
      }
    }
  }

  @Override
  public final void onScroll(AbsListView lv, int firstVisibleItem, int visibleItemCount, int ttv) {
    switch (kind) {
      case 0: {
        ConsultaGeral a = (ConsultaGeral) target;
        a.lastPosition = firstVisibleItem;
        if (visibleItemCount > 0) {
          // "\\," is a regex for a plain comma, so this splits exactly like the "," used in
          // highlightFragmentRows.
          String[] array_pa = a.paCodes.split("\\,");
          if (array_pa.length > 0) {
            for (int i = 0; i < visibleItemCount; i++) {
              View line = lv.getChildAt(i);
              if (line != null) {
                TextView nrAtendimento = (TextView) line.findViewById(R.id.nrAtendimentoConsulta);
                if (nrAtendimento != null) {
                  String nrAtendimento_val = nrAtendimento.getText().toString();
                  if (!nrAtendimento_val.equals("") && !nrAtendimento_val.equals("0")) {
                    for (int j = 0; j < array_pa.length; j++) {
                      if (array_pa[j].equals(nrAtendimento_val)) {
                        TextView txtNecessidade = (TextView) line.findViewById(R.id.txtNecessidade);
                        txtNecessidade.setText(
                          XmlUtils.fromHtml("<font color=#ffaa00>" + txtNecessidade.getText().toString() + "</font>")
                        );
                      }
                    }
                  }
                }
              }
            }
          }
        }
        break;
      }
      case 1:
        highlightFragmentRows(lv, firstVisibleItem, visibleItemCount, ttv);
        break;
      default:
        break;
    }
  }
}
