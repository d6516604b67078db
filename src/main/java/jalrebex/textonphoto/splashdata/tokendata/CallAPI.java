/*
 * Sends a blocking GET to BASE_URL plus a path and reports the result through a callback on the
 * calling thread. The whole body is read as UTF-8 text before the connection is released. Each
 * request ends in exactly one call to onSuccess or onFailure.
 */
package jalrebex.textonphoto.splashdata.tokendata;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Calls the app-list API. Requests run on the calling thread.
 */
public class CallAPI {

    public static final String BASE_URL = "http://apphost.example/";

    public interface ResultCallBack {
        void onSuccess(int code, String response);

        void onFailure(int code, String response);

        void onCancelled();
    }

    // GET of BASE_URL + path: a 2xx answer goes to onSuccess, any other answer or an I/O error
    // to onFailure (code -1 when there was no answer). The app-list API takes no token, so token
    // and auth go unused.
    public static void callGet(String token, String path, boolean auth, ResultCallBack callBack) {
        int code = -1;
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(BASE_URL + path).openConnection();
            // getResponseCode sends the request. An unreachable host throws here, leaving code at
            // -1 for the failure callback.
            code = connection.getResponseCode();
            boolean ok = code >= 200 && code < 300;
            // getErrorStream can be null when an error answer has no body, so the body falls back
            // to empty.
            InputStream in = ok ? connection.getInputStream() : connection.getErrorStream();
            String body = in == null ? "" : read(in);
            connection.disconnect();
            if (ok) {
                callBack.onSuccess(code, body);
            } else {
                callBack.onFailure(code, body);
            }
        } catch (IOException e) {
            callBack.onFailure(code, e.toString());
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        // Copies in chunks of up to 4096 bytes until read returns -1 at the end of the stream.
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toString("UTF-8");
    }
}
