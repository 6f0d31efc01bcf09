/*
 * Resolves an ad link to its final destination by following HTTP redirects one hop at a time.
 * getLastRedirect opens each URL with automatic redirects turned off, reads the status and the
 * Location header, and resolves the location against the current URL. It stops at a response that
 * isn't a redirect, a missing Location, a scheme other than http, or the hop limit. The single
 * shared instance keeps no state, so getInstance ignores its context.
 */
package com.tortaza.sdk.core.net;

import android.content.Context;
import android.webkit.WebSettings;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;

/**
 * Resolves the links of ads.
 */
public class ServerGateway {

    /**
     * Caps the hops so that a redirect loop ends: after 20 redirects the twentieth location is
     * returned without being visited.
     */
    private static final int MAX_REDIRECTS = 20;

    private static final ServerGateway instance = new ServerGateway();

    public static ServerGateway getInstance(Context context) {
        return instance;
    }

    /**
     * Follows the url's HTTP redirects. A location that isn't http or https, such as a market:// link, ends them.
     *
     * @return the last location.
     */
    public String getLastRedirect(String url, String userAgent) throws ServerCommunicationException {
        try {
            for (int i = 0; i < MAX_REDIRECTS && url.startsWith("http"); i++) {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                // Turned off so that every Location header is seen here; otherwise the connection
                // could follow the hops itself and hide them.
                connection.setInstanceFollowRedirects(false);
                connection.setRequestProperty("User-Agent", userAgent);
                int status = connection.getResponseCode();
                String location = connection.getHeaderField("Location");
                connection.disconnect();
                // status / 100 picks out the hundreds digit: 301, 302 and 307 give 3 and go on,
                // while 200 or 404 stop and return the current url.
                if (status / 100 != 3 || location == null) {
                    break;
                }
                url = URI.create(url).resolve(location).toString();
            }
            return url;
        } catch (InterruptedIOException e) {
            throw new ServerCommunicationException(ServerCommunicationException.ERROR_CODE_NETWORK_TIMEOUT, e);
        } catch (IOException e) {
            throw new ServerCommunicationException(ServerCommunicationException.ERROR_CODE_INTERNET, e);
        }
    }

    public static String getSystemUserAgent(Context context) {
        return WebSettings.getDefaultUserAgent(context);
    }
}
