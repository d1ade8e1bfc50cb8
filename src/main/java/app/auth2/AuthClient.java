/*
 * Sends XML requests to billing servers over HTTP POST and turns their replies into SDK result
 * codes. postSignedRequest attaches a sid signature from MobileSecurity or PadSecurity, chosen by
 * SdkConfig.isAutoConfirm, then serializes the request and posts it up to three times;
 * postAuthRequest posts a payload that is already built. findOrderId, checkOrder and
 * fetchOrderResult go through postSignedRequest against URLs resolved from SdkConfig, while
 * readCopyrightContent goes through postAuthRequest. Results reach the caller through the
 * BaseResponse it passes in, which parse2 fills, and through the codes sent to ErrorReporter.
 */
package app.auth2;

import app.billing.ErrorReporter;
import app.billing.ServiceException;
import app.auth.AuthValidator;
import app.copyright.CopyrightManager;
import billing.sdk.BillingLog;
import billing.sdk.NetworkHelper;
import billing.sdk.ResponseVerifier;
import billing.sdk.SdkConfig;
import app.xmlmsg.ApplyCopyrightRequest;
import app.xmlmsg.BaseRequest;
import app.xmlmsg.BaseResponse;
import app.xmlmsg.CopyrightResponse;
import app.xmlmsg.QueryRequest;
import app.xmlmsg.QueryResponse;
import com.velraria.security.PadSecurity;
import com.velraria.info.RecordInfo;
import com.velraria.security.mobile.MobileSecurity;

import java.io.UnsupportedEncodingException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.util.EntityUtils;

/**
 * Holds no instance state, so every call reads its URLs, app id and flags from SdkConfig when it
 * runs.
 */
public class AuthClient implements LicenseSource {

    private static final String logTag = AuthClient.class.getSimpleName();

