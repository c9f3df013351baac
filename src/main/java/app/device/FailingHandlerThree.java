/*
 * Singleton ValueHandler whose handle never returns normally, throwing whatever
 * AppHelpers.newClassCastException builds from its first argument.
 */
package app.device;

import app.config.ConfigChain;
import app.handlers.ValueHandler;

import br.com.midemex.AppHelpers;

public final class FailingHandlerThree implements ValueHandler {
    public static final FailingHandlerThree INSTANCE;
    static {
        INSTANCE = new FailingHandlerThree();
        Class<ConfigKey> innerKey = ConfigKey.class;
        // One nesting level, 2, wraps ConfigMarker(1) attached to ConfigKey; the finished chain is
        // discarded.
        ConfigChain.finish(ConfigChain.attach(ConfigKey.class, ConfigChain.nest(ConfigChain.attach(innerKey, new ConfigMarker(1)), 2)));
    }
    @Override
    public final void handle(Object obj, Object obj2) {
        throw AppHelpers.newClassCastException(obj);
    }
}
