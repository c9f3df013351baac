/*
 * Sends a form-encoded POST on a shared background pool and delivers the result back on the
 * activity's UI thread. A blocking progress dialog can be shown while the request runs. Failed
 * attempts are retried after a fixed pause, up to the retry count in the options. The dialog is
 * dismissed right before onSuccess or onError is called. When showLoading is set, post must be
 * called on the UI thread, because it creates the dialog directly.
 */
package br.com.midemex.util.httpRequestUtil;

import android.app.Activity;
import android.app.ProgressDialog;
import android.util.Log;

import br.com.midemex.R;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HttpRequestUtil {

    /**
     * The cached pool starts threads as they are needed and reuses idle ones, so concurrent posts
     * are not queued behind each other.
     */
    private static final ExecutorService executor = Executors.newCachedThreadPool();

    public static void post(
            Activity activity,
            String url,
            String requestBody,
            RequestOptions options,
            RequestCallback callback
    ) {

        ProgressDialog progress = null;

        // 🔒 Bloquear UI se necessário
        if (options.showLoading) {
            // The dialog is indeterminate and cannot be cancelled, so the user cannot leave it
            // until the callback path dismisses it.
            progress = ProgressDialog.show(
                    activity,
                    activity.getString(R.string.textMideMexInfo),
                    activity.getString(R.string.textCarregandoPorFavorAguarde),
                    true,
                    false
            );
        }

        ProgressDialog finalProgress = progress;

        executor.execute(() -> {
            int attempt = 0;
            Exception lastError = null;

            // The loop allows maxRetries + 1 attempts. With maxRetries 2, attempts 1, 2 and 3 run,
            // and after the third failure attempt is 3, which passes the break test. If maxRetries
            // is negative, nothing runs and onError gets a null exception.
            while (attempt <= options.maxRetries) {
                HttpURLConnection conn = null;
                try {
                    long start = System.currentTimeMillis();
                    attempt++;

                    byte[] postData = requestBody.getBytes(StandardCharsets.UTF_8);

                    conn =
                            (HttpURLConnection) new URL(url).openConnection();

                    conn.setRequestMethod("POST");
                    conn.setConnectTimeout(options.connectTimeoutMs);
                    conn.setReadTimeout(options.readTimeoutMs);
                    conn.setDoOutput(true);
                    conn.setRequestProperty(
                            "Content-Type",
                            "application/x-www-form-urlencoded; charset=UTF-8"
                    );

                    try (OutputStream os = conn.getOutputStream()) {
                        os.write(postData);
                    }

                    StringBuilder response = new StringBuilder();
                    // HttpURLConnection throws here for HTTP error statuses, so those count as
                    // failed attempts and are retried.
                    try (BufferedReader reader = new BufferedReader(
                            new InputStreamReader(conn.getInputStream())
                    )) {
                        String line;

                        while ((line = reader.readLine()) != null) {
                            // A newline is appended after every line, so a non-empty result always
                            // ends with a newline.
                            response.append(line).append("\n");
                        }
                    }

                    long time = System.currentTimeMillis() - start;
                    Log.d("HTTP", "Request OK (tentativa " + attempt + ", " + time + "ms)");

                    String result = response.toString();

                    activity.runOnUiThread(() -> {
                        if (finalProgress != null) finalProgress.dismiss();
                        callback.onSuccess(result);
                    });
                    // The finally block still disconnects after this return.
                    return;

                } catch (Exception e) {
                    lastError = e;
                    Log.w("HTTP", "Tentativa " + attempt + " falhou", e);

                    // After the last attempt the pause is skipped, so the error is reported at
                    // once.
                    if (attempt > options.maxRetries) break;

                    try {
                        // An interrupt only ends the pause early, and the next attempt still runs.
                        Thread.sleep(options.retryDelayMs);
                    } catch (InterruptedException ignored) {
                    }
                } finally {
                    if (conn != null) conn.disconnect();
                }
            }

            int finalAttempt = attempt;
            Exception finalLastError = lastError;

            // The message counts every attempt made, so with the default maxRetries of 0 it
            // reports 1.
            activity.runOnUiThread(() -> {
                if (finalProgress != null) finalProgress.dismiss();
                callback.onError(new RequestError(
                        "Falha após " + finalAttempt + " tentativas",
                        finalLastError
                ));
            });
        });
    }
}
