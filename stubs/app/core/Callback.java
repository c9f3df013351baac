// Stand-in for the CameraX internal callback interface that its no-op callback (NoOpCallback) implements.
package app.core;

public interface Callback {
}
