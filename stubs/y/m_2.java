// Stand-in for a CameraX internal (minified y.m_2) reached only by MultiTaskRunnable's library branches.
package y;

public class m_2 implements java.util.concurrent.Executor {
    public void a() {
    }

    public void execute(Runnable command) {
        command.run();
    }
}
