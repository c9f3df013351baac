// Stand-in for a Facebook SDK codeless indexing TimerTask internal (minified app.ui2.IndexingTask) reached only by MultiTaskRunnable's library branches.
package app.ui2;

public class IndexingTask extends java.util.TimerTask {
    public void run() {
    }
}
