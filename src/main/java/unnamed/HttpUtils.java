/*
 * A GET with its own redirect loop, capped at five requests, so a long chain or a loop of
 * redirects ends in null.
 */
package unnamed;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpUtils {

    /**
     * GETs the URL and returns the body, following redirects also from http to https; null on
     * failure or when the answer is not 200. The caller closes the stream.
     */
    public static InputStream openStream(String url) {
        try {
            // For example, four redirects followed by a 200 succeed, but a fifth redirect leaves
            // the loop and returns null.
            for (int i = 0; i < 5; i++) {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setConnectTimeout(15000);
                connection.setReadTimeout(20000);
                int code = connection.getResponseCode();
                if (code == HttpURLConnection.HTTP_OK) {
                    return connection.getInputStream();
                }
                String location = connection.getHeaderField("Location");
                // Every connection that is not a 200 is disconnected before moving on; only the
                // 200 one stays open for the caller's stream.
                connection.disconnect();
                if (code / 100 != 3 || location == null) {
                    return null;
                }
                // HttpURLConnection does not follow a redirect to another protocol by itself.
                url = new URL(new URL(url), location).toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
