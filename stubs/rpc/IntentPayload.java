// Stand-in for Firebase/GMS Rpc's pending request (library internal): failing it reports whether it was still pending.
package rpc;

import java.io.IOException;

public interface IntentPayload {
    boolean failWith(IOException e);
}
