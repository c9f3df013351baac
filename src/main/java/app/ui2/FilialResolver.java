/*
 * Picks the branch abbreviation to show. It reads the preference prefDsSiglaFilial through the
 * chat dialog's preferencesHelper and trims it, or returns the given filial when the helper is
 * null or the trimmed value is empty; for example, "  " trims to empty and filial comes back.
 */
package app.ui2;

import br.com.midemex.data.SharedPreferencesHelper;

public final class FilialResolver {
    public final ChatDialog chatHost;

    public FilialResolver(ChatDialog chatDialog) {
        this.chatHost = chatDialog;
    }

    public String resolveSigla(String filial) {
        String siglaPreferida;
        if (this.chatHost.preferencesHelper != null) {
            siglaPreferida = this.chatHost.preferencesHelper.getPreference(filial, "prefDsSiglaFilial", "").trim();
        } else {
            siglaPreferida = "";
        }
        return siglaPreferida.isEmpty() ? filial : siglaPreferida;
    }
}
