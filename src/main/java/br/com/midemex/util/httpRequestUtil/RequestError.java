/*
 * Pairs a failure summary with the last exception caught, which can be null.
 */
package br.com.midemex.util.httpRequestUtil;

public class RequestError {
    public final String message;
    public final Exception exception;

    public RequestError(String message, Exception exception) {
        this.message = message;
        this.exception = exception;
    }
}
