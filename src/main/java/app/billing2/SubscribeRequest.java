/*
 * Builds the XML body of a Trusted3SubscribeReq. BillingHelper fills the fields from caller
 * options, and toXml writes them, plus values from SdkConfig and the inherited sid signer, as
 * child elements in a fixed order. If serialization fails, toXml returns null and records 117 in
 * errorCode instead of throwing.
 */
package app.billing2;

import android.util.Xml;

import billing.sdk.BillingLog;
import billing.sdk.SdkConfig;
import app.license.NativeIdentify;
import app.xmlmsg.BaseRequest;

import java.io.StringWriter;

import org.xmlpull.v1.XmlSerializer;

public class SubscribeRequest extends BaseRequest {
    private final String TAG = SubscribeRequest.class.getSimpleName();
    private String sessionId;
    private String checkId;
    private String checkAnswer;
    private String password;
    private String randomPwd = " ";
    private boolean needPasswd = false;
    private boolean needInput = false;
    private boolean multiSubs = false;
    private String dynamicMark;
    /**
     * Set only by toXml's failure path, to 117.
     */
    private int errorCode;
    /**
     * Defaults to 1, but BillingHelper overwrites it whenever it is given a non-null Bundle.
     */
    private int subsNumber = 1;
    private String mark = "0";

    @Override
    public String toXml() {
        // A new serializer and writer are made on every call, so toXml can be called more than
        // once and each call returns a fresh document.
        XmlSerializer serializer = Xml.newSerializer();
        StringWriter writer = new StringWriter();
        try {
            serializer.setOutput(writer);
            // Declares UTF-8 with standalone="yes" in the XML declaration.
            serializer.startDocument("UTF-8", true);
            // The root element and the MsgType text carry the same name, "Trusted3SubscribeReq".
            serializer.startTag("", "Trusted3SubscribeReq");

            serializer.startTag("","MsgType");
            serializer.text("Trusted3SubscribeReq");
            serializer.endTag("","MsgType");

            serializer.startTag("", "Version");
            serializer.text(SdkConfig.getVersionName());
            serializer.endTag("", "Version");

            serializer.startTag("", "SessionID");
            serializer.text(sessionId);
            serializer.endTag("", "SessionID");

            serializer.startTag("", "CheckID");
            serializer.text(checkId);
            serializer.endTag("", "CheckID");

            serializer.startTag("", "CheckAnswer");
            serializer.text(checkAnswer);
            serializer.endTag("", "CheckAnswer");

            serializer.startTag("", "PayPwd");
            // The password is not written as given. It is passed with sessionId to
            // NativeIdentify.a, so sessionId must be set before toXml.
            serializer.text(NativeIdentify.a(password, sessionId));
            serializer.endTag("", "PayPwd");

            serializer.startTag("", "SubsNumb");
            // The count is written as decimal text, so 3 becomes "3" and a missing "OrderCount"
            // from BillingHelper becomes "0".
            serializer.text(String.valueOf(subsNumber));
            serializer.endTag("", "SubsNumb");

            serializer.startTag("", "DynamicMark");
            serializer.text(dynamicMark);
            serializer.endTag("", "DynamicMark");


            serializer.startTag("", "programHash");
            serializer.text("");
            serializer.endTag("", "programHash");

            serializer.startTag("", "imsi");
            // The element names here are used as they stand. The values come from SdkConfig
            // getters, not from fields of this request.
            serializer.text(SdkConfig.getTrustUrl());
            serializer.endTag("", "imsi");

            serializer.startTag("", "imei");
            serializer.text(SdkConfig.getTaacUrl());
            serializer.endTag("", "imei");

            serializer.startTag("", "ChannelID");
            serializer.text(SdkConfig.getOrderInfo());
            serializer.endTag("", "ChannelID");

            serializer.startTag("", "sidSignature");
            // getSidSigner().getLabel() is called again on every toXml call.
            serializer.text(getSidSigner().getLabel());
            serializer.endTag("", "sidSignature");

            serializer.endTag("", "Trusted3SubscribeReq");
            serializer.endDocument();

        } catch (Exception e) {
            BillingLog.errorWithException(TAG, "create BillingRequest xml file failed!!", e);
            errorCode = 117;
            return null;
        }
        // The writer holds the complete document only after endDocument has run, which is why the
        // string is read here rather than inside the try.
        return writer.toString();
    }

    public void setSubsNumber(int subsNumber) {
        this.subsNumber = subsNumber;
    }

    public void setRandomPwd(String randomPwd) {
        this.randomPwd = randomPwd;
    }

    public void setMultiSubs(boolean multiSubs) {
        this.multiSubs = multiSubs;
    }

    public void setDynamicMark(String dynamicMark) {
        this.dynamicMark = dynamicMark;
    }

    public void setNeedPasswd(boolean needPasswd) {
        this.needPasswd = needPasswd;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public void setNeedInput(boolean needInput) {
        this.needInput = needInput;
    }


    public void setCheckId(String checkId) {
        this.checkId = checkId;
    }

    public void setCheckAnswer(String checkAnswer) {
        this.checkAnswer = checkAnswer;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
