// Stand-in for a Facebook SDK internal (minified y1.c_2) reached only by MultiTaskRunnable's library branches.
package y1;

public enum c_2 {
    CUSTOM_APP_EVENTS
}
