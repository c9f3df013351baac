// Stand-in for the Facebook SDK's CallbackManagerImpl (library not served): no Facebook login result ever arrives.
package com.facebook.internal;

import android.content.Intent;

public class i_2 {
    public boolean a(int requestCode, int resultCode, Intent data) {
        return false;
    }
}
