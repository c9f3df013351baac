// Stand-in for play-services-measurement's network callback (library not served): the answer of an upload.
package com.google.android.gms.measurement.internal;

import java.io.IOException;
import java.util.Map;

public interface H_2 {
    void d(String appId, int status, IOException error, byte[] body, Map headers);
}
