/*
 * Serializes the Trusted3AuthReq message used in the license check, filling most fields from
 * SdkConfig and adding a time-based signature and static mark. toXml takes one timestamp in
 * seconds and feeds the same text to buildSignature and LicenseManager.decryptData. As a result,
 * both derived fields are tied to the Timestamp element. When toXml returns null, it leaves a code
 * in errorCode.
 */
package app.auth;

import android.util.Xml;

import app.license.LicenseManager;
import app.license.NativeIdentify;
import app.xmlmsg.BaseRequest;
import billing.sdk.BillingLog;
import billing.sdk.SdkConfig;

import java.io.StringWriter;
import java.util.Calendar;

import org.xmlpull.v1.XmlSerializer;

public class AuthRequest extends BaseRequest {
    private final String TAG = AuthRequest.class.getSimpleName();
    /**
     * subsNumb and nextCycle are sent as SubsNumb and IsNextCycle. They keep these defaults unless
     * the setters below are called.
     */
    private String subsNumb = "1";
    private String nextCycle = "0";
    /**
     * Set to 243 or 117 when toXml returns null; otherwise it is left unchanged.
     */
    int errorCode;

    /**
     * Joins app id, SDK url, app key, time and order info with "&" and runs the result through
     * NativeIdentify.decodeLicenseFile. The bytes are then hex-encoded, uppercased and handed to
     * NativeIdentify.a. Returns null when the native step yields no bytes.
     */
    private String buildSignature(String time) {
        StringBuilder logN = new StringBuilder(SdkConfig.getAppId());
        logN.append("&").append(SdkConfig.getSdkUrl());
        logN.append("&").append(SdkConfig.getAppKey());
        logN.append("&").append(time);
        logN.append("&").append(SdkConfig.getOrderInfo());
        BillingLog.debug(TAG, "plain text: " + logN.toString());
        byte[] imgbytes = NativeIdentify.decodeLicenseFile(logN.toString());
        if (imgbytes == null) {
            BillingLog.error(TAG, "create signature failed.");
            return null;
        } else {
            StringBuffer sb = new StringBuffer("");
            for (int i = 0; i < imgbytes.length; i++) {
                int ii = imgbytes[i];
                // Java bytes are signed, so adding 256 maps, for example, -1 to 255, which then
                // prints as ff.
                if (ii < 0) {
                    ii += 256;
                }
                // Pads values below 16 to two digits, so 10 prints as 0a rather than a.
                if (ii < 16) {
                    sb.append("0");
                }
                sb.append(Integer.toHexString(ii));
            }
            String str = sb.toString().toUpperCase();
            return NativeIdentify.a(str.getBytes());
        }
    }

    @Override
    public String toXml() {
        XmlSerializer xmlS = Xml.newSerializer();
        StringWriter writer = new StringWriter();
        try {
            xmlS.setOutput(writer);
            xmlS.startDocument("UTF-8", true);
            xmlS.startTag("", "Trusted3AuthReq");
            xmlS.startTag("", "MsgType");
            xmlS.text("Trusted3AuthReq");
            xmlS.endTag("", "MsgType");

            xmlS.startTag("", "Version");
            xmlS.text(SdkConfig.getVersionName());
            xmlS.endTag("", "Version");

            xmlS.startTag("", "SessionID");
            xmlS.text("0");
            xmlS.endTag("", "SessionID");

            xmlS.startTag("", "osid");
            xmlS.text("1");
            xmlS.endTag("", "osid");

            xmlS.startTag("", "PayCode");
            xmlS.text(SdkConfig.getAppSignature());
            xmlS.endTag("", "PayCode");

            xmlS.startTag("", "AppID");
            xmlS.text(SdkConfig.getAppId());
            xmlS.endTag("", "AppID");

            xmlS.startTag("", "ProgramId");
            xmlS.text(SdkConfig.getSdkUrl());
            xmlS.endTag("", "ProgramId");

            xmlS.startTag("", "IsNextCycle");
            xmlS.text(nextCycle);
            xmlS.endTag("", "IsNextCycle");

            xmlS.startTag("", "Timestamp");
            // Whole seconds since the epoch, for example 1700000000123 ms gives 1700000000.
            String orderTime = Long.valueOf(Calendar.getInstance()
                    .getTimeInMillis() / 1000L).toString();
            xmlS.text(orderTime);
            xmlS.endTag("", "Timestamp");

            xmlS.startTag("", "Signature");
            // The signature is built from the exact orderTime text written in Timestamp.
            xmlS.text(buildSignature(orderTime));
            xmlS.endTag("", "Signature");

            xmlS.startTag("", "SubsNumb");
            xmlS.text(subsNumb);
            xmlS.endTag("", "SubsNumb");

            xmlS.startTag("", "TradeID");
            xmlS.text(SdkConfig.getExtraData());
            xmlS.endTag("", "TradeID");

            xmlS.startTag("", "StaticMark");
            // The status is read right after decryptData. A nonzero status abandons the whole
            // document with errorCode 243.
            String ss = LicenseManager.decryptData(orderTime);
            if (LicenseManager.getStatus() != 0) {
                errorCode = 243;
                BillingLog.error(TAG, "create static mark failed.code=" + errorCode);
                return null;
            }
            BillingLog.debug(TAG, "Static Mark->" + ss);
            xmlS.text(ss);
            xmlS.endTag("", "StaticMark");

            xmlS.startTag("", "programHash");
            xmlS.text("");
            xmlS.endTag("", "programHash");

            xmlS.startTag("", "imsi");
            xmlS.text(SdkConfig.getTrustUrl());
            xmlS.endTag("", "imsi");

            xmlS.startTag("", "imei");
            xmlS.text(SdkConfig.getTaacUrl());
            xmlS.endTag("", "imei");

            xmlS.startTag("", "ChannelID");
            xmlS.text(SdkConfig.getOrderInfo());
            xmlS.endTag("", "ChannelID");

            xmlS.startTag("", "sidSignature");
            xmlS.text(getSidSigner().getLabel());
            xmlS.endTag("", "sidSignature");

            xmlS.endTag("", "Trusted3AuthReq");
            xmlS.endDocument();
        } catch (Exception e) {
            BillingLog.errorWithException(TAG, "create AuthRequest xml file failed!!", e);
            errorCode = 117;
            return null;
        }
        return writer.toString();
    }

    /**
     * The parameter is a Boolean, so a null flag throws on unboxing.
     */
    public void setNextCycle(Boolean flag) {
        if (flag) {
            nextCycle = "1";
        } else {
            nextCycle = "0";
        }
    }

    public void setSubsNumb(String subsNumb) {
        this.subsNumb = subsNumb;
    }
}
