// Replacement for the cat.lib utility library (not available from any registry): the members the app calls.
package cat.lib.tcpIP;

import cat.lib.errors.ErrorEx;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

public class HttpUtils {
    private static final int METHOD_POST = 1;

    /** An application/x-www-form-urlencoded body from the map (values by their toString). */
    public static String encodeParams(Map params) {
        StringBuilder res = new StringBuilder();
        if (params != null) {
            for (Object entry : params.entrySet()) {
                Map.Entry pair = (Map.Entry) entry;
                if (pair.getKey() == null || pair.getValue() == null) continue;
                if (res.length() > 0) res.append('&');
                res.append(encode(pair.getKey().toString())).append('=').append(encode(pair.getValue().toString()));
            }
        }
        return res.toString();
    }

    private static String encode(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return s;
        }
    }

    /**
     * Sends the request (method 0 GET, 1 POST with params as the form body, of contentType when
     * given) and waits for the answer's status. A sessionId goes back as the Cookie header. The
     * connection is returned even when the request failed, with the failure in error.
     */
    public static HttpURLConnection requestUrlConnection(String url, int method, String params, String contentType, String sessionId, int timeout, ErrorEx error) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(timeout);
            connection.setReadTimeout(timeout);
            connection.setUseCaches(false);
            if (sessionId != null) connection.setRequestProperty("Cookie", sessionId);
            if (method == METHOD_POST) {
                byte[] body = (params == null ? "" : params).getBytes(StandardCharsets.UTF_8);
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", contentType != null ? contentType : "application/x-www-form-urlencoded; charset=utf-8");
                connection.setFixedLengthStreamingMode(body.length);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body);
                }
            } else {
                connection.setRequestMethod("GET");
            }
            connection.getResponseCode();
        } catch (IOException | RuntimeException e) {
            error.setError("HTTP_ERROR", "DESCRIPTION: No s'ha pogut connectar", "CODE: " + url, "EXCEPTION: " + e);
        }
        return connection;
    }

    /** The first cookie ("name=value") the answer sets, or null. */
    public static String getSessionId(HttpURLConnection connection) {
        if (connection == null) return null;
        Map<String, List<String>> headers;
        try {
            headers = connection.getHeaderFields();
        } catch (RuntimeException e) {
            return null;
        }
        for (Map.Entry<String, List<String>> header : headers.entrySet()) {
            if ("Set-Cookie".equalsIgnoreCase(header.getKey()) && !header.getValue().isEmpty()) {
                String cookie = header.getValue().get(0);
                int end = cookie.indexOf(';');
                return (end == -1 ? cookie : cookie.substring(0, end)).trim();
            }
        }
        return null;
    }

    /** The answer's body; null with error set when the request failed or answered an HTTP error. */
    public static InputStream getInputStream(HttpURLConnection connection, String url, ErrorEx error) {
        if (connection == null || error.getError() != null) {
            if (error.getError() == null) error.setError("HTTP_ERROR", "DESCRIPTION: Sense connexió", "CODE: " + url);
            return null;
        }
        try {
            int status = connection.getResponseCode();
            if (status >= 400) {
                error.setError("HTTP_ERROR", "DESCRIPTION: Resposta " + status, "CODE: " + url);
                return null;
            }
            return connection.getInputStream();
        } catch (IOException e) {
            error.setError("HTTP_ERROR", "DESCRIPTION: No s'ha pogut llegir", "CODE: " + url, "EXCEPTION: " + e);
            return null;
        }
    }

    public static void disconnect(HttpURLConnection connection, ErrorEx error) {
        if (connection != null) connection.disconnect();
    }
}
