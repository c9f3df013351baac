package app.sorting;

import app.ui2.EncodedField;
import app.ui2.FilialResolver;

import java.util.Comparator;

/**
 * Order of the chat tabs. Mode 1: by branch abbreviation, then by ride number; any other mode: by
 * branch code, then by ride code.
 */
public final class SwitchingComparator implements Comparator<EncodedField> {
    public final int mode;
    public final FilialResolver resolver;

    public SwitchingComparator(int mode, FilialResolver resolver) {
        this.mode = mode;
        this.resolver = resolver;
    }

    @Override
    public final int compare(EncodedField a, EncodedField b) {
        if (this.mode == 1) {
            int bySigla = sigla(a).compareToIgnoreCase(sigla(b));
            return bySigla != 0 ? bySigla : a.encodedText.compareTo(b.encodedText);
        }
        int byFilial = a.name.compareTo(b.name);
        return byFilial != 0 ? byFilial : String.valueOf(a.value).compareTo(String.valueOf(b.value));
    }

    private String sigla(EncodedField field) {
        String sigla = this.resolver.resolveSigla(field.name);
        return sigla == null || sigla.trim().isEmpty() ? field.name : sigla.trim();
    }
}
