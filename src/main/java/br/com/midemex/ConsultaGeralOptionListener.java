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
        Object o;
        StringBuilder sb;
        switch (this.kind) {
            default: {
                o = this.owner;
                Toast.makeText(((ConsultaGeral)o).context, ((ConsultaGeral)o).getResources().getString(R.string.aviso_0315), Toast.LENGTH_LONG).show();
                sb = new StringBuilder();
                // Joins selectedPAs with commas, e.g. ["A","B"] gives "A,B", and an empty list
                // gives "".
                int index = 0;
                while (index < ((ConsultaGeral)o).selectedPAs.size()) {
                    final String s = (String) ((ConsultaGeral)o).selectedPAs.get(index);
                    final String string = sb.toString();
                    String s2 = "";
                    // The separator depends on the built text rather than the index. An empty
                    // first entry therefore adds no comma, e.g. ["","B"] gives "B".
                    if (!string.equals("")) {
                        s2 = ",";
                    }
                    sb.append(s2);
                    sb.append(s);
                    ++index;
                }
                ((ConsultaGeral)o).prefHelper.setPreference(((ConsultaGeral)o).filialCode, "cgTpPAFiltro", "string", "S");
                ((ConsultaGeral)o).prefHelper.setPreference(((ConsultaGeral)o).filialCode, "cgDsPAs", "string", sb.toString());
                break;
            }
            // which is the chosen sort column. Reselecting the stored column flips asc and desc,
            // with asc assumed when none is saved. A newly chosen column always starts at asc.
            case 0: {
                o = this.owner;
                sb = new StringBuilder();
                sb.append("");
                sb.append(which);
                final String string2 = sb.toString();
                final String string3 = ((ConsultaGeral)o).preferences.getString("cgTpOrdem", "");
                ((ConsultaGeral)o).secondaryPrefs.setPreference("cgTpOrdem", string2);
                String s3;
                if (string3.equals(string2)) {
                    s3 = ((ConsultaGeral)o).preferences.getString("cgTpOrdemDirec" + which, "asc");
                }
                else {
                    s3 = "";
                }
                if (s3.equals("asc")) {
                    ((ConsultaGeral)o).secondaryPrefs.setPreference("cgTpOrdemDirec" + which, "desc");
                }
                else {
                    ((ConsultaGeral)o).secondaryPrefs.setPreference("cgTpOrdemDirec" + which, "asc");
                }
                ((ConsultaGeral)o).refreshMatches();
                ((ConsultaGeral)o).handler.post(((ConsultaGeral)o).loadRunnable);
                ((ConsultaGeral)o).scrollToMatch();
            }
        }
    }
}
