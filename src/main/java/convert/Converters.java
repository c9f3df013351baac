package convert;

import java.util.List;

import br.com.midemex.util.CsvConverter;

/**
 * Entry points of the comma list converters used by QueueFragment.
 */
public final class Converters {
    private Converters() {
    }

    public static Object toList(CsvConverter converter, String text) {
        return converter.convert(text);
    }

    public static Object toText(CsvConverter converter, List list) {
        return converter.convert(list);
    }
}
