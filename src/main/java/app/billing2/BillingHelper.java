/*
 * Runs one subscription order and turns the outcome into an integer status code. handleBilling
 * copies caller options from a Bundle into a SubscribeRequest and asks each LicenseSource in turn
 * for an order result, which fills a SubscribeResponse. It then maps the response's ReturnCode to
 * a status. Codes 0 and 1 must first pass ResponseVerifier. Code 0 also goes through license XML
 * validation, which can write OrderId and LeftDay back into the same Bundle.
 */
package app.billing2;

import android.os.Bundle;

import app.billing.ErrorReporter;
import app.billing.ServiceException;
import app.auth.AuthValidator;
import app.copyright.CopyrightManager;
import app.auth2.AuthClient;
import app.auth2.LicenseSource;
import billing.sdk.BillingLog;
import billing.sdk.ResponseVerifier;

import com.mobilesec.client.cert.MobileSecurity;

import java.util.ArrayList;

public class BillingHelper {
    static final String TAG= BillingHelper.class.getSimpleName();
    /**
     * The result is an SDK status code. A return of 0 means no source produced a result or the
     * response had no ReturnCode. Every other value comes from the error branches or from the
     * switch below.
     */
    public static int handleBilling(PayState state, Bundle param) {

        // Sources are tried in list order and the first non-null result wins. Only AuthClient is
        // added here, so in practice a single source is queried.
        ArrayList<LicenseSource> sources = new ArrayList<LicenseSource>();
        sources.add(new AuthClient());
        SubscribeRequest request = new SubscribeRequest();
        // With a null Bundle the request keeps its own field defaults. With a non-null Bundle,
        // Bundle.getInt and getBoolean return 0 or false for missing keys, so the request's
        // default subsNumber of 1 becomes 0 when "OrderCount" is absent.
        if (null != param) {
            request.setDynamicMark(param.getString("dyMark"));
            request.setCheckAnswer(param.getString("CheckAnswer"));
            request.setCheckId(param.getString("CheckId"));
            request.setPassword(param.getString("Password"));
            request.setRandomPwd(param.getString("RandomPwd"));
            request.setSessionId(param.getString("SessionId"));
            request.setSubsNumber(param.getInt("OrderCount"));
            request.setMultiSubs(param.getBoolean("multiSubs"));
            request.setNeedPasswd(param.getBoolean("NeedPasswd"));
            request.setNeedInput(param.getBoolean("NeedInput"));

        }

        SubscribeResponse response = new SubscribeResponse();
        String ret = null;
        for (LicenseSource source : sources) {
            try {
                // The source fills the shared response object and returns the raw response text.
                // That text is later verified and searched for license XML.
                ret = source.fetchOrderResult(request, response);
            } catch (ServiceException e) {
                // A ServiceException ends the whole call at once with 110; no later source is
                // tried.
                ErrorReporter.report(110);
                return 110;
            }
            if (null != ret) {
                break;
            }
        }

        if (null == ret || response.getReturnCode() == null)
            return 0;

        // A ReturnCode that is not a decimal integer makes Integer.valueOf throw
        // NumberFormatException, which propagates to the caller.
        int rc = Integer.valueOf(response.getReturnCode());
        BillingLog.debug(TAG, "billing code:" + rc);

        // Only codes 0 and 1 are signature-checked. A failed check returns 121 even for code 1,
        // which would otherwise map to 403.
        if (rc == 0 || rc == 1) {
            if (!ResponseVerifier.verifyResponse(ret)) {
                ErrorReporter.report(121);
                return 121;
            }
        }

        // Server codes are translated one-to-one into SDK codes. For example, a ReturnCode of "13"
        // gives rc 13 and returns 421, and any code not listed, such as 2, returns 416.
        switch (rc) {
            case 0:
                int nReturnVal;
                String authxml = AuthValidator.extractAuthXml(ret);
                if (authxml == null || authxml.length() == 0) {
                    BillingLog.error(TAG, "no license file");
                    nReturnVal = 241;
                } else {
                    nReturnVal = AuthValidator.verifyAuth(authxml, CopyrightManager.getParsedCopyright().contentSignature.certificate,response.getOrderId());

                    // Only on 104 are the order id and the response's valid date written into the
                    // caller's Bundle, so the caller can read them back after the call.
                    if (nReturnVal == 104) {
                        param.putString("OrderId", response.getOrderId());
                        param.putString("LeftDay", response.getValidDate());
                    }
                }

                return nReturnVal;

            case 1:
                return 403;
            case 11:
                return 405;
            case 12:
                return 406;
            case 13:
                return 421;
            case 14:
                try {
                    // Code 14 resets the stored certificate before returning 408. A failure in the
                    // reset is printed and ignored, so 408 is still returned.
                    MobileSecurity.resetCert(null);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                return 408;
            case 15:
                return 409;
            case 16:
                return 410;
            case 17:
                return 412;
            case 18:
                return 414;
            case 19:
                return 415;
            case 36:
                return 404;
            case 38:
                return 420;

            case 42:
                return 411;
            case 101:
                return 419;
            default:
                return 416;
        }
    }
}
