/*
 * The constructor makes the exchange by asking for the status, reads the whole body into a string
 * and disconnects. The getters then only return stored values, and getJson parses the stored body.
 */
package app.ads;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Performs the request of a connection once and keeps its status and body. The body of a non-2xx
 * answer is read from the error stream.
 */
public class HttpResponse {

    private final int responseCode;
    private final String body;

    public HttpResponse(HttpURLConnection connection) throws IOException {
        try {
            responseCode = connection.getResponseCode();
            // A 2xx status reads the input stream, and any other status reads the error stream.
            // That stream can be null, which gives an empty body.
            InputStream in = responseCode >= 200 && responseCode < 300
                    ? connection.getInputStream() : connection.getErrorStream();
            body = in == null ? "" : read(in);
        } finally {
            // The connection is released in finally, even when reading the body throws.
            connection.disconnect();
        }
    }

    private static String read(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            // The bytes are decoded as UTF-8 whatever charset the response declares.
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }

    public int getResponseCode() throws IOException {
        return responseCode;
    }

    public String getBody() {
        return body;
    }

    public JSONObject getJson() throws JSONException, IOException {
        // The body is parsed again on every call, and an empty or non-JSON body throws
        // JSONException.
        return new JSONObject(body);
    }

    public boolean isSuccess() throws IOException {
        return responseCode >= 200 && responseCode < 300;
    }

    /**
     * For example, 404 gives true, while 500 or 302 gives false.
     */
    public boolean isClientError() {
        return responseCode >= 400 && responseCode < 500;
    }
}
