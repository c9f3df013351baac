// Stand-in for the Facebook SDK's CallbackManagerImpl (library not served; Facebook login is not rebuilt): no result is ever for it.
package com.facebook.internal;

import android.content.Intent;

public class i_2 {
    public boolean a(int requestCode, int resultCode, Intent data) {
        return false;
    }
}
