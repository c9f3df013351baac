// Stand-in for a Facebook SDK AppEventsLogger.FlushBehavior internal (minified o1.j_2) reached only by MultiTaskRunnable's library branches.
package o1;

public enum j_2 {
    AUTO, EXPLICIT_ONLY
}