    /**
     * Signs, serializes and posts request to url, and returns the raw reply body only when the
     * server answers 200 and response.parse2 accepts it; response is filled as a side effect.
     * Returns null on a signing, serialization or encoding failure or a rejected body. Throws
     * ServiceException 110 when no client can be made, and 115 after three attempts that each end
     * in a network exception or a non-200 status.
     */
    public static String postSignedRequest(BaseRequest request, String url,
                                           BaseResponse response) {
        // Every Throwable, checked ones included, is rethrown unchanged through sneakyThrow, so
        // callers get it without a throws clause.
        try {
            String requestString;
            HttpClient httpClient = NetworkHelper.createHttpClient(SdkConfig
                    .getContext());
            // Without a client there is nothing to retry, so the call fails at once with code 110.
            if (httpClient == null) {
                ErrorReporter.reportCode(110);
                throw new ServiceException(110);
            }
            HttpPost post = new HttpPost(url);
            BillingLog.debug(logTag, "url=" + url);
            // Each attempt signs and serializes the request again, so every post carries its own
            // signature; a network exception or non-200 status moves on to the next attempt, while
            // a signing or serialization failure ends the call at once.
            for (int i = 0; i < 3; i++) {
                if (SdkConfig.isAutoConfirm()) {
                    try {
                        RecordInfo signData = MobileSecurity.createSidSignature(
                                SdkConfig.getAppId(), null);
                        // A nonzero getSize() is handled as a signing error: the certificate is
                        // reset, code 118 is reported and null is returned before anything is
                        // posted.
                        if (signData.getSize() != 0) {
                            MobileSecurity.resetCertificate(null);
                            BillingLog.error(logTag,
                                    "mobile failed to make sidSignature.code="
                                            + signData.getSize());
                            ErrorReporter.reportCode(118);
                            return null;
                        }
                        request.setSidSigner(signData);
                    } catch (Exception e) {
                        BillingLog.error(logTag,
                                "mobile failed to make sidSignature.code=118");
                        ErrorReporter.reportCode(118);
                        return null;
                    }
                } else {
                    RecordInfo signData = PadSecurity.createSidSignature(SdkConfig.getAppId(),
                            null, null, null);
                    // A nonzero size on the pad path is handled the same way, but a failing reset
                    // is only printed so that code 118 is still reported.
                    if (signData.getSize() != 0) {
                        try {
                            PadSecurity.resetCertificate(null);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        BillingLog.error(logTag,
                                "pad failed to make sidSignature.code="
                                        + signData.getSize());
                        ErrorReporter.reportCode(118);
                        return null;
                    }
                    request.setSidSigner(signData);
                }

                try {
                    // The XML is built after setSidSigner, so it includes the signature from this
                    // attempt.
                    requestString = request.toXml();
                    if (requestString != null) {
                        BillingLog.debug(logTag, "request : code = "
                                + requestString);
                    } else {
                        BillingLog.error(logTag,
                                "failed to make query request.code=");
                        // A null XML ends the call without a reported code, unlike a signing
                        // failure.
                        return null;
                    }
                } catch (Exception e) {
                    BillingLog.errorWithException(logTag,
                            "failed to make query request.exception.code=", e);
                    return null;
                }
                StringEntity entity = null;
                try {
                    // An encoding failure returns null and reports no code.
                    entity = new StringEntity(requestString);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    return null;
                }
                BillingLog.debug(logTag, "request : code = " + requestString);
                // The same HttpPost is reused on every attempt, with its entity replaced each
                // time.
                post.setEntity(entity);
                HttpResponse httpResponse;
                try {
                    // The elapsed time of execute alone, in milliseconds, goes only to the debug
                    // log.
                    long driftTime = System.currentTimeMillis();
                    httpResponse = httpClient.execute(post);
                    long _time = System.currentTimeMillis() - driftTime;
                    BillingLog.debug(logTag, "Req/Resp Time: " + _time);

                    // Only status 200 reads the body; any other status leaves the try without
                    // returning, so the loop starts the next attempt.
                    if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                        String returnCode = EntityUtils.toString(
                                httpResponse.getEntity(), "utf-8");
                        BillingLog.debug(logTag, returnCode);
                        // A body that parse2 rejects is not retried: it reports 119 and returns
                        // null.
                        if (response.parse2(returnCode)) {
                            return returnCode;
                        } else {
                            ErrorReporter.reportCode(119);
                            return null;
                        }
                    }
                } catch (Exception e) {
                    // Exceptions from execute, from reading the body or from parse2 are logged,
                    // and the next attempt begins.
                    BillingLog.errorWithException(logTag, "network failed", e);
                    continue;
                }
            }
            // Reached only after three attempts with no accepted 200 reply.
            BillingLog.error(logTag, "http response network timeout");
            throw new ServiceException(115);
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * Posts an already serialized payload to url and returns true only when the server answers 200
     * and response.parse2 accepts the body. A missing client or any network exception throws 115,
     * an encoding failure throws 300, a rejected body throws 232, and three non-200 replies end in
     * 115, each after the same code is reported.
     */
    public static boolean postAuthRequest(String payload, String url,
                                          BaseResponse response) {
        try {
            HttpClient httpClient = NetworkHelper.createHttpClient(SdkConfig
                    .getContext());
            if (httpClient == null) {
                ErrorReporter.reportCode(115);
                // This path reports 115 for a missing client, where postSignedRequest uses 110.
                throw new ServiceException(115);
            }

            HttpPost post = new HttpPost(url);
            StringEntity entity = null;
            try {
                // The entity is built once before the loop, so every attempt posts the same
                // payload.
                entity = new StringEntity(payload);
            } catch (UnsupportedEncodingException e) {
                ErrorReporter.reportCode(300);
                e.printStackTrace();
                throw new ServiceException(300);
            }
            post.setEntity(entity);
            BillingLog.debug(logTag, payload);
            // Unlike postSignedRequest, only a non-200 status is retried here; any exception ends
            // the call.
            for (int i = 0; i < 3; i++) {
                try {
                    long driftTime = System.currentTimeMillis();
                    HttpResponse httpResponse = httpClient.execute(post);
                    long _time = System.currentTimeMillis() - driftTime;
                    BillingLog.debug(logTag, "Req/Resp Time: " + _time);

                    if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                        String responseString = EntityUtils.toString(
                                httpResponse.getEntity(), "utf-8");
                        BillingLog.debug(logTag, responseString);
                        if (response.parse2(responseString)) {
                            // Code 0 is reported only on this success path.
                            ErrorReporter.reportCode(0);
                            return true;
                        } else {
                            ErrorReporter.reportCode(232);
                            throw new ServiceException(232);
                        }
                    }
                } catch (Exception e) {
                    // The 232 exception for a rejected body is thrown inside this try, so it is
                    // passed through unchanged rather than turned into 115.
                    if (e instanceof ServiceException) {
                        throw (ServiceException) e;
                    }
                    ErrorReporter.reportCode(115);
                    throw new ServiceException(115);
                }
            }
            ErrorReporter.reportCode(115);
            BillingLog.error(logTag, "http response network timeout");
            throw new ServiceException(115);
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * Posts a new QueryRequest to the trust URL, maps the reply's return code to an SDK code and
     * reports it, then stores reply fields in SdkConfig. response must be a QueryResponse, or the
     * cast throws ClassCastException. Once a reply passes verification the order id is returned
     * whatever code it maps to; null comes back when there is no reply or ResponseVerifier rejects
     * it.
     */
    @Override
    public String findOrderId(BaseResponse response) {
        String result = null;
        QueryRequest request = new QueryRequest();
        QueryResponse queryResponse = (QueryResponse) response;
        String trustUrl = SdkConfig.resolveTrustUrl(SdkConfig.getContext());
        String returnCode = postSignedRequest(request, trustUrl,
                queryResponse);
        if (returnCode != null) {
            BillingLog.debug(logTag, "queryOrderId retcode="
                    + queryResponse.getReturnCode());
            int retcode = 0;
            // The return code is parsed as a decimal integer, so a non-numeric value throws
            // NumberFormatException.
            retcode = Integer.valueOf(queryResponse.getReturnCode());
            // Only server codes 0 and 100 require ResponseVerifier to accept the raw reply; a
            // refusal reports 121 and returns null before anything is stored.
            if ((retcode == 0 || retcode == 100)
                    && !ResponseVerifier.verifyResponse(returnCode)) {
                ErrorReporter.reportCode(121);
                return null;
            }

            // map the server's return code to the SDK result code
            switch (retcode) {
                // Each case rewrites retcode; for example, server code 5 becomes 502 and 13
                // becomes 505, while any unlisted code, 100 included, falls to the default and
                // becomes 0.
                case 1: {
                    retcode = 500;
                    break;
                }
                case 2: {
                    retcode = 501;
                    break;
                }
                case 0: {
                    // Code 0 needs an auth XML in the raw reply; if it is missing or empty, 241 is
                    // reported and becomes the result.
                    String auth = AuthValidator.extractAuthXml(returnCode);
                    if (auth == null || auth.length() == 0) {
                        ErrorReporter.reportCode(241);
                        BillingLog.error(logTag,
                                "auth file is null,code=" + 241);
                        retcode = 241;
                        break;
                    } else {
                        if (!SdkConfig.getBillFinished()) {
                            String copyright = CopyrightManager
                                    .getParsedCopyright().contentSignature.certificate;
                            retcode = AuthValidator.verifyAuth(auth,
                                    copyright, queryResponse.getOrderId());
                            // verifyAuth's own code is reported here before the rewrite, and the
                            // rewritten code is reported again after the switch.
                            ErrorReporter.reportCode(retcode);
                            if (retcode == 104) {
                                retcode = 101;
                            }
                        } else {
                            retcode = 101;
                        }
                    }
                    break;
                }
                case 15: {
                    retcode = 507;
                    break;
                }
                case 14: {
                    // Code 14 resets the certificate of whichever backend isAutoConfirm selects
                    // and then maps to 506; a failing reset is only printed.
                    try {
                        if (SdkConfig.isAutoConfirm()) {
                            MobileSecurity.resetCertificate(null);
                        } else {
                            PadSecurity.resetCertificate(null);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    retcode = 506;
                    break;
                }
                case 16: {
                    retcode = 508;
                    break;
                }
                case 17: {
                    retcode = 509;
                    break;
                }
                case 18: {
                    retcode = 511;
                    break;
                }
                case 19: {
                    retcode = 512;
                    break;
                }
                case 5: {
                    retcode = 502;
                    break;
                }
                case 11: {
                    retcode = 503;
                    break;
                }
                case 12: {
                    retcode = 504;
                    break;
                }
                case 13: {
                    retcode = 505;
                    break;
                }
                default:
                    retcode = 0;
                    break;
            }
            // Reports the mapped code for every verified reply, including a code that case 0
            // already reported.
            ErrorReporter.reportCode(retcode);
            // The reply's order id is stored as the channel id, its valid date as the merchant id
            // and its trade id as the extra data, whatever code was mapped.
            SdkConfig.setChannelId(queryResponse.getOrderId());
            SdkConfig.setMerchantId(queryResponse.getValidDate());
            SdkConfig.setExtraData(queryResponse.getTradeId());
            result = queryResponse.getOrderId();
        } else {
            BillingLog.error(logTag, "get getOrderId failed: "
                    + queryResponse.getReturnCode());
        }
        return result;
    }

    /**
     * Posts request to the trusted3 URL and reports an SDK code mapped from the reply. Returns
     * true only when the server code is 0, an auth XML is present and verifyAuth yields 104; every
     * other path, each mapped error code included, returns false.
     */
    @Override
    public boolean checkOrder(BaseRequest request, BaseResponse response) {
        boolean result = false;
        String checkingStatus = SdkConfig
                .resolveTrusted3Url(SdkConfig.getContext());
        String returnCode = postSignedRequest(request, checkingStatus,
                response);

        // An empty body counts as no reply: nothing is reported and false is returned.
        if (returnCode != null && returnCode.length() > 0) {
            int retcode = 0;
            retcode = Integer.valueOf(response.getReturnCode());
            // Server codes 0, 2, 6 and 100 need ResponseVerifier to accept the raw reply; a
            // refusal reports 121 and returns false.
            if ((retcode == 0 || retcode == 2 || retcode == 6 || retcode == 100)
                    && !ResponseVerifier.verifyResponse(returnCode)) {
                ErrorReporter.reportCode(121);
                return false;
            }

            BillingLog.debug(logTag, "checkAuth return code =" + retcode);
            // The server code is kept because retcode is overwritten by the mapping, and the
            // unknown-code log and the console line need the original.
            int serverCode = retcode;
            // map the server's return code to the SDK result code
            switch (retcode) {
                // Code 0 returns from inside its case, so the report after the switch is skipped
                // and only verifyAuth's code is reported.
                case 0: {
                    String auth = AuthValidator.extractAuthXml(returnCode);
                    if (auth == null || auth.length() == 0) {
                        ErrorReporter.reportCode(241);
                        BillingLog.error(logTag,
                                "auth file is null,code=" + 241);
                        return false;
                    } else {
                        String copyright = CopyrightManager
                                .getParsedCopyright().contentSignature.certificate;
                        retcode = AuthValidator.verifyAuth(auth,
                                copyright, response.getOrderId());
                        ErrorReporter.reportCode(retcode);

                        if (retcode == 104) {
                            return true;
                        }
                        return false;
                    }
                }
                // This mapping differs from findOrderId's: server code 2 becomes 244 here but 501
                // there, and an unknown code becomes 262 here instead of 0.
                case 2: {
                    retcode = 244;
                    break;
                }
                case 1: {
                    retcode = 246;
                    break;
                }
                case 4: {
                    retcode = 269;
                    break;
                }
                case 3: {
                    retcode = 245;
                    break;
                }
                case 5: {
                    retcode = 247;
                    break;
                }
                case 6: {
                    retcode = 265;
                    break;
                }
                case 37: {
                    retcode = 266;
                    break;
                }
                case 11: {
                    retcode = 248;
                    break;
                }
                case 12: {
                    retcode = 249;
                    break;
                }
                case 13: {
                    retcode = 250;
                    break;
                }
                // Same certificate reset as in findOrderId, mapped to 254 here.
                case 14: {
                    try {
                        if (SdkConfig.isAutoConfirm()) {
                            MobileSecurity.resetCertificate(null);
                        } else {
                            PadSecurity.resetCertificate(null);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    retcode = 254;
                    break;
                }
                case 15: {
                    retcode = 255;
                    break;
                }
                case 16: {
                    retcode = 256;
                    break;
                }
                case 17: {
                    retcode = 257;
                    break;
                }
                case 18: {
                    retcode = 259;
                    break;
                }
                case 19: {
                    retcode = 260;
                    break;
                }
                case 100: {
                    retcode = 261;
                    break;
                }
                case 101: {
                    retcode = 264;
                    break;
                }
                case 99: {
                    retcode = 268;
                    break;
                }
                case 39: {
                    retcode = 251;
                    break;
                }
                case 40: {
                    retcode = 252;
                    break;
                }
                case 41: {
                    retcode = 253;
                    break;
                }
                case 201: {
                    retcode = 270;
                    break;
                }
                case 202: {
                    retcode = 274;
                    break;
                }
                case 401: {
                    retcode = 272;
                    break;
                }
                case 2008: {
                    retcode = 271;
                    break;
                }
                default:
                    retcode = 262;
                    BillingLog.error(logTag, "unknown error.code="
                            + serverCode);
                    break;
            }
            // Prints the raw server code to standard output as well as reporting the mapped one.
            System.out.println("code=" + serverCode);
            ErrorReporter.reportCode(retcode);
        }
        return result;
    }

    /**
     * send signed request
     *
     * @return response xml
     */
    @Override
    public String fetchOrderResult(BaseRequest request, BaseResponse response) {
        // Uses the same trusted3 URL as checkOrder but maps no codes and hands the raw reply to
        // the caller, with response already filled by parse2.
        String checkingStatus = SdkConfig
                .resolveTrusted3Url(SdkConfig.getContext());
        return postSignedRequest(request, checkingStatus, response);
    }

    @Override
    public String readCopyrightContent() {
        ApplyCopyrightRequest request = new ApplyCopyrightRequest();
        CopyrightResponse copyrightResponse = new CopyrightResponse();
        if (postAuthRequest(request.toXml(), SdkConfig.getCopyrightUrl(),
                copyrightResponse)) {
            // result is parsed as a decimal integer, so a non-numeric value throws
            // NumberFormatException.
            int result = Integer.valueOf(copyrightResponse.result);
            if (result == 1) {
                return copyrightResponse.copyrightContent;
            } else {
                BillingLog.error(logTag, "get copyright failed: "
                        + copyrightResponse.errorMsg);
            }
        }
        return null;
    }

    // rethrows checked exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased, so the original Throwable leaves unchanged; the
        // RuntimeException return type only lets callers write throw sneakyThrow(t).
        throw (T) thrown;
    }

}
