/*
 * Singleton ValueHandler whose handle never returns normally, throwing whatever
 * AppHelpers.newClassCastException builds from its first argument.
 */
package app.device;

import app.config.ConfigChain;
import app.handlers.ValueHandler;

import br.com.midemex.AppHelpers;

public final class FailingHandlerOne implements ValueHandler {
    public static final FailingHandlerOne INSTANCE;
    static {
        INSTANCE = new FailingHandlerOne();
        Class<ConfigKey> innerKey = ConfigKey.class;
        Class<ConfigKey> middleKey = ConfigKey.class;
        // Built inside out from ConfigMarker(1) attached to ConfigKey, then nested and re-attached
        // at levels 2 and 3; finish's result is discarded.
        ConfigChain.finish(ConfigChain.attach(ConfigKey.class, ConfigChain.nest(ConfigChain.attach(middleKey, ConfigChain.nest(ConfigChain.attach(innerKey, new ConfigMarker(1)), 2)), 3)));
    }
    @Override
    public final void handle(Object obj, Object obj2) {
        throw AppHelpers.newClassCastException(obj);
    }
}
