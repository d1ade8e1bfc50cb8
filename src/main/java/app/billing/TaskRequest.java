package app.billing;

import android.os.Handler;

import billing.sdk.SdkConfig;

import java.util.HashMap;

/**
 * A request (init or purchase) as it passes through the task thread's steps.
 */
public class TaskRequest extends PayOrder {
    final Handler workHandler;

    public TaskRequest(BillingListener listener, Handler workHandler, Handler responseHandler) {
        super(listener, responseHandler);
        this.workHandler = workHandler;
    }

    /** Ends an init request that could not start. */
    void fail(int code) {
        SdkConfig.releaseInit();
        listener.onInitFinish(code);
    }

    /** Ends a purchase that could not start. */
    void fail(int code, HashMap data) {
        onResult(code, data);
    }

    /** Before the device certificate is applied for. */
    public void prepare() {
        listener.onBeforeApply();
    }

    public void onCertApplied() {
        listener.onAfterApply();
    }
}
