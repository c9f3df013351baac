// Stand-in for firebase-messaging's EnhancedIntentService internals merged into the app's classes (library internal): only the member the code calls.
package com.google.firebase.messaging;

public class d_2 {
    public void _lambda$processIntent$0$EnhancedIntentService(android.content.Intent intent, com.google.android.gms.tasks.TaskCompletionSource signal) {
    }
}
