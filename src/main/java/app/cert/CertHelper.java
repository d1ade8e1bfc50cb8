/*
 * Makes sure the device holds a MobileSecurity certificate. checkPhoneCert returns 100 at once
 * when getCertState() is 0. Otherwise it runs the task's prepare step, asks for a certificate
 * through applyForCert, and calls onCertApplied only when that returns 100. applyForCert maps the
 * certificate service's result codes to SDK status codes.
 */
package app.cert;

import app.billing.TaskRequest;
import billing.sdk.BillingLog;
import billing.sdk.NetworkHelper;
import billing.sdk.SdkConfig;

import com.mobilesec.client.cert.MobileSecurity;

import org.apache.http.HttpHost;

public class CertHelper {
    private static final String TAG = CertHelper.class.getSimpleName();

    public static int applyForCert() {
        // When a proxy host is reported, it is always used on port 80 with the default HTTP
        // scheme. When none is reported, the request goes without a proxy.
        String proxyServer = NetworkHelper.getProxyHost(SdkConfig.getContext());
        HttpHost proxy = null;
        if (null != proxyServer)
            proxy = new HttpHost(proxyServer, 80, HttpHost.DEFAULT_SCHEME_NAME);

        String appId = SdkConfig.getAppId();
        BillingLog.debug(TAG ,("ip=" + SdkConfig.getServerHost() + ",port=" + SdkConfig.getServerPort() + ",appid=" + appId));
        int result = MobileSecurity.requestCert(appId, proxy).getResultCode();
        BillingLog.debug(TAG ,("SidSignature result--\u3009" + result));
        // Result 0 means success and gives 100. Results 2 to 7 give 215 to 220, that is result
        // plus 213; for example, 4 gives 217. Any other non-zero result gives 214.
        if (0 != result) {
            BillingLog.warn(TAG, "applyforCert failure: " + result);

            if (result == 2) {
                return 215;
            } else if (result == 3) {
                return 216;
            } else if (result == 4) {
                return 217;
            } else if (result == 5) {
                return 218;
            } else if (result == 6) {
                return 219;
            } else if (result == 7) {
                return 220;
            } else {
                return 214;
            }
        }

        return 100;
    }

    public static int checkPhoneCert(TaskRequest taskRequest) {

        boolean hasCert = (MobileSecurity.getCertState() == 0);
        if (hasCert)
            return 100;
        int certResult = 0;

        // Any exception from prepare, from applyForCert or from onCertApplied becomes 221, even
        // one thrown after a certificate was obtained.
        try {
            taskRequest.prepare();
            certResult = applyForCert();
            if (certResult == 100) {
                taskRequest.onCertApplied();
            }
        } catch (Exception e) {
            BillingLog.errorWithException(TAG, "checkPhoneCert exception", e);
            certResult = 221;
        }
        return certResult;
    }


}
