// Stand-in for a library internal that R8 merged into the app's switch-on-kind classes (not served under this name): only the members the code calls.
package exec;

import java.util.concurrent.Executor;

public class DirectExecutor implements Executor {
    public void execute(Runnable command) {
        command.run();
    }
}
