// Stand-in for androidx.core's LocaleListCompat as the ML Kit logger reads it (library internal).
package app.device;

import java.util.List;
import java.util.Locale;

public class LocaleListWrapper {
    public final List<Locale> locales;

    public LocaleListWrapper(List<Locale> locales) {
        this.locales = locales;
    }
}
