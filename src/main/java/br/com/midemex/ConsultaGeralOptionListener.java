/*
 * Handles a choice in a dialog on the ConsultaGeral screen, using the kind fixed at construction
 * to pick one of two jobs. Kind 0 treats the clicked position as the sort column: picking the same
 * column again flips its direction, and the list is then refreshed, reloaded and scrolled. Any
 * other kind saves the owner's selectedPAs as a comma-joined filter under the owner's filialCode
 * and shows a toast.
 */
package br.com.midemex;

import android.content.DialogInterface;
import android.widget.Toast;

public final class ConsultaGeralOptionListener implements android.content.DialogInterface.OnClickListener
{
    public final int kind;
    public final ConsultaGeral owner;

    public ConsultaGeralOptionListener(final ConsultaGeral consultaGeral, final int kind) {
        this.kind = kind;
        this.owner = consultaGeral;
    }

    @Override
    public final void onClick(final DialogInterface dialog, int which) {
        Object owner;
        StringBuilder sb;
        // Any kind other than 0 falls to the default branch, so only kind 0 selects sorting.
        switch (this.kind) {
            default: {
                owner = this.owner;
                Toast.makeText(((ConsultaGeral)owner).context, ((ConsultaGeral)owner).getResources().getString(R.string.filtro_aplicado_proxima_atualizacao), Toast.LENGTH_LONG).show();
                sb = new StringBuilder();
                int index = 0;
                while (index < ((ConsultaGeral)owner).selectedPAs.size()) {
                    final String pa = (String) ((ConsultaGeral)owner).selectedPAs.get(index);
                    final String joined = sb.toString();
                    String separator = "";
                    // A separator goes in only once the builder holds text, so ["A", "B", "C"]
                    // becomes "A,B,C" with no leading comma; an empty first entry leaves the
                    // builder empty, so the next entry also gets no comma.
                    if (!joined.equals("")) {
                        separator = ",";
                    }
                    sb.append(separator);
                    sb.append(pa);
                    ++index;
                }
                ((ConsultaGeral)owner).prefHelper.setPreference(((ConsultaGeral)owner).filialCode, "cgTpPAFiltro", "string", "S");
                ((ConsultaGeral)owner).prefHelper.setPreference(((ConsultaGeral)owner).filialCode, "cgDsPAs", "string", sb.toString());
                break;
            }
            case 0: {
                owner = this.owner;
                sb = new StringBuilder();
                sb.append("");
                sb.append(which);
                // The clicked position is turned into a string, such as "3", so it can be compared
                // with the stored cgTpOrdem value.
                final String column = sb.toString();
                // The previous column is read before the new one is written, so the comparison
                // below sees the old choice.
                final String storedColumn = ((ConsultaGeral)owner).preferences.getString("cgTpOrdem", "");
                ((ConsultaGeral)owner).secondaryPrefs.setPreference("cgTpOrdem", column);
                String direction;
                // Only a repeat click on the same column reads its saved direction, which defaults
                // to "asc"; a different column leaves direction empty, so it always starts as
                // "asc".
                if (storedColumn.equals(column)) {
                    direction = ((ConsultaGeral)owner).preferences.getString("cgTpOrdemDirec" + which, "asc");
                }
                else {
                    direction = "";
                }
                // Example: column 2 chosen twice with cgTpOrdemDirec2 holding "asc" writes "desc";
                // a third click reads "desc" and writes "asc" again.
                if (direction.equals("asc")) {
                    ((ConsultaGeral)owner).secondaryPrefs.setPreference("cgTpOrdemDirec" + which, "desc");
                }
                else {
                    ((ConsultaGeral)owner).secondaryPrefs.setPreference("cgTpOrdemDirec" + which, "asc");
                }
                ((ConsultaGeral)owner).refreshMatches();
                ((ConsultaGeral)owner).handler.post(((ConsultaGeral)owner).loadRunnable);
                ((ConsultaGeral)owner).scrollToMatch();
            }
        }
    }
}
