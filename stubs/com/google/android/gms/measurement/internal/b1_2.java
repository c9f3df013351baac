// Stand-in for play-services-measurement's event interceptor (library not served).
package com.google.android.gms.measurement.internal;

public interface b1_2 {
    void f(String name, android.os.Bundle params);
}
