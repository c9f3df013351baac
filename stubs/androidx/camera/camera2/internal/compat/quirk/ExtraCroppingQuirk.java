// Stand-in for CameraX's ExtraCroppingQuirk (CameraX internals not served).
package androidx.camera.camera2.internal.compat.quirk;

public class ExtraCroppingQuirk {
}
