/*
 * Sends an unsubscribe request through the auth client, checks the raw reply with
 * ResponseVerifier, and turns the server's return code into an error code that is reported and
 * returned. A return code of 0 also removes the locally stored authorization, and return code 14
 * clears a security store. The AuthResponse is handed to the source together with the request, and
 * only its return code is read here once a reply is present.
 */
package app.subscribe;

import app.billing.ErrorReporter;
import app.billing.ServiceException;
import app.auth2.AuthClient;
import app.auth2.LicenseDbStore;
import app.auth2.LicenseSource;
import billing.sdk.BillingLog;
import billing.sdk.ResponseVerifier;
import billing.sdk.SdkConfig;

import com.velraria.security.PadSecurity;
import com.velraria.security.mobile.MobileSecurity;

import java.util.ArrayList;

public class SubscribeFlow {
    private final String TAG = SubscribeFlow.class.getSimpleName();

    public int subscribe() {
        final ArrayList<LicenseSource> srcs = new ArrayList<LicenseSource>();
        srcs.add(new AuthClient());

        String msgBack = null;
        UnsubscribeRequest req = new UnsubscribeRequest();
        AuthResponse res = new AuthResponse();

        // Sources are tried until one returns a non-null reply, and a ServiceException is printed
        // before the next one is tried. With the single source here, a failure leaves msgBack null
        // and the method returns 0 without reporting anything.
        for (LicenseSource src : srcs) {
            try {
                msgBack = src.fetchOrderResult(req, res);

                if (msgBack != null)
                    break;
            } catch (ServiceException e) {
                e.printStackTrace();
            }
        }

        int RetCode = 0;
        int errorCode = 0;
        if (msgBack != null) {
            // The verifier sees the raw reply text, not the parsed fields; a failed check reports
            // 121 and the return code is never read.
            boolean valid = ResponseVerifier.verifyResponse(msgBack);
            if (!valid) {
                errorCode = 121;

                ErrorReporter.report(errorCode);
            } else {
                // Integer.valueOf throws NumberFormatException if the return code is null or not
                // numeric, and nothing in this method catches it.
                RetCode = Integer.valueOf(res.getReturnCode());
                BillingLog.debug(TAG, "retCode =" + RetCode);
                // Each listed return code maps to its own error code; an unlisted one, for example
                // 1, leaves errorCode at 0, which is still reported and returned.
                switch (RetCode) {
                case 0:
                    errorCode = 103;
                    // The stored authorization is removed using the app id, app signature and
                    // trust URL from SdkConfig.
                    new LicenseDbStore().removeAuth(SdkConfig.getAppId(), SdkConfig.getAppSignature(), SdkConfig.getTrustUrl());
                    break;
                case 2:
                    errorCode = 468;
                    break;
                case 5:
                    errorCode = 460;
                    break;
                case 11:
                    errorCode = 461;
                    break;
                case 12:
                    errorCode = 463;
                    break;
                case 13:
                    errorCode = 469;
                    break;
                case 14:
                    // The autoconfirm flag picks which security store is cleared; if clearing
                    // throws, the exception is printed and 464 is still set.
                    try {
                        if (SdkConfig.isAutoConfirm()) {
                            MobileSecurity.clear(null);
                        } else {
                            PadSecurity.clear(null);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    errorCode = 464;
                    break;
                case 17:
                    errorCode = 465;
                    break;
                case 18:
                    errorCode = 466;
                    break;
                case 19:
                    errorCode = 467;
                    break;
                }

                ErrorReporter.report(errorCode);
            }
        }

        return errorCode;
    }
}
