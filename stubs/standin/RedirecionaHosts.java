// Stand-in for the network between the phone and the base: every http(s)://*.example URL the app opens goes to the
// stand-in base on this machine (http://127.0.0.1:<port>/same/path?same=query); other hosts go out unchanged.
package standin;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.net.URLStreamHandlerFactory;
import java.security.Permission;
import java.util.List;
import java.util.Map;

final class RedirecionaHosts implements URLStreamHandlerFactory {
    // URLs made before the factory is installed keep the JDK's own handlers; new URL(context, spec) inherits them.
    private final URL httpPadrao;
    private final URL httpsPadrao;
    private final int porta;

    private RedirecionaHosts(int porta) throws IOException {
        this.httpPadrao = new URL("http://127.0.0.1/");
        this.httpsPadrao = new URL("https://127.0.0.1/");
        this.porta = porta;
    }

    static void instala(int porta) throws IOException {
        URL.setURLStreamHandlerFactory(new RedirecionaHosts(porta));
    }

    static boolean ehBase(String host) {
        return host != null && (host.endsWith(".example") || host.equals("example"));
    }

    @Override
    public URLStreamHandler createURLStreamHandler(String protocolo) {
        if (!protocolo.equals("http") && !protocolo.equals("https")) {
            return null;
        }
        final URL padrao = protocolo.equals("http") ? httpPadrao : httpsPadrao;
        return new URLStreamHandler() {
            @Override
            protected int getDefaultPort() {
                return padrao.getDefaultPort();
            }

            @Override
            protected URLConnection openConnection(URL u) throws IOException {
                return openConnection(u, null);
            }

            @Override
            protected URLConnection openConnection(URL u, Proxy proxy) throws IOException {
                if (!ehBase(u.getHost())) {
                    URL real = new URL(padrao, u.toExternalForm());
                    return proxy == null ? real.openConnection() : real.openConnection(proxy);
                }
                String arquivo = u.getFile().isEmpty() ? "/" : u.getFile();
                URL local = new URL(httpPadrao, "http://127.0.0.1:" + porta + arquivo);
                return new ConexaoAndroid(u, (HttpURLConnection) local.openConnection(Proxy.NO_PROXY));
            }
        };
    }

    // Android's HttpURLConnection (OkHttp) writes a POST body without setDoOutput(true); the JDK's refuses.
    // This wrapper keeps the app's URL and behaves as Android's does there, delegating all else.
    static final class ConexaoAndroid extends HttpURLConnection {
        private final HttpURLConnection d;

        ConexaoAndroid(URL original, HttpURLConnection d) {
            super(original);
            this.d = d;
        }

        @Override public OutputStream getOutputStream() throws IOException {
            if (!d.getDoOutput()) {
                d.setDoOutput(true);
            }
            return d.getOutputStream();
        }
        /**
         * A false argument is ignored here, unlike URLConnection.setDoOutput, which stores it, so
         * once doOutput is true this wrapper cannot turn it back off.
         */
        @Override public void setDoOutput(boolean v) { if (v) d.setDoOutput(true); }
        @Override public boolean getDoOutput() { return d.getDoOutput(); }
        @Override public void setDoInput(boolean v) { d.setDoInput(v); }
        @Override public boolean getDoInput() { return d.getDoInput(); }
        @Override public void setRequestMethod(String m) throws java.net.ProtocolException { d.setRequestMethod(m); }
        @Override public String getRequestMethod() { return d.getRequestMethod(); }
        @Override public void setRequestProperty(String k, String v) { d.setRequestProperty(k, v); }
        @Override public void addRequestProperty(String k, String v) { d.addRequestProperty(k, v); }
        @Override public String getRequestProperty(String k) { return d.getRequestProperty(k); }
        @Override public Map<String, List<String>> getRequestProperties() { return d.getRequestProperties(); }
        @Override public void setConnectTimeout(int t) { d.setConnectTimeout(t); }
        @Override public int getConnectTimeout() { return d.getConnectTimeout(); }
        @Override public void setReadTimeout(int t) { d.setReadTimeout(t); }
        @Override public int getReadTimeout() { return d.getReadTimeout(); }
        @Override public void setUseCaches(boolean v) { d.setUseCaches(v); }
        @Override public boolean getUseCaches() { return d.getUseCaches(); }
        @Override public void setInstanceFollowRedirects(boolean v) { d.setInstanceFollowRedirects(v); }
        @Override public boolean getInstanceFollowRedirects() { return d.getInstanceFollowRedirects(); }
        @Override public void setChunkedStreamingMode(int n) { d.setChunkedStreamingMode(n); }
        @Override public void setFixedLengthStreamingMode(int n) { d.setFixedLengthStreamingMode(n); }
        @Override public void setFixedLengthStreamingMode(long n) { d.setFixedLengthStreamingMode(n); }
        @Override public void setAllowUserInteraction(boolean v) { d.setAllowUserInteraction(v); }
        @Override public void setIfModifiedSince(long v) { d.setIfModifiedSince(v); }
        @Override public void connect() throws IOException { d.connect(); connected = true; }
        @Override public void disconnect() { d.disconnect(); }
        @Override public boolean usingProxy() { return false; }
        @Override public InputStream getInputStream() throws IOException { return d.getInputStream(); }
        @Override public InputStream getErrorStream() { return d.getErrorStream(); }
        @Override public int getResponseCode() throws IOException { return d.getResponseCode(); }
        @Override public String getResponseMessage() throws IOException { return d.getResponseMessage(); }
        @Override public String getHeaderField(String k) { return d.getHeaderField(k); }
        @Override public String getHeaderField(int n) { return d.getHeaderField(n); }
        @Override public String getHeaderFieldKey(int n) { return d.getHeaderFieldKey(n); }
        @Override public Map<String, List<String>> getHeaderFields() { return d.getHeaderFields(); }
        @Override public long getHeaderFieldDate(String k, long v) { return d.getHeaderFieldDate(k, v); }
        @Override public Object getContent() throws IOException { return d.getContent(); }
        @Override public Permission getPermission() throws IOException { return d.getPermission(); }
    }
}
