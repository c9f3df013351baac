// Stand-in for play-services-base's RemoteCall (library internal): a call on the client with its completion source.
package com.google.android.gms.common.api.internal;

public interface p_2 {
    void h(Object client, Object completionSource);
}
