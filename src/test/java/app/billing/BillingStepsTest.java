/*
 * Runs four purchase steps (order query, authorisation, subscribe, unsubscribe) against a stub
 * billing server and checks each step's result code and the last request the server got. setUp
 * runs before every test, so each test gets a fresh handler and an SDK already holding a context,
 * credentials and an app signature. Tests read the server's record through lastReceived.
 */
package app.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.os.Bundle;

import app.auth.AuthParser;
import app.billing2.BillingHelper;
import app.billing2.PayState;
import app.query.OrderQuery;
import app.subscribe.SubscribeFlow;
import billing.sdk.SdkConfig;

import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubserver.StubServer;
import stubserver.billing.BillingHandler;

/** Each step of a purchase reaches the stand-in server and ends in its refusal code. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class BillingStepsTest {
    /**
     * Handler on the billing host's root path; it keeps each request it receives as a map of
     * fields plus a "path" entry.
     */
    private BillingHandler server;

    @Before
    public void setUp() {
        server = (BillingHandler) StubServer.start().handlerFor("api.billing.example", "/");
        // SdkConfig must hold a context, credentials and signature before any billing call, so all
        // three are set here rather than in the tests.
        SdkConfig.setContext(Robolectric.setupActivity(Activity.class));
        SdkConfig.setAppCredentials("300000000001", "EXAMPLEKEY0001");
        SdkConfig.setAppSignature("30000000000102");
    }

    /**
     * Takes the newest request, asserts it went to path and returns its fields; with nothing
     * received, get(-1) throws instead.
     */
    private Map<String, String> lastReceived(String path) {
        List<Map<String, String>> received = server.received();
        Map<String, String> last = received.get(received.size() - 1);
        assertEquals(path, last.get("path"));
        return last;
    }

    @Test
    public void orderQueryFindsNoPaidOrder() {
        assertEquals(501, OrderQuery.queryOrderId());
        // The order query carries the signature set in setUp as its PayCode.
        assertEquals("30000000000102", lastReceived("/trust").get("PayCode"));
    }

    @Test
    public void authorisationIsRefused() {
        // Overrides the signature for this test only, since setUp sets it again before the next
        // test.
        SdkConfig.setAppSignature("30000000000101");
        // The refused check returns null, and the code is read back from ErrorReporter.
        assertNull(AuthParser.checkAuth(new PayState()));
        assertEquals(246, ErrorReporter.getCode());
        assertEquals("Trusted3AuthReq", lastReceived("/trusted3").get("MsgType"));
    }

    @Test
    public void subscribeWithUnknownSessionIsRefused() {
        Bundle order = new Bundle();
        // Each order field holds its own key in lower case, so SessionId travels as "sessionid",
        // which the last assertion expects.
        for (String key : new String[] {"dyMark", "CheckAnswer", "CheckId", "Password", "SessionId"}) {
            order.putString(key, key.toLowerCase());
        }
        assertEquals(406, BillingHelper.handleBilling(new PayState(), order));
        assertEquals("sessionid", lastReceived("/trusted3").get("SessionID"));
    }

    @Test
    public void unsubscribeReplyFailsVerification() {
        assertEquals(121, new SubscribeFlow().subscribe());
        // subscribe() ends with an unsubscribe request, as its message type shows.
        assertEquals("Trusted2UnSubsReq", lastReceived("/trusted3").get("MsgType"));
    }
}
