package app.billing;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import app.payment.ui.DialogManager;
import billing.sdk.SdkConfig;

import java.util.HashMap;

/**
 * Runs on the response thread and takes each step's result from TaskThread (what names the step,
 * arg1 holds its code, obj the request): it starts the next step on the work handler or ends the
 * request. Dialogs and the listener run on the main thread; a request ends by releasing
 * SdkConfig's init, so the next one is accepted.
 */
class ResponseHandler extends Handler {
    private final BillingManager manager;
    private final Handler main = new Handler(Looper.getMainLooper());

    ResponseHandler(BillingManager manager, Looper looper) {
        super(looper);
        this.manager = manager;
    }

    @Override
    public void handleMessage(Message msg) {
        final int code = msg.arg1;
        final TaskRequest request = msg.obj instanceof TaskRequest ? (TaskRequest) msg.obj : null;
        switch (msg.what) {
            case 0:
                // 0 from initBilling, 2 from requestPurchase (SdkConfig.beginInit).
                if (SdkConfig.resultCode == 0) {
                    main.post(() -> {
                        SdkConfig.releaseInit();
                        request.listener.onInitFinish(code);
                    });
                } else if (code == 100) {
                    manager.handler.obtainMessage(1, request).sendToTarget();
                } else {
                    finish(request, code, null);
                }
                break;
            case 1:
                // 101: the order query found a valid order. Anything else goes on to authorisation.
                if (code == 101) {
                    finish(request, code, orderData());
                } else {
                    manager.handler.obtainMessage(2, 0, 0, request).sendToTarget();
                }
                break;
            case 2:
                if (TaskThread.isFailed()) {
                    // Result of the order sent from the purchase dialog.
                    final HashMap data = code == 102 ? orderData() : null;
                    main.post(() -> DialogManager.getInstance().showResult(code, request, manager.handler, this, data));
                } else if (code == 104) {
                    finish(request, code, orderData());
                } else if (code == 240) {
                    main.post(() -> DialogManager.getInstance().showPay(this, manager.handler, request, TaskThread.getAuthInfo()));
                } else {
                    finish(request, code, null);
                }
                break;
            case 3:
                finish(request, code, null);
                break;
            case 4:
                main.post(() -> DialogManager.getInstance().setPayRequest(TaskThread.getAuthInfo()));
                break;
            case 5:
                PayOrder order = (PayOrder) msg.obj;
                finish(order, order.getResultCode(), order.getReturnData());
                break;
            default:
                break;
        }
    }

    private static HashMap orderData() {
        HashMap<String, String> data = new HashMap<String, String>();
        data.put("OrderId", SdkConfig.getChannelId());
        data.put("LeftDay", SdkConfig.getMerchantId());
        return data;
    }

    private void finish(final PayOrder order, final int code, final HashMap data) {
        main.post(() -> {
            DialogManager.getInstance().dismissLoading();
            SdkConfig.releaseInit();
            order.listener.onBillingFinish(code, data);
        });
    }
}
