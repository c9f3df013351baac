/*
 * Handles the two dialogs that change how the queue is shown. Mode 0 saves the PA filter: it joins
 * pendingList into a comma list and stores it with the filter flag "S" in the per-branch
 * preferences, to apply on the next refresh. Any other mode stores the chosen ordering column and
 * its direction, then re-sorts, posts timerRunnable and scrolls to the matching row.
 */
package app.calls;

import android.content.DialogInterface;
import android.widget.Toast;

import br.com.midemex.R;

public final class FilterOrderClickListener implements DialogInterface.OnClickListener {
    public final int mode;
    public final QueueFragment owner;

    public FilterOrderClickListener(QueueFragment owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (mode) {
            case 0:
                QueueFragment frag = this.owner;
                android.widget.Toast.makeText(frag.context, frag.getResources().getString(R.string.filtro_aplicado_proxima_atualizacao), Toast.LENGTH_LONG).show();
                StringBuilder paList = new StringBuilder();
                for (int i = 0; i < frag.pendingList.size(); i++) {
                    String pa = (String) frag.pendingList.get(i);
                    // A comma goes before every item but the first, so A, B and C become "A,B,C".
                    // An empty list stores an empty string.
                    paList.append(!paList.toString().equals("") ? "," : "").append(pa);
                }
                frag.filialPrefs.setPreference(frag.filialId, "cgTpPAFiltro", "string", "S");
                frag.filialPrefs.setPreference(frag.filialId, "cgDsPAs", "string", paList.toString());
                break;
            default:
                QueueFragment frag2 = this.owner;
                String cgTpOrdemDesc;
                String lastFilter = frag2.preferences.getString("cgTpOrdem", "");
                // lastFilter is read before this call, so the comparison below sees the previously
                // chosen column.
                frag2.appPrefs.setPreference("cgTpOrdem", String.valueOf(which));
                // Same column chosen again flips the direction, a new one starts ascending
                cgTpOrdemDesc = lastFilter.equals(String.valueOf(which))
                        ? frag2.preferences.getString("cgTpOrdemDirec" + which, "asc")
                        : "";
                // If column 2 is picked again with stored direction "asc", it becomes "desc". If
                // column 2 is picked after column 1, the empty string leads to "asc".
                if (cgTpOrdemDesc.equals("asc")) {
                    frag2.appPrefs.setPreference("cgTpOrdemDirec" + which, "desc");
                } else {
                    frag2.appPrefs.setPreference("cgTpOrdemDirec" + which, "asc");
                }
                frag2.sortQueue();
                frag2.handler.post(frag2.timerRunnable);
                frag2.scrollToMatch();
                break;
        }
    }
}
