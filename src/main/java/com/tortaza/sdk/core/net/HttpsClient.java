/*
 * Builds one shared Apache DefaultHttpClient whose HTTPS trust comes from a BKS key store.
 * getInstance first has initCertificate put an InputStream for the key store into the static
 * certificate field, taken from a jar resource, then the file cache, then a download. It then
 * constructs the client, which reads that field, and finally closes the stream with
 * destroyCertificate. That order is required because the stream reaches the constructor only
 * through the static field. Until a key store actually loads, every getInstance call repeats the
 * whole process and deletes the cached file.
 */
package com.tortaza.sdk.core.net;

import android.content.Context;
import android.util.Log;

import com.tortaza.sdk.core.util.AdServerChooser;
import com.tortaza.sdk.util.ads.D;
import com.tortaza.sdk.util.ads.FileCacheUtils;
import com.tortaza.sdk.util.res.ResourceHelper;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;

import javax.net.ssl.HttpsURLConnection;

import org.apache.http.HttpVersion;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnPerRoute;
import org.apache.http.conn.routing.HttpRoute;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.conn.ssl.X509HostnameVerifier;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

public class HttpsClient {

    /**
     * Null when createClient hit an exception; callers of getMediatorsClient get that null.
     */
    private DefaultHttpClient mediatorsClient;
    /**
     * Used both as the socket read timeout and as the wait for a pooled connection (60 s); the
     * connect timeout is 30 s.
     */
    private static final int SO_TIMEOUT = 1000 * 60;
    private static final int CONNECTION_TIMEOUT = 1000 * 30;
    private static volatile HttpsClient instance;
    /**
     * Shared between initCertificate, the constructor and destroyCertificate; the download
     * callback may also write it. It only carries the stream for the duration of one getInstance
     * build.
     */
    private static volatile InputStream certificate;
    /**
     * Becomes true only when KeyStore.load succeeded on a non-null stream; getInstance uses it to
     * decide whether to rebuild.
     */
    private boolean keyStoreLoaded;

    private HttpsClient() {

        // Reads the static certificate, so initCertificate must already have run.
        mediatorsClient = createClient(certificate);


        if (mediatorsClient != null) {
            D.d("HttpsClient", "https mediatorsClient created successfully");
        } else {
            D.d("HttpsClient", "https mediatorsClient is not created");
        }
    }

    /**
     * Custom function to create https client.
     * <p/>
     * The client trusts the certificates of the BKS key store read from the given stream.
     * keyStoreLoaded tells whether there was one and it loaded.
     *
     * @return https client, or null if it could not be created.
     */
    private DefaultHttpClient createClient(InputStream keyStoreInputStream) {
        try {
            X509HostnameVerifier hostnameVerifier = SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER;

            HttpParams params = new BasicHttpParams();

            SchemeRegistry registry = new SchemeRegistry();

            KeyStore localTrustStore = KeyStore.getInstance("BKS");
            try {
                // KeyStore.load with a null stream initialises an empty store, so that case
                // succeeds but still leaves keyStoreLoaded false. If load throws, keyStoreLoaded
                // stays false and construction carries on; any exception from the factory below is
                // caught by the outer handler, which returns null.
                localTrustStore.load(keyStoreInputStream, "KEYSTORE_PASSWORD".toCharArray());
                keyStoreLoaded = keyStoreInputStream != null;
            } catch (Exception e) {
                Log.e("HttpsClient", Log.getStackTraceString(e));
                D.d("HttpsClient", "Exception on loading BKS key");
            }
            final SSLSocketFactory sslSocketFactory = new SSLSocketFactory(localTrustStore);
            sslSocketFactory.setHostnameVerifier(hostnameVerifier);

            // HTTPS uses the key-store-backed factory on port 443; plain HTTP is registered on
            // port 80 below.
            registry.register(new Scheme("https", sslSocketFactory, 443));
            // Sets the hostname verifier for every HttpsURLConnection in the process, not just for
            // this client.
            HttpsURLConnection.setDefaultHostnameVerifier(hostnameVerifier);

            HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
            HttpProtocolParams.setContentCharset(params, "UTF-8");

            // Register the plain "http" scheme:
            registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));

