/*
 * Builds the XML body of a Trusted2UnSubsReq message from SdkConfig values, a per-call timestamp
 * in seconds and a signature derived from that same timestamp. toXml writes the elements in a
 * fixed order and, on any exception, logs it, reports 117 and returns null instead of partial XML.
 */
package app.subscribe;

import android.util.Xml;

import app.billing.ErrorReporter;
import app.license.NativeIdentify;
import billing.sdk.BillingLog;
import billing.sdk.SdkConfig;
import app.xmlmsg.BaseRequest;

import java.io.StringWriter;
import java.util.Calendar;

import org.xmlpull.v1.XmlSerializer;

public class UnsubscribeRequest extends BaseRequest {
    private final String TAG = UnsubscribeRequest.class.getSimpleName();

    /**
     * Joins app id, app signature, app key, timestamp and order info with "&". The result is
     * hex-encoded, upper-cased and passed to NativeIdentify.a. Returns null if decodeLicenseFile returns
     * null.
     */
    private String computeSignature(String timestamp) {
        String computeSignResult = null;
        StringBuilder sb = new StringBuilder(SdkConfig.getAppId());
        sb.append("&").append(SdkConfig.getAppSignature()).append("&")
                .append(SdkConfig.getAppKey()).append("&").append(timestamp)
                .append("&").append(SdkConfig.getOrderInfo());
        byte[] md5Sign = NativeIdentify.decodeLicenseFile(sb.toString());
        // When decodeLicenseFile returns null the hex step is skipped and the method returns null.
        if (md5Sign != null) {
            StringBuffer sb2 = new StringBuffer("");
            for (int i = 0; i < md5Sign.length; i++) {
                // Java bytes are signed, so adding 0x100 maps negatives into 0..255; for example
                // -1 becomes 255 and is written as ff.
                int v = md5Sign[i];
                if (v < 0)
                    v = v + 0x100;
                // A leading zero keeps every byte at exactly two hex digits, so 10 is written as
                // 0a rather than a.
                if (v < 0x10)
                    sb2.append("0");
                sb2.append(Integer.toHexString(v));
            }

            // Upper-casing turns 0a into 0A and ff into FF before the text is converted to bytes
            // and passed on.
            computeSignResult = NativeIdentify.a(sb2.toString()
                    .toUpperCase().getBytes());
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

            // Each startTag needs a matching endTag with the same name, and the braces only mark
            // the child elements of the root.
            serializer.startTag("", "Trusted2UnSubsReq");
            {
                // MsgType
                serializer.startTag("", "MsgType");
                serializer.text("Trusted2UnSubsReq");
                serializer.endTag("", "MsgType");

                // Version
                serializer.startTag("", "Version");
                serializer.text(SdkConfig.getVersionName());
                serializer.endTag("", "Version");

                // PayCode
                serializer.startTag("", "PayCode");
                serializer.text(SdkConfig.getAppSignature());
                serializer.endTag("", "PayCode");

                // AppID
                serializer.startTag("", "AppID");
                serializer.text(SdkConfig.getAppId());
                serializer.endTag("", "AppID");

                // Timestamp
                serializer.startTag("", "Timestamp");
                // Whole seconds since the epoch, computed once so the Timestamp element and the
                // signature input use the same string; 1234567 ms gives 1234.
                String timestamp = Long.valueOf(
                        Calendar.getInstance().getTimeInMillis() / 1000)
                        .toString();
                serializer.text(timestamp);
                serializer.endTag("", "Timestamp");

                // ChannelID
                serializer.startTag("", "ChannelID");
                // ChannelID carries the order info, which is also the last field of the signature
                // input.
                serializer.text(SdkConfig.getOrderInfo());
                serializer.endTag("", "ChannelID");

                // Signature
                serializer.startTag("", "Signature");
                serializer.text(this.computeSignature(timestamp));
                serializer.endTag("", "Signature");

                // sidSignature
                serializer.startTag("", "sidSignature");
                // A sid signer must have been set beforehand; if it is null the exception is
                // caught below, 117 is reported and null is returned.
                serializer.text(getSidSigner().getLabel());
                serializer.endTag("", "sidSignature");
            }
            serializer.endTag("", "Trusted2UnSubsReq");

            serializer.endDocument();
        } catch (Exception e) {
            BillingLog.errorWithException(TAG,
                    "create QueryRequest xml file failed!!", e);
            ErrorReporter.report(117);
            return null;
        }
        return writer.toString();
    }
}
