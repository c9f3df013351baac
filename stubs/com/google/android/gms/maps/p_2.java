// Stand-in for a play-services-maps internal callback interface (library internal, minified p_2).
package com.google.android.gms.maps;

public interface p_2 {
}
