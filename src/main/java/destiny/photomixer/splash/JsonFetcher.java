/*
 * Fetches a URL over HTTP and parses the whole body as one JSON object, returning null instead of
 * throwing on any failure.
 */
package destiny.photomixer.splash;

import org.json.JSONObject;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

public class JsonFetcher {

    // HTTP GET of url; the body as a JSONObject, or null on any failure.
    public JSONObject getJson(String url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            // An HTTP error status makes getInputStream throw, which ends in null.
            try (InputStream in = connection.getInputStream()) {
                // The \A delimiter matches only the start of input, so next() returns the entire
                // body as one token; an empty body throws and a body that is not a JSON object
                // fails to parse, and both return null.
                return new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
            }
        } catch (Exception e) {
            return null;
        } finally {
            // The connection is released on every path once opened; the call blocks on the
            // network, so Android requires it to run off the main thread.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
