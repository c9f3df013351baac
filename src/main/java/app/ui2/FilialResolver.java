package app.ui2;

import br.com.midemex.data.SharedPreferencesHelper;

/**
 * Maps a filial to the sigla shown for it.
 */
public final class FilialResolver {
    public final ChatDialog owner;

    public FilialResolver(ChatDialog chatDialog) {
        this.owner = chatDialog;
    }

    public String resolveSigla(String filial) {
        String siglaPreferida;
        if (this.owner.preferencesHelper != null) {
            siglaPreferida = this.owner.preferencesHelper.getPreference(filial, "prefDsSiglaFilial", "").trim();
        } else {
            siglaPreferida = "";
        }
        // Falls back to the filial itself when there is no helper or the stored sigla is blank. "
        // " trims to empty and returns the filial.
        return siglaPreferida.isEmpty() ? filial : siglaPreferida;
    }
}
