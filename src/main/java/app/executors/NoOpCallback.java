/*
 * Shared stateless Callback instance that declares no members of its own.
 */
package app.executors;

import app.core.Callback;

public final class NoOpCallback implements Callback {

    public static final NoOpCallback INSTANCE = new NoOpCallback();

}
