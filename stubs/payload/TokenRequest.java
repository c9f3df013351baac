// Stand-in for a gms Task of the instance-id RPC (library internal): its result.
package payload;

public class TokenRequest {
    public Object result;

    public Object getResult(Class<?> exceptionType) {
        return result;
    }
}
