// Stand-in for a gms Continuation of the instance-id RPC (library internal).
package payload;

import java.io.IOException;

public interface TokenProvider {
    Object fetchToken(TokenRequest request) throws IOException;
}
