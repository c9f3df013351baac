// Stand-in for play-services-auth's GoogleSignInClient (not in the served play-services-auth 22.0.0 jar): sign-in is not rebuilt.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

public class GoogleSignInClient {
    public Intent getSignInIntent() {
        return new Intent();
    }
}
