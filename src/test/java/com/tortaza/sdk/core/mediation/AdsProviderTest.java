/*
 * Robolectric tests of the SDK's networking against the local AdServer. They check that
 * HttpsClient downloads its keystore into the cache once and then reuses it, and that it downloads
 * again when the cached copy is unreadable. They also check that loadAppWallSync parses a wall and
 * reports each failure with its own code. Each test first calls StandIn.serve, which resets the
 * served wall and the request log; the keystore tests also clear HttpsClient's singleton by
 * reflection.
 */
package com.tortaza.sdk.core.mediation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.tortaza.sdk.StandIn;
import com.tortaza.sdk.core.model.AdParameters;
import com.tortaza.sdk.core.model.AdParametersBuilder;
import com.tortaza.sdk.core.model.AppWall;
import com.tortaza.sdk.core.net.HttpsClient;
import com.tortaza.sdk.core.net.ServerCommunicationException;
import com.tortaza.sdk.util.ads.FileCacheUtils;

import org.apache.http.client.methods.HttpGet;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.nio.file.Files;

import stubs.AdServer;

@RunWith(RobolectricTestRunner.class)
public class AdsProviderTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Built from the app's resources for each test instance; the request-prefix assertion depends
     * on its publisherId and appKey.
     */
    private final AdParameters params = AdParametersBuilder.createTypicalBuilder(context).build();

    @Test
    public void keyStoreIsDownloadedIntoTheCacheThenReadFromIt() throws Exception {
        AdServer server = StandIn.serve(null);
        dropClient();

        HttpsClient client = HttpsClient.getInstance(context);

        // After a reset, creating the client must have fetched the keystore from the server and
        // left it in the cache, and the client must then complete an https request.
        assertTrue(server.requests.toString(), server.requests.contains("https:/ads_keystore.bks"));
        assertTrue(FileCacheUtils.exists("ads_keystore.bks", context));
        assertEquals(200, httpsStatus(client));

        // Second round: the log is cleared and the client dropped again, so an empty log shows the
        // cached keystore was used with no download.
        server.requests.clear();
        dropClient();
        assertNotNull(HttpsClient.getInstance(context).getMediatorsClient());
        assertTrue(server.requests.toString(), server.requests.isEmpty());
    }

    @Test
    public void aKeyStoreThatDoesNotLoadIsBuiltAgain() throws Exception {
        AdServer server = StandIn.serve(null);
        dropClient();
        // Overwrites the cached keystore with bytes that do not form a valid keystore.
        Files.write(FileCacheUtils.getFile("ads_keystore.bks", context).toPath(), "corrupt".getBytes("UTF-8"));
        // The client is created here from the corrupt file; the assertions below expect a new
        // download and a client that still serves https.
        HttpsClient.getInstance(context);

        HttpsClient client = HttpsClient.getInstance(context);

        assertTrue(server.requests.toString(), server.requests.contains("https:/ads_keystore.bks"));
        assertEquals(200, httpsStatus(client));
    }

    /** As in a new process: no client yet. */
    private static void dropClient() throws Exception {
        // Clears HttpsClient's private static instance field by reflection; renaming that field
        // makes these tests fail with NoSuchFieldException.
        Field instance = HttpsClient.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    private static int httpsStatus(HttpsClient client) throws Exception {
        // Hard-codes the port, which must match the ad_server_host setting that StandIn reads.
        return client.getMediatorsClient().execute(new HttpGet("https://localhost:8089/icon.png"))
                .getStatusLine().getStatusCode();
    }

    @Test
    public void appWallIsLoaded() throws Exception {
        AdServer server = StandIn.serve(null);

        // The wall comes back as the EXTRA_AD extra of the returned Intent, so the test casts it
        // back to AppWall.
        AppWall wall = (AppWall) AdsProvider.get(context).loadAppWallSync(params, true)
                .getExtras().get(AdsProvider.EXTRA_AD);

        assertEquals("Apps you might like", wall.getTitle());
        assertTrue(wall.isIncent());
        assertEquals(3, wall.getItems().size());
        assertEquals("com.example.blocks", wall.getItems().get(0).getPackageName());
        // The first item's first tracking pixel must come through unchanged from the served wall
        // JSON.
        assertEquals("http://localhost:8089/pixel?item=blocks", wall.getItems().get(0).getTrackingPixels()[0]);
        // The last logged request is the /appwall call. Its prefix checks toMap's order, and its
        // suffix checks that incent is appended last.
        String request = server.requests.get(server.requests.size() - 1);
        assertTrue(request, request.startsWith("/appwall?publisherId=example-publisher&appKey=example-app-key&"));
        assertTrue(request, request.endsWith("&incent=true"));
    }

    @Test
    public void failuresGiveTheirCodes() throws Exception {
        // Each serve call swaps the served wall; these three cases expect the no-content,
        // JSON-parse and protocol-error codes in turn.
        StandIn.serve("");
        assertEquals(ServerCommunicationException.ERROR_NO_CONTENT, failure().getErrorCode());

        StandIn.serve("<html>not JSON</html>");
        assertEquals(ServerCommunicationException.ERROR_CODE_JSON_PARSE, failure().getErrorCode());

        // A wall file that doesn't exist is expected to produce a protocol error whose sub-code is
        // 404.
        StandIn.serve(null).setWall(new java.io.File("missing.json"));
        ServerCommunicationException e = failure();
        assertEquals(ServerCommunicationException.ERROR_CODE_HTTP_PROTOCOL_ERROR, e.getErrorCode());
        assertEquals(404, e.getSubCode());
    }

    /**
     * Always requests with incent set to false; assertThrows returns the thrown exception so that
     * its codes can be checked.
     */
    private ServerCommunicationException failure() {
        return assertThrows(ServerCommunicationException.class,
                () -> AdsProvider.get(context).loadAppWallSync(params, false));
    }
}
