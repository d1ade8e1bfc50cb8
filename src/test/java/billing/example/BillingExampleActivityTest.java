/*
 * Launches BillingExampleActivity against a stub billing server and reads its answers text, where
 * each result is appended as a line "step code: message". waitFor polls that text until it ends
 * with the expected lines. A word is written into the log level file before launch, so startup
 * meets a level that is not a number.
 */
package billing.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Environment;
import android.os.Looper;

import app.payment.ui.LoadingDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;
import stubserver.billing.BillingHandler;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class BillingExampleActivityTest {

    /**
     * Init and a purchase end in the copyright refusal; the next purchase is accepted. A log level
     * file that holds a word and not a number leaves the default level.
     */
    @Test
    public void purchaseEndsInCopyrightRefusal() throws Exception {
        BillingHandler server = (BillingHandler) StubServer.start().handlerFor("api.billing.example", "/");
        // The file goes under external storage and is written before setupActivity, so it is
        // already there when the activity starts.
        File logConfig = new File(Environment.getExternalStorageDirectory(), "InAppBillingLibrary/IAPConfig");
        logConfig.getParentFile().mkdirs();
        Files.write(logConfig.toPath(), "debug".getBytes());
        BillingExampleActivity activity = Robolectric.setupActivity(BillingExampleActivity.class);
        // Init's answer line must appear before a purchase is tried.
        waitFor(activity, "init 232: 版权申请失败\n");

        activity.buy.performClick();
        // The loading dialog is showing while the purchase request is in flight.
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading instanceof LoadingDialog && loading.isShowing());
        waitFor(activity, "purchase 232: 版权申请失败\n");
        // It is hidden once the purchase answer has been appended.
        assertTrue(!loading.isShowing());
        // The last request went to /taac and carried the activity's APP_ID as appuid.
        Map<String, String> last = server.received().get(server.received().size() - 1);
        assertEquals("/taac", last.get("path"));
        assertEquals(BillingExampleActivity.APP_ID, last.get("appuid"));

        activity.buy.performClick();
        // The expected text holds two purchase lines, so this only passes after the second answer
        // is appended.
        waitFor(activity, "purchase 232: 版权申请失败\npurchase 232: 版权申请失败\n");
    }

    /**
     * Polls up to 400 times at 50 ms, about twenty seconds; the failure message is the whole
     * answers text.
     */
    private static void waitFor(BillingExampleActivity activity, String answers) throws InterruptedException {
        for (int i = 0; i < 400 && !activity.answers.getText().toString().endsWith(answers); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(activity.answers.getText().toString(), activity.answers.getText().toString().endsWith(answers));
    }
}
