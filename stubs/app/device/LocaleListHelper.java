// Stand-in for androidx.core's ConfigurationCompat.getLocales (library internal): the configuration's locales.
package app.device;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public final class LocaleListHelper {
    private LocaleListHelper() {
    }

    public static LocaleListWrapper fromConfiguration(android.content.res.Configuration configuration) {
        List<Locale> locales = new ArrayList<>();
        for (int i = 0; i < configuration.getLocales().size(); i++) {
            locales.add(configuration.getLocales().get(i));
        }
        return new LocaleListWrapper(locales);
    }
}
