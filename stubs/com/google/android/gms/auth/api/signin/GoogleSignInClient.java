// Stand-in for play-services-auth's GoogleSignInClient (absent from the served 22.0.0 jars, like GoogleSignIn; Google sign-in is not rebuilt).
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GoogleSignInClient {
    public Intent getSignInIntent() {
        return new Intent("com.google.android.gms.auth.GOOGLE_SIGN_IN");
    }

    public Task<Void> signOut() {
        return Tasks.forResult(null);
    }
}
