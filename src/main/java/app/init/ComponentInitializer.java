/*
 * Wraps an Initializable and, when built, calls its prepare and then its initialize, in that
 * order.
 */
package app.init;

import app.lifecycle.Initializable;

public final class ComponentInitializer {
    public final Initializable delegate;

    public ComponentInitializer(Initializable delegate) {
        this.delegate = delegate;
        delegate.prepare();
        delegate.initialize();
    }
}
