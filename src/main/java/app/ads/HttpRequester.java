package app.ads;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The SDK's HTTP client on HttpURLConnection. Requests are synchronous, so callers run them on
 * worker threads. Bodies are JSON text.
 */
public class HttpRequester {

    private static final int TIMEOUT_MILLIS = 15000;
    private static final int MAX_REDIRECTS = 10;
    private static final String SESSION_HEADER = "CTV-SessionId";

    public enum HttpMethod {
        GET,
        POST,
        PUT,
        DELETE,
    }

    public interface ResultCallback {
        void onSuccess(String url);

        void onFailure(String reason);
    }

    private final ThreadDispatcher executor;

    public HttpRequester(ThreadDispatcher executor) {
        this.executor = executor;
    }

    /**
     * Returns a configured connection that is not yet connected, so callers can still add headers.
     */
    public HttpURLConnection openConnection(String url, HttpMethod method) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod(method.name());
        connection.setConnectTimeout(TIMEOUT_MILLIS);
        connection.setReadTimeout(TIMEOUT_MILLIS);
        return connection;
    }

    /**
     * A null body sends none. A GET cannot carry a body, so the CTV-SessionId value of its body is
     * sent as the CTV-SessionId header instead.
     */
    public HttpResponse sendRequest(String url, String body, HttpMethod method) throws IOException {
        HttpURLConnection connection = openConnection(url, method);
        if (body != null && method == HttpMethod.GET) {
            try {
                String sessionId = new JSONObject(body).optString(SESSION_HEADER);
                if (!TextUtils.isEmpty(sessionId)) {
                    connection.setRequestProperty(SESSION_HEADER, sessionId);
                }
            } catch (JSONException e) {
                throw new IOException(e);
            }
        } else if (body != null) {
            byte[] bytes = body.getBytes("UTF-8");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            connection.setFixedLengthStreamingMode(bytes.length);
            OutputStream out = connection.getOutputStream();
            try {
                out.write(bytes);
            } finally {
                out.close();
            }
        }
        return new HttpResponse(connection);
    }

    /**
     * Follows the redirects of url itself, sending the session id with each hop. A 2xx answer or a
     * location that is not http(s) (e.g. market:) is the result, delivered on the main thread.
     */
    public void fetch(String url, ResultCallback callback, String sessionId) {
        String location = url;
        try {
            for (int i = 0; i <= MAX_REDIRECTS; i++) {
                String scheme = Uri.parse(location).getScheme();
                if (!"http".equalsIgnoreCase(scheme) && !"https".equalsIgnoreCase(scheme)) {
                    deliverSuccess(callback, location);
                    return;
                }
                HttpURLConnection connection = openConnection(location, HttpMethod.GET);
                connection.setInstanceFollowRedirects(false);
                if (!TextUtils.isEmpty(sessionId)) {
                    connection.setRequestProperty(SESSION_HEADER, sessionId);
                }
                int code = connection.getResponseCode();
                String next = connection.getHeaderField("Location");
                connection.disconnect();
                if (code >= 200 && code < 300) {
                    deliverSuccess(callback, location);
                    return;
                }
                if (code < 300 || code >= 400 || TextUtils.isEmpty(next)) {
                    deliverFailure(callback, "Response code " + code + " for " + location);
                    return;
                }
                // A relative location is resolved against the current one.
                location = Uri.parse(next).isAbsolute() ? next : new URL(new URL(location), next).toString();
            }
            deliverFailure(callback, "Too many redirects");
        } catch (IOException e) {
            SdkLog.logException(e);
            deliverFailure(callback, String.valueOf(e.getMessage()));
        }
    }

    private void deliverSuccess(final ResultCallback callback, final String url) {
        executor.dispatch(ThreadDispatcher.ThreadType.MAIN, new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(url);
            }
        });
    }

    private void deliverFailure(final ResultCallback callback, final String reason) {
        executor.dispatch(ThreadDispatcher.ThreadType.MAIN, new Runnable() {
            @Override
            public void run() {
                callback.onFailure(reason);
            }
        });
    }

    /**
     * Synchronous GET and decode; null when the download or the decoding fails.
     */
    public Bitmap downloadBitmap(String url) {
        HttpURLConnection connection = null;
        try {
            connection = openConnection(url, HttpMethod.GET);
            InputStream in = connection.getInputStream();
            try {
                return BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            SdkLog.logExceptionWithMessage(e, "Error while downloading image " + url);
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
