/*
 * Runs on the TaskThread's looper and sends each message to the TaskThread step matching its what
 * code, with msg.obj carrying the TaskRequest. For code 2, an arg1 of 0 starts authorization. Any
 * other arg1 marks the run as failed and passes the message Bundle to order handling.
 */
package app.billing;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import billing.sdk.BillingLog;

class TaskHandler extends Handler {
    final TaskThread owner;

    TaskHandler(TaskThread task, Looper looper) {
        super(looper);
        owner = task;
    }

    @Override
    public void handleMessage(final Message msg) {
        final TaskRequest reg = (TaskRequest) msg.obj;
        BillingLog.debug("TaskThread",
                "ReqHandler Handler id:" + Thread.currentThread().getId());
        BillingLog.debug("TaskThread",
                "ReqHandler Handler name:" + Thread.currentThread().getName());
        // failed is reset before every message, so it reflects only the most recent code 2 message
        // with a nonzero arg1.
        TaskThread.failed = false;
        switch (msg.what) {
            case 0:
                owner.runInit(reg);
                break;
            case 1:
                owner.checkInput(reg);
                break;
            case 2:
                int res = msg.arg1;
                Bundle data = msg.getData();
                if (res == 0) {
                    owner.startAuth(reg);
                } else {
                    TaskThread.failed = true;
                    owner.handleOrder(reg, data);
                }
                break;
            case 3:
                owner.runVerify(reg);
                break;
            case 4:
                owner.runAuthCheck(reg);
                break;
            default:
                break;
        }

        super.handleMessage(msg);

    }

}