            ThreadSafeClientConnManager manager = new ThreadSafeClientConnManager(params, registry);

            HttpConnectionParams.setConnectionTimeout(params, CONNECTION_TIMEOUT); // Timeout
            HttpConnectionParams.setSoTimeout(params, SO_TIMEOUT);
            HttpConnectionParams.setStaleCheckingEnabled(params, true);

            params.setParameter("http.protocol.handle-redirects", true);
            // Allows up to 20 simultaneous connections to each route from the thread-safe pool.
            ConnManagerParams.setMaxConnectionsPerRoute(params, new ConnPerRoute() {
                @Override
                public int getMaxForRoute(HttpRoute httpRoute) {
                    return 20;
                }
            });
            ConnManagerParams.setTimeout(params, SO_TIMEOUT);
            return new DefaultHttpClient(manager, params);
        } catch (Exception e) {
            Log.e("HttpsClient", Log.getStackTraceString(e));
            return null;
        }
    }

    /**
     * @param context the application context.
     * @return an instance of {@link HttpsClient}, built again while its key store has not loaded.
     */
    public static HttpsClient getInstance(Context context) {
        // Double-checked locking on the volatile instance. Because the check also tests
        // keyStoreLoaded, callers may receive different instances until one loads its key store.
        if (instance == null || !instance.keyStoreLoaded) {
            synchronized (HttpsClient.class) {
                if (instance == null || !instance.keyStoreLoaded) {
                    initCertificate(context);
                    instance = new HttpsClient();
                    // The stream has already been consumed by KeyStore.load in the constructor, so
                    // it is closed right afterwards.
                    destroyCertificate();
                    if (!instance.keyStoreLoaded) {
                        // A cached key store that does not load is downloaded again next time.
                        FileCacheUtils.getFile("ads_keystore.bks", context).delete();
                    }
                }
            }
        }
        return instance;
    }

    private static void destroyCertificate() {
        // Closes the stream and then clears the field; if close throws, the field keeps the old
        // stream.
        if (certificate == null) {
            return;
        }
        try {
            certificate.close();
            certificate = null;
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private static void initCertificate(final Context context) {
        // Used only to build the download URL from the chosen host.
        AdServerChooser adServerChooser = new AdServerChooser(context);
        // The jar resource has priority; the cache and the download are tried only when it yields
        // null.
        certificate = ResourceHelper.getInstance().openJarInputStream("ads_keystore.bks");
        try {
            if (null == certificate) {
                if (FileCacheUtils.exists("ads_keystore.bks", context)) {
                    certificate = new FileInputStream(FileCacheUtils.getFile("ads_keystore.bks", context));
                } else {
                    // onSuccess opens the downloaded file into certificate. onFailed leaves it
                    // null, so the wait loop below runs out and the client is built with no key
                    // store.
                    FileCacheUtils.loadFile("ads_keystore.bks", "https://" + adServerChooser.getHost() + "/ads_keystore.bks", context, new FileCacheUtils.FileLoaderCallback() {
                        @Override
                        public void onSuccess(String url) {
                            try {
                                certificate = new FileInputStream(FileCacheUtils.getFile("ads_keystore.bks", context));
                            } catch (FileNotFoundException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailed(String failReason) {
                        }
                    });
                }
            }
            // Wait for the downloaded key store, at most 100 times 100 ms
            int count = 100;
            // Polls the volatile field and blocks the calling thread for at most about 10 s (100 ×
            // 100 ms). If the stream never appears, the constructor receives null; an interrupt is
            // printed and the polling continues.
            while (null == certificate && 0 < count) {
                count--;
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * May be null; see createClient.
     */
    public DefaultHttpClient getMediatorsClient() {
        return mediatorsClient;
    }

}
