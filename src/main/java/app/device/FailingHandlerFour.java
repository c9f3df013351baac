/*
 * Singleton ValueHandler whose handle never returns normally, throwing whatever
 * AppHelpers.newClassCastException builds from its first argument.
 */
package app.device;

import app.config.ConfigChain;
import app.handlers.ValueHandler;

import br.com.midemex.AppHelpers;

public final class FailingHandlerFour implements ValueHandler {
    public static final FailingHandlerFour INSTANCE;
    static {
        INSTANCE = new FailingHandlerFour();
        Class<ConfigKey> innerKey = ConfigKey.class;
        Class<ConfigKey> middleKey = ConfigKey.class;
        Class<ConfigKey> outerKey = ConfigKey.class;
        // Built inside out: ConfigMarker(1) is attached to ConfigKey, then nested and re-attached
        // at levels 2, 3 and 4 before finish; the finished result is discarded.
        ConfigChain.finish(ConfigChain.attach(ConfigKey.class, ConfigChain.nest(ConfigChain.attach(outerKey, ConfigChain.nest(ConfigChain.attach(middleKey, ConfigChain.nest(ConfigChain.attach(innerKey, new ConfigMarker(1)), 2)), 3)), 4)));
    }
    @Override
    public final void handle(final Object obj, final Object obj2) {
        throw AppHelpers.newClassCastException(obj);
    }
}
