/*
 * Mutable request settings. The defaults show the dialog, allow 15 seconds each to connect and
 * read, and make a single attempt.
 */
package br.com.midemex.util.httpRequestUtil;

public class RequestOptions {
    public boolean showLoading = true;

    public int connectTimeoutMs = 15000;
    public int readTimeoutMs = 15000;

    public int maxRetries = 0;
    public int retryDelayMs = 1000;

    public static RequestOptions defaultOptions() {
        return new RequestOptions();
    }
}
