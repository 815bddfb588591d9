/*
 * Performs GET requests off the main thread and reports back on the main looper. requestString
 * builds the query from the parameter map, opens an HttpURLConnection, rejects non-2xx statuses
 * and unwraps gzip bodies. It then posts either the UTF-8 body or the caught exception to a
 * StringCallback. request wraps it to give a ResultCallback a one-element list. Each call starts
 * its own thread, and the shared instance holds no fields.
 */
package interfaces.heweather.com.interfacesmodule.utils;

import android.os.Handler;
import android.os.Looper;

import interfaces.heweather.com.interfacesmodule.request.ResultCallback;
import interfaces.heweather.com.interfacesmodule.request.StringCallback;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.Map;
import java.util.zip.GZIPInputStream;

/**
 * @description 网络请求: a plain GET on a background thread, answered on the main looper
 */
public class HttpClient {

    private static final HttpClient instance = new HttpClient();

    public static HttpClient getInstance() {
        return instance;
    }

    /**
     * GETs url?k=v&amp;… (null values left out) and hands the body, read as UTF-8, to the callback.
     */
    public void requestString(final String url, final Map<String, String> params, final StringCallback callback) {
        // The handler is created on the calling thread but bound to the main looper, so both
        // callbacks run there; under Robolectric they fire only when the main looper is idled.
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    StringBuilder query = new StringBuilder();
                    // Pairs follow the map's own iteration order, so with a HashMap the order in
                    // the URL is not fixed. A null map throws inside the try and reaches onError.
                    for (Map.Entry<String, String> entry : params.entrySet()) {
                        if (entry.getValue() != null) {
                            // The first kept pair starts with "?" and later ones with "&". Keys go
                            // out as they are, while values are URL-encoded as UTF-8, so
                            // "116.41,39.92" is sent as 116.41%2C39.92.
                            query.append(query.length() == 0 ? "?" : "&").append(entry.getKey()).append("=")
                                    .append(URLEncoder.encode(entry.getValue(), "UTF-8"));
                        }
                    }
                    // When no value is non-null the query stays empty and the bare url is
                    // requested.
                    HttpURLConnection connection = (HttpURLConnection) new URL(url + query).openConnection();
                    int status = connection.getResponseCode();
                    // Any status outside 200 to 299, such as 500, becomes an exception and so an
                    // onError call, and the body is not read.
                    if (status < 200 || status >= 300) {
                        throw new RuntimeException("HTTP " + status);
                    }
                    InputStream in = connection.getInputStream();
                    // Only a Content-Encoding of gzip, in any letter case, wraps the stream; any
                    // other body is read as sent.
                    if ("gzip".equalsIgnoreCase(connection.getContentEncoding())) {
                        in = new GZIPInputStream(in);
                    }
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    byte[] buffer = new byte[4096];
                    // read returns -1 at end of stream; with a 4096-byte buffer it does not return
                    // 0, so the loop ends only at the end.
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        out.write(buffer, 0, n);
                    }
                    in.close();
                    // Decoding happens only after all bytes are collected, so a multi-byte
                    // character split across two reads is still decoded correctly.
                    final String body = out.toString("UTF-8");
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSuccess(body);
                        }
                    });
                } catch (final Exception ex) {
                    // Every exception from building the URL, connecting, reading or decoding goes
                    // through the same handler, so onError also runs on the main looper.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onError(ex);
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * As requestString, with the body as a one-element list.
     */
    public void request(String url, Map<String, String> params, final ResultCallback<String> callback) {
        requestString(url, params, new StringCallback() {
            @Override
            public void onSuccess(String result) {
                // Wraps the body in an immutable single-element list; errors pass through
                // unchanged.
                callback.onSuccess(Collections.singletonList(result));
            }

            @Override
            public void onError(Throwable ex) {
                callback.onError(ex);
            }
        });
    }
}
