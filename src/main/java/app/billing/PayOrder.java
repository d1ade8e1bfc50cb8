package app.billing;

import android.os.Handler;

import java.util.HashMap;

/**
 * One purchase as the dialogs see it: its result code and data, ended through the response
 * handler (message 5), which reports it to the listener.
 */
public class PayOrder {
    final BillingListener listener;
    final Handler responseHandler;
    private int resultCode;
    private HashMap returnData;

    public PayOrder(BillingListener listener, Handler responseHandler) {
        this.listener = listener;
        this.responseHandler = responseHandler;
    }

    public int getResultCode() {
        return resultCode;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    public HashMap getReturnData() {
        return returnData;
    }

    public void setReturnData(HashMap returnData) {
        this.returnData = returnData;
    }

    /** Ends the purchase with this result. */
    public void onResult(int code, HashMap data) {
        setResultCode(code);
        setReturnData(data);
        responseHandler.obtainMessage(5, this).sendToTarget();
    }
}
