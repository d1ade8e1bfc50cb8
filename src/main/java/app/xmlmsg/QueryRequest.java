/*
 * Builds the XML body of a Trusted2QueryReq message from SdkConfig values, a timestamp in seconds
 * and a signature computed over the app id, app signature, app key and that timestamp. toXml
 * writes the elements in a fixed order, including the trade id, two further config values under
 * imsi and imei, and the sid signer's label. If any step throws, it logs the exception, sets
 * status to 117 and returns null.
 */
package app.xmlmsg;

import android.util.Xml;

import app.license.NativeIdentify;
import billing.sdk.SdkConfig;
import billing.sdk.BillingLog;

import java.io.StringWriter;
import java.util.Calendar;

import org.xmlpull.v1.XmlSerializer;

public class QueryRequest extends BaseRequest {
    private static final String TAG = QueryRequest.class.getSimpleName();
    /**
     * Stays 0 until toXml fails, and then holds 117.
     */
    private int status = 0;

    /**
     * Joins app id, app signature, app key and timestamp with "&", then hex-encodes the returned
     * bytes and passes them to NativeIdentify.a. Returns null when decodeLicenseFile returns null.
     */
    private String computeSignature(String timestamp) {
        String computeSignResult = null;
        StringBuilder sb = new StringBuilder(SdkConfig.getAppId());
        sb.append("&").append(SdkConfig.getAppSignature()).append("&").append(SdkConfig.getAppKey())
                .append("&").append(timestamp);
        byte[] md5Sign = NativeIdentify.decodeLicenseFile(sb.toString());
        if (md5Sign != null) {
            StringBuffer sb2 = new StringBuffer("");
            for (int i = 0; i < md5Sign.length; i++) {
                // Java bytes are signed, so adding 0x100 maps negatives into 0..255; byte -16
                // becomes 240 and is written as f0.
                int v = md5Sign[i];
                if (v < 0)
                    v = v + 0x100;
                // Padding keeps the hex string at exactly twice the array length; byte 5 is
                // written as 05.
                if (v < 0x10)
                    sb2.append("0");
                sb2.append(Integer.toHexString(v));
            }

            // Upper-casing gives, for instance, F0 and 05 before the text's bytes are passed on; a
            // null array from decodeLicenseFile leaves the signature null.
            computeSignResult = NativeIdentify.a(sb2.toString().toUpperCase().getBytes());
        }

        return computeSignResult;
    }

    @Override
    public String toXml() {

        XmlSerializer serializer = Xml.newSerializer();
        StringWriter writer = new StringWriter();
        try {
            serializer.setOutput(writer);
            serializer.startDocument("UTF-8", true);

            serializer.startTag("", "Trusted2QueryReq");{
                //MsgType
                serializer.startTag("", "MsgType");
                serializer.text("Trusted2QueryReq");
                serializer.endTag("", "MsgType");

                //Version
                serializer.startTag("", "Version");
                serializer.text(SdkConfig.getVersionName());
                serializer.endTag("", "Version");

                //PayCode
                serializer.startTag("", "PayCode");
                serializer.text(SdkConfig.getAppSignature());
                serializer.endTag("", "PayCode");

                //AppID
                serializer.startTag("", "AppID");
                serializer.text(SdkConfig.getAppId());
                serializer.endTag("", "AppID");

                //ProgramId
                serializer.startTag("", "ProgramId");
                // ProgramId is filled from the SDK URL config value.
                serializer.text(SdkConfig.getSdkUrl());
                serializer.endTag("", "ProgramId");

                //Timestamp
                serializer.startTag("", "Timestamp");
                // Computed once and reused for the Timestamp element and the signature so the two
                // agree; 1234567 ms gives 1234.
                String timestamp = Long.valueOf(Calendar.getInstance().getTimeInMillis() / 1000).toString();
                serializer.text(timestamp);
                serializer.endTag("", "Timestamp");

                //TradeID
                serializer.startTag("", "TradeID");
                // TradeID carries SdkConfig's extra data, and, unlike the timestamp, that value is
                // not part of the signature input.
                serializer.text(SdkConfig.getExtraData());
                serializer.endTag("", "TradeID");

                //Signature
                serializer.startTag("", "Signature");
                serializer.text(this.computeSignature(timestamp));
                serializer.endTag("", "Signature");

                // The imsi element holds the trust URL value and the imei element holds the
                // getTaacUrl value, both read directly from SdkConfig.
                String trustId = SdkConfig.getTrustUrl();
                //imsi
                serializer.startTag("", "imsi");
                serializer.text(trustId);
                serializer.endTag("", "imsi");

                //imei
                String trustId1 = SdkConfig.getTaacUrl();
                serializer.startTag("", "imei");
                serializer.text(trustId1);
                serializer.endTag("", "imei");

                //sidSignature
                serializer.startTag("", "sidSignature");
                // Needs setSidSigner() to have been called first. Otherwise this throws, and the
                // catch below logs it and returns null.
                serializer.text(getSidSigner().getLabel());
                serializer.endTag("", "sidSignature");
            } serializer.endTag("", "Trusted2QueryReq");

            serializer.endDocument();
        } catch (Exception e) {
            BillingLog.errorWithException(TAG, "create QueryRequest xml file failed!!", e);
            status = 117;
            return null;
        }
        // Reached only when every element was written without an exception, so the returned string
        // is a complete document.
        return writer.toString();
    }
}
