/*
 * Single shared entry point that validates billing calls, stores their parameters in SdkConfig and
 * hands each request to a worker thread as a message. The constructor starts a task thread and a
 * response thread. Both request paths build a TaskRequest holding the caller's listener and both
 * handlers. They post it to the worker handler, or fail it at once when the network check returns
 * a non-zero code. SdkConfig.beginInit decides whether a new request may start, and setAppInfo
 * stores the app credentials in SdkConfig.
 */
package app.billing;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import app.payment.ui.DialogManager;
import billing.sdk.BillingLog;
import billing.sdk.SdkConfig;

public class BillingManager {

    private static BillingManager instance = null;

    public static final String TAG = BillingManager.class.getSimpleName();

    /**
     * 回调处理线程
     */
    private HandlerThread responseThread;

    /**
     * 执行计费任务的线程
     */
    private TaskThread taskThread = new TaskThread("purchase-task");

    /**
     * 支付中心回调处理handler
     */
    Handler responseHandler;

    /**
     * 支付中心请求执行handler
     */
    Handler handler;

    /**
     * The response thread is started before getLooper is called, because HandlerThread yields a
     * looper only once running. The response handler exists before it is given to the task thread,
     * so results from work on that thread have a target.
     */
    private BillingManager() {
        // 初始化子线程，用于处理耗时操作
        taskThread.start();
        taskThread.createWorkHandler();

        responseThread = new HandlerThread("Response-thread");
        responseThread.start();

        responseHandler = new ResponseHandler(this, responseThread.getLooper());

        taskThread.setHandler(responseHandler);

        handler = taskThread.getWorkHandler();
    }

    /**
     * Lazily creates the instance on the first call and returns the same one afterwards.
     */
    public static BillingManager getInstance() {
        if (instance == null) {
            instance = new BillingManager();
        }
        return instance;
    }

    public static String getErrorMessage(int errorCode) {
        return ErrorReporter.getMessage(errorCode);
    }

    /**
     * 发起支付请求
     *
     * @return 计算出的签名，网络检查失败时为 null
     */
    public String requestPurchase(Context context, String paycode,
                                  int count, boolean isInit, final BillingListener listener) {
        // instanceof is also false for null, so any context that is not an Activity is rejected
        // here.
        if (context == null || !(context instanceof Activity)) {
            // sneakyThrow raises a checked Exception with no throws clause; the throw keyword only
            // satisfies the compiler, since the call never returns.
            throw sneakyThrow(new Exception(
                    "Context Object is null or Context Object is not instance of Activity"));
        }
        if (listener == null) {
            throw sneakyThrow(new Exception("OnPurchaseListener Object is null"));
        }
        if (paycode == null || paycode.trim().length() == 0) {
            throw sneakyThrow(new Exception("Paycode is null"));
        }
        if (count <= 0) {
            throw sneakyThrow(new Exception("orderCout must be greater than 0 "));
        }

        // Rejects the call when SdkConfig.beginInit refuses, which the message ties to another
        // request still running; purchases pass 2 and initialization passes 0.
        if (!SdkConfig.beginInit(2)) {
            throw sneakyThrow(new Exception("Another request is processing"));
        }

        SdkConfig.setContext(context);
        SdkConfig.setAppSignature(paycode);
        SdkConfig.setPayMode(count);
        SdkConfig.setInitFinished(isInit);

        DialogManager.getInstance().showLoading();

        TaskRequest request = new TaskRequest(listener,handler, responseHandler);

        // A non-zero code makes the request report failure directly and returns null, so no
        // message is posted and no sign is computed.
        int code = NetworkChecker.checkNetwork(context);
        if (code != 0) {
            request.fail(code,null);

            return null;
        } else {

            // 计算 sign
            String sign = SdkConfig.computeSign();

            SdkConfig.setExtraData(sign);

            // post message
            Message msg = handler.obtainMessage();
            msg.what = 0;
            msg.obj = request;
            msg.sendToTarget();

            return sign;
        }
    }

    public String requestSinglePurchase(Context context,
                                        String paycode,
                                        final BillingListener listener) {
        // Shorthand for a purchase with count 1 and isInit false.
        return requestPurchase(context, paycode, 1, false, listener);
    }

    public void initBilling(Context context, final BillingListener listener) {
        if (context == null || !(context instanceof Activity)) {
            throw sneakyThrow(new Exception(
                    "Context Object is null or Context Object is not instance of Activity"));
        }
        if (listener == null) {
            throw sneakyThrow(new Exception("OnPurchaseListener Object is null"));
        }

        if (!SdkConfig.beginInit(0)) {
            throw sneakyThrow(new Exception("Another request is processing"));
        }

        SdkConfig.setContext(context);

        TaskRequest request = new TaskRequest(listener,handler,responseHandler);

        int code = NetworkChecker.checkNetwork(context);
        if (code != 0) {
            request.fail(code);
        } else {

            // post message
            Message msg = handler.obtainMessage();
            msg.what = 0;
            msg.obj = request;
            msg.sendToTarget();

        }

    }

    /**
     * 设置应用ID、密钥
     */
    public void setAppInfo(String appId, String appKey) {
        // Blank or whitespace-only values are rejected; accepted values are stored trimmed, e.g. "
        // id " becomes "id".
        if (appId == null || appKey == null || appId.trim().length() == 0 || appKey.trim().length() == 0) {
            throw sneakyThrow(new Exception("invalid app parameter, pls check it"));
        }
        BillingLog.loadLogLevel();
        SdkConfig.setAppCredentials(appId.trim(), appKey.trim());
    }

    /**
     * 抛出受检异常而无需在方法签名中声明
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
