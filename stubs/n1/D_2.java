// Stand-in for a Facebook SDK internal query-parameter sink (library not served, minified n1.D_2).
package n1;

public interface D_2 {
    void addQueryParam(String key, String value);
}
