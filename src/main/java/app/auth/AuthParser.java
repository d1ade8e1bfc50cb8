/*
 * Reads an authorization XML document into an AuthDocument and runs the license check that fills a
 * PayState for the payment screen. parseAuthBytes wraps raw bytes in a pull parser and hands it to
 * parseAuth. parseAuth walks parser events up to END_DOCUMENT and copies the text of known child
 * tags into the object created at the root tag. checkAuth builds one AuthRequest and one
 * AuthResponse and asks a local store, then a remote client. It stops at the first source that
 * grants the order or returns any return code, and a granted order is written into SdkConfig. Its
 * result has three states: true when granted, false when prompt data was prepared, and null for
 * failure or no answer.
 */
package app.auth;

import android.graphics.BitmapFactory;

import app.auth2.AuthClient;
import app.auth2.LicenseDbStore;
import app.auth2.LicenseSource;
import app.billing.ErrorReporter;
import app.billing.ServiceException;
import app.billing2.BillingResult;
import app.billing2.PayState;
import app.copyright.CopyrightManager;
import app.license.LicenseManager;
import billing.sdk.BillingLog;
import billing.sdk.SdkConfig;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class AuthParser {
    private static final String TAG = AuthParser.class.getSimpleName();

    /**
     * Only START_TAG events matter. Each known tag's text is read with nextText, which also moves
     * the parser onto that element's END_TAG. Returns null when no MM_User_Authorization tag was
     * seen or when the result has no APPUID.
     */
    public static AuthDocument parseAuth(XmlPullParser parser)
            throws IOException, ParseException, XmlPullParserException {
        int parserEvent = parser.getEventType();
        AuthDocument purchase = null;
        AuthDocument authInformation = null;
        while (XmlPullParser.END_DOCUMENT != parserEvent) {
            switch (parserEvent) {
                case XmlPullParser.START_TAG:
                    String name = parser.getName();
                    // A later MM_User_Authorization tag replaces the object, so with repeated
                    // roots only the last one is returned. Field tags write into purchase, so they
                    // rely on the root tag having been seen first.
                    if ("MM_User_Authorization".equals(name)) {
                        purchase = new AuthDocument();
                        authInformation = purchase;
                    } else if ("IMEI".equals(name)) {
                        purchase.imei = parser.nextText();
                    } else if ("IMSI".equals(name)) {
                        purchase.imsi = parser.nextText();
                    } else if ("mobile_phone".equals(name)) {
                        purchase.mobilePhone = parser.nextText();
                    } else if ("APPUID".equals(name)) {
                        purchase.appUid = parser.nextText();
                    } else if ("cotnentID".equals(name)) {
                        purchase.contentId = parser.nextText();
                    } else if ("PayCode".equals(name)) {
                        purchase.payCode = parser.nextText();
                    } else if ("order_time".equals(name)) {
                        purchase.orderTime = parser.nextText();
                    } else if ("notBeforetime".equals(name)) {
                        // The text must match year, month, day, hour, minute and second as 14
                        // digits and is read in the default time zone. Text that doesn't match
                        // throws ParseException out of parseAuth; otherwise the value is stored as
                        // epoch milliseconds.
                        SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");
                        purchase.notBeforeTime = df.parse(parser.nextText())
                                .getTime();
                        BillingLog.debug("AUTH_XML",
                                "before: " + purchase.notBeforeTime);
                    } else if ("notAftertime".equals(name)) {
                        SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");

                        purchase.notAfterTime = df.parse(parser.nextText())
                                .getTime();
                        BillingLog.debug("AUTH_XML", "after: "
                                + purchase.notAfterTime);
                    } else if ("digestAlg".equals(name)) {
                        purchase.digestAlg = parser.nextText();
                    } else if ("digest".equals(name)) {
                        purchase.digest = parser.nextText();
                    } else if ("timestamp".equals(name)) {
                        purchase.timestamp = parser.nextText();
                    } else if ("SignatureValue".equals(name)) {
                        purchase.signatureValue = parser.nextText();
                    }
                    break;
                case XmlPullParser.END_TAG:
                    break;
                default:
                    break;
            }
            // After nextText the parser sits on the END_TAG, so this call steps past it to the
            // next event.
            parserEvent = parser.next();
        }
        // A document without APPUID counts as no authorization.
        if (authInformation != null && authInformation.appUid == null) {
            authInformation = null;
        }
        return authInformation;
    }

    /**
     * A new factory and parser are made on each call, and the charset is passed straight to
     * setInput.
     */
    public static AuthDocument parseAuthBytes(byte[] data, String charset)
            throws IOException, ParseException, XmlPullParserException {
        XmlPullParserFactory factor = XmlPullParserFactory.newInstance();
        XmlPullParser parser = factor.newPullParser();
        ByteArrayInputStream stream = new ByteArrayInputStream(data);
        parser.setInput(stream, charset);
        return parseAuth(parser);
    }

    /**
     * The same request and response objects go to every source, so a later source sees whatever an
     * earlier one left in rsp.
     */
    public static Boolean checkAuth(PayState authManager) {
        List<LicenseSource> source = new ArrayList<LicenseSource>();
        source.add(new LicenseDbStore());
        source.add(new AuthClient());
        AuthRequest req = new AuthRequest();
        AuthResponse rsp = new AuthResponse();
        // Pay mode is sent as the SubsNumb text, and whether SDK init finished sets IsNextCycle to
        // 1 or 0.
        req.setSubsNumb("" + SdkConfig.getPayMode());
        req.setNextCycle(SdkConfig.getInitFinished());
        for (LicenseSource s : source) {
            try {
                // On success the order id, trade id and valid date are saved into SdkConfig.
                // AuthRequest later sends the same extra-data value as TradeID.
                if (s.checkOrder(req, rsp)) {
                    SdkConfig.setChannelId(rsp.getOrderId());
                    SdkConfig.setExtraData(rsp.getTradeId());
                    SdkConfig.setMerchantId(rsp.getOnderValidDate());
                    return true;
                }
                // A null return code means this source had no answer, so the next one is tried.
                if (rsp.getReturnCode() == null) {
                    continue;
                }
                // For prompt types two or six, a QR image and product details are copied into
                // authManager and false is returned.
                if (rsp.isPromptUrlTwoOrSix()) {
                    handleDyQuestion(rsp);
                    Boolean smsSwitch = rsp.isPromptUrlSix();
                    // The check code is decoded by LicenseManager before it becomes a bitmap. If
                    // decoding throws, the method returns null.
                    byte[] imgbytes = rsp.getCheckCode().getBytes();
                    try {
                        imgbytes = LicenseManager.decryptBytes(new String(imgbytes));
                    } catch (Exception ex) {
                        BillingLog.error(TAG, "base 64 decrypt license file failure"
                                + ex.toString());
                        return null;
                    }
                    authManager.setQrCode(BitmapFactory.decodeByteArray(imgbytes, 0,
                            imgbytes.length));
                    authManager.setProductName(rsp.getCheckId());
                    authManager.setProductId(rsp.getSessionId());
                    // setAutoPay and setChecked are each called twice here. The values left in
                    // place come from smsSwitch and SdkConfig.isAutoConfirm.
                    authManager.setAutoPay(rsp.getPayPassStatus().equals("1"));
                    authManager.setChecked(rsp.isSmsCodeSwitchOn());
                    authManager.setChannel(SdkConfig.getAppSignature());
                    authManager.setAppId(CopyrightManager
                            .getParsedCopyright().appId);
                    authManager.setAutoPay(smsSwitch);
                    authManager.setChecked(SdkConfig.isAutoConfirm());
                    BillingResult r = rsp.getPaycodeInfo();
                    // Without pay code info the method reports code 273 and returns null, leaving
                    // the fields set above in authManager.
                    if (r == null) {
                        ErrorReporter.report(273);
                        return null;
                    }
                    authManager.setResult(r);
                    authManager.setPayload(rsp.getPromptMsg());
                    authManager.setSignature(rsp.getPromptUrl());
                    return false;
                }
                // Any other non-null return code ends the search with null instead of trying the
                // next source.
                return null;
            } catch (ServiceException serviceEx) {
                ErrorReporter.report(115);
                BillingLog.error(TAG, "checkAuth failure " + serviceEx.toString());
                continue;
            }
        }
        // Reached when every source either had no answer or threw.
        return null;
    }

    /**
     * A non-empty dynamic question turns LicenseManager.enabled on and is stored under the
     * response's session id. A null or empty question turns it off.
     */
    private static void handleDyQuestion(AuthResponse rsp) {
        String dyQuestion = rsp.getDynamicQuest();
        BillingLog.debug(TAG, "dyQuestion-->" + dyQuestion);
        if (dyQuestion != null && !dyQuestion.equals("")) {
            LicenseManager.enabled = true;
            LicenseManager.storeLicense(dyQuestion, rsp.getSessionId());
        } else {
            LicenseManager.enabled = false;
        }
    }
}
