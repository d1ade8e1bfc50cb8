/*
 * Opens the purchase dialog through DialogManager and walks it end to end. Pay with an empty
 * captcha only shows a toast. Digits typed on the dialog's own number keyboard fill the captcha
 * field. Pay then sends the order to the background handler, and the close image dismisses the
 * dialog and reports to the main handler. Both handlers run on the main looper and copy what they
 * get into lists that the test checks after idling. KeyInjection routes the keyboard's injected
 * keys to the dialog.
 */
package app.payment.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Instrumentation;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import app.billing.PayOrder;
import app.billing2.BillingResult;
import app.billing2.PayState;
import billing.sdk.SdkConfig;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class, shadows = PurchaseDialogTest.KeyInjection.class)
public class PurchaseDialogTest {

    /** Delivers the keys the number keyboard injects to the dialog's window, as the system does. */
    @Implements(Instrumentation.class)
    public static class KeyInjection extends ShadowInstrumentation {
        /**
         * Must point at the dialog before any keyboard key is clicked; the posted runnable
         * dispatches to it.
         */
        static Dialog window;

        @Implementation
        protected void sendKeyDownUpSync(int keyCode) {
            // Posting defers delivery until the main looper idles, which is why waitForCaptcha
            // idles the looper between checks.
            new Handler(Looper.getMainLooper()).post(() -> {
                window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
                window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
            });
        }
    }

    @Test
    public void captchaFromKeyboardThenPayAndDismiss() throws Exception {
        SdkConfig.setContext(Robolectric.setupActivity(Activity.class));
        // Message.obtain(m) stores a copy, because the looper recycles the original once the
        // callback returns.
        List<Message> toMain = new ArrayList<>();
        List<Message> toBackground = new ArrayList<>();
        Handler main = new Handler(Looper.getMainLooper(), m -> toMain.add(Message.obtain(m)));
        Handler background = new Handler(Looper.getMainLooper(), m -> toBackground.add(Message.obtain(m)));
        // The same order object should come back as the payment message's obj, and it holds the
        // result code read at the end.
        PayOrder order = new PayOrder(null, main);
        BillingResult items = new BillingResult();
        items.setTicket("13800000000");
        DialogStyle product = new DialogStyle();
        product.titleText = "商品:";
        product.messageText = "Example coins";
        items.addItem("商品");
        // The item's name keys the DialogStyle that gives the dialog its title and message text.
        items.putParam("商品", product);
        PayState state = new PayState();
        state.setResult(items);

        DialogManager.getInstance().showPay(main, background, order, state);
        PurchaseDialog dialog = (PurchaseDialog) ShadowDialog.getLatestDialog();
        // Set before the keyboard opens, so injected keys reach this dialog.
        KeyInjection.window = dialog;
        Button pay = (Button) find(dialog.getWindow().getDecorView(), "确 认 支 付");
        // Pay with an empty captcha only toasts; the empty background list checked below shows
        // nothing was sent.
        pay.performClick();
        assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());

        // A touch down on the captcha field opens the keyboard popup.
        dialog.captchaAnswerInput.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        assertTrue(dialog.keyboard.popup.isShowing());
        find(dialog.keyboard.popup.getContentView(), "4").performClick();
        waitForCaptcha(dialog, "4");
        find(dialog.keyboard.popup.getContentView(), "2").performClick();
        waitForCaptcha(dialog, "42");
        shadowOf(Looper.getMainLooper()).idle();
        // Typing alone sends nothing to the background handler.
        assertTrue(toBackground.isEmpty());

        // With "42" entered, pay sends what 2, arg1 1, the order as obj and the captcha under
        // CheckAnswer.
        pay.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Message payment = toBackground.get(0);
        assertEquals(2, payment.what);
        assertEquals(1, payment.arg1);
        assertSame(order, payment.obj);
        assertEquals("42", payment.getData().getString("CheckAnswer"));

        // With no text, find returns the first clickable image, the dialog's close control.
        find(dialog.getWindow().getDecorView(), null).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertEquals(5, toMain.get(0).what);
        assertEquals(401, order.getResultCode());
    }

    /**
     * Polls up to 100 times at 20 ms, about two seconds, idling the looper each time; the final
     * assert shows the text actually reached.
     */
    private static void waitForCaptcha(PurchaseDialog dialog, String text) throws InterruptedException {
        for (int i = 0; i < 100 && !dialog.captchaAnswerInput.getText().toString().equals(text); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(text, dialog.captchaAnswerInput.getText().toString());
    }

    /** The button with this text, or with no text the first image that takes clicks. */
    private static View find(View view, String text) {
        // Without text it matches a clickable ImageView; with text, a Button whose label equals
        // it.
        if (text == null ? view instanceof ImageView && view.hasOnClickListeners()
                : view instanceof Button && text.equals(((Button) view).getText().toString())) {
            return view;
        }
        // Depth first, children in order; the first match wins and null means no match in this
        // subtree.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
