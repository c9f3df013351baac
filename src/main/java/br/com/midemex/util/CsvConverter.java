package br.com.midemex.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Comma list columns of TbConsultaGeral (dsUnidade, cdPessoa, nrTemposEspera...). Kind 1 turns the
 * column text into an editable list, kind 2 joins a list back into column text.
 */
public final class CsvConverter {
    public final int kind;

    public CsvConverter(int kind) {
        this.kind = kind;
    }

    public final Object convert(Object value) {
        if (kind == 1) {
            String text = (String) value;
            ArrayList<String> list = new ArrayList<>();
            if (text != null && !text.isEmpty()) {
                list.addAll(Arrays.asList(text.split(",", -1)));
            }
            return list;
        }
        StringBuilder text = new StringBuilder();
        boolean first = true;
        for (Object item : (List<?>) value) {
            text.append(first ? "" : ",").append(item);
            first = false;
        }
        return text.toString();
    }
}
