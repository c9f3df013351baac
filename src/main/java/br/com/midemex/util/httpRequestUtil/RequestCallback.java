/*
 * Receives the outcome of a post on the UI thread: either the response text or a failure.
 */
package br.com.midemex.util.httpRequestUtil;

public interface RequestCallback {
    void onSuccess(String response);
    void onError(RequestError error);
}
