package com.solbedor.sdk.union.util;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpsURLConnectionHelp {

    /**
     * GETs url (https, with the system's certificate checks) and returns the body stream, which
     * the caller closes; null when the server answers other than 200.
     *
     * @throws IOException when the request fails
     */
    public static InputStream requesByGetToStream(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod("GET");
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
            connection.disconnect();
            return null;
        }
        return connection.getInputStream();
    }
}
