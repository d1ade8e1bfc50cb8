/*
 * Background thread that runs the SDK's init, order lookup, authorization, subscription and
 * license-check steps, each triggered by a message to its TaskHandler. Each step reports by
 * sending a message with the same what code to the handler given through setHandler, with arg1
 * holding the result code. setHandler must be called before any step runs, and the thread must be
 * started before getWorkHandler. The PayState filled by AuthParser.checkAuth is kept in a static
 * field shared by all instances.
 */
package app.billing;

import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import app.auth.AuthParser;
import app.auth2.ResourceLicenseSource;
import app.billing2.BillingHelper;
import app.billing2.PayState;
import app.cert.CertHelper;
import app.channel.ChannelReader;
import app.copyright.CopyrightManager;
import app.query.OrderQuery;
import app.subscribe.SubscribeFlow;
import billing.sdk.BillingLog;
import billing.sdk.SdkConfig;

public class TaskThread extends HandlerThread {

    /**
     * Created on the first authorization check and kept across calls. handleOrder and getAuthInfo
     * read it.
     */
    private static PayState authInfo = null;
    Handler workHandler;
    Handler handler;
    /**
     * Set by TaskHandler before each message and read through isFailed.
     */
    static boolean failed = false;

    public TaskThread(String name) {
        super(name);
    }

    final void runInit(TaskRequest reg) {

        BillingLog.debug("TaskThread", "init() called");

        int result = 0;
        int ret = NetworkChecker.checkNetwork(SdkConfig.getContext());
        if (ret != 0) {
            result = ret;
        } else {
            SdkConfig.setVersionName(ResourceLicenseSource.readVersion(SdkConfig.getContext()));
            SdkConfig.setOrderInfo(ChannelReader.getChannelId(SdkConfig.getContext()));
            ret = CopyrightManager.loadCopyright();
            if (ret != 0) {
                result = ret;
            } else {
                SdkConfig.initScreenMetrics();
                result = CertHelper.checkPhoneCert(reg);
                SdkConfig.setSdkUrl(CopyrightManager
                        .getParsedCopyright().contentSignature.programId);
            }
        }
        final Message msg = this.handler.obtainMessage();
        msg.what = 0;
        msg.arg1 = result;
        msg.obj = reg;
        msg.sendToTarget();
    }

    /**
     * Settles the order with the stored PayState and the Bundle from the code 2 message. A result
     * of 104 reports 102 and replies with code 102 plus the order id and days left. Any other
     * result replies with ErrorReporter's current code.
     */
    void handleOrder(TaskRequest reg, Bundle data) {
        int res = BillingHelper.handleBilling(authInfo, data);
        ErrorReporter.report(res);
        if (res == 104) {
            ErrorReporter.report(102);
            String userid = data.getString("OrderId");
            String username = data.getString("LeftDay");
            Bundle b = new Bundle();
            b.putString("OrderId", userid);
            b.putString("LeftDay", username);
            SdkConfig.setChannelId(userid);
            SdkConfig.setMerchantId(username);
            final Message msg = this.handler.obtainMessage();
            msg.what = 2;
            msg.arg1 = 102;
            msg.obj = reg;
            msg.setData(b);
            msg.sendToTarget();
        } else {
            BillingLog.error("TaskThread", " order fail =" + res);
            final Message msg = this.handler.obtainMessage();
            msg.what = 2;
            msg.arg1 = ErrorReporter.getCode();
            msg.obj = reg;
            msg.sendToTarget();
        }
    }

    final void checkInput(TaskRequest reg) {
        // After queryOrderId, a non-blank channel id in SdkConfig answers 101; otherwise the reply
        // carries whatever code ErrorReporter holds.
        OrderQuery.queryOrderId();
        String userid = SdkConfig.getChannelId();
        if (userid != null && userid.trim().length() != 0) {
            ErrorReporter.report(101);
            this.postCheck(reg, 101);
        } else {
            this.postCheck(reg, ErrorReporter.getCode());
        }
    }

    private void postCheck(TaskRequest reg, final int result) {
        final Message msg = this.handler.obtainMessage();
        msg.what = 1;
        msg.arg1 = result;
        msg.obj = reg;
        msg.sendToTarget();
    }

    public static PayState getAuthInfo() {
        return authInfo;
    }

    final void startAuth(TaskRequest regitem) {
        checkAuth(regitem);
    }

    public static boolean isFailed() {
        return failed;
    }

    final void runVerify(TaskRequest regitem) {
        SubscribeFlow verify = new SubscribeFlow();
        int result = verify.subscribe();
        ErrorReporter.report(result);
        final Message msg = this.handler.obtainMessage();
        msg.what = 3;
        msg.arg1 = result;
        msg.obj = regitem;
        msg.sendToTarget();
    }

    /**
     * Unlike checkAuth, this does not set the retry count and its reply carries no TaskRequest. A
     * false result reports 240 first.
     */
    final void runAuthCheck(TaskRequest regitem) {
        if (authInfo == null)
            authInfo = new PayState();
        Boolean result = AuthParser.checkAuth(authInfo);
        if (result != null && !result) {
            ErrorReporter.report(240);
        }

        final Message msg = this.handler.obtainMessage();
        msg.what = 4;
        msg.arg1 = ErrorReporter.getCode();
        msg.sendToTarget();
    }

    /**
     * Sets the retry count from pay mode before checking. Every outcome replies with code 2 and
     * ErrorReporter's current code, and a false result reports 240 first. Always returns 104,
     * which startAuth ignores.
     */
    private int checkAuth(TaskRequest regitem) {
        if (authInfo == null) {
            authInfo = new PayState();
        }
        authInfo.setRetryCount(SdkConfig.getPayMode());
        Boolean result = AuthParser.checkAuth(authInfo);
        if (Boolean.TRUE.equals(result)) {
            BillingLog.debug("TaskThread", "AuthManager checkAuth ret = "
                    + ErrorReporter.getCode());
            final Message msg = this.handler.obtainMessage();
            msg.what = 2;
            msg.arg1 = ErrorReporter.getCode();
            msg.obj = regitem;
            msg.sendToTarget();
        } else if (Boolean.FALSE.equals(result)) {
            ErrorReporter.report(240);
            final Message msg = this.handler.obtainMessage();
            msg.what = 2;
            msg.arg1 = ErrorReporter.getCode();
            msg.obj = regitem;
            msg.sendToTarget();
        } else {
            BillingLog.error("TaskThread", "AuthManager checkAuth ret = null."
                    + "code=" + ErrorReporter.getCode());
            final Message msg = this.handler.obtainMessage();
            msg.what = 2;
            msg.arg1 = ErrorReporter.getCode();
            msg.obj = regitem;
            msg.sendToTarget();
        }

        return 104;
    }

    public void createWorkHandler() {
        this.workHandler = new TaskHandler(this,this.getLooper());
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    public Handler getWorkHandler() {
        // Creates the handler lazily on this thread's looper. HandlerThread.getLooper returns null
        // if the thread has not been started.
        if (this.workHandler == null) {
            this.createWorkHandler();
        }
        return this.workHandler;
    }
}
