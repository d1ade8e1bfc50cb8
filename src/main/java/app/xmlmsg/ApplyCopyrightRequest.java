/*
 * Serializes a fixed applyCopyrightDeclaration XML request holding a hard-coded version, the app
 * id used for both appuid and programid, and a fixed osid. It has no signature or timestamp, and
 * any serializer failure is logged and turned into a RuntimeException.
 */
package app.xmlmsg;

import android.util.Xml;

import billing.sdk.BillingLog;
import billing.sdk.SdkConfig;

import java.io.IOException;
import java.io.StringWriter;

import org.xmlpull.v1.XmlSerializer;

/**
 * Apply Copyright Declaration file
 */

public class ApplyCopyrightRequest extends BaseRequest {
    private static final String TAG = ApplyCopyrightRequest.class.getSimpleName();

    public ApplyCopyrightRequest() {

	}

    @Override
    public String toXml() {

        XmlSerializer serializer = Xml.newSerializer();
        StringWriter writer = new StringWriter();
        try {
            serializer.setOutput(writer);
            serializer.startDocument("UTF-8", true);

            serializer.startTag("", "applyCopyrightDeclaration");{
                serializer.startTag("", "version");
                serializer.text("1.0.0");
                serializer.endTag("","version");

                serializer.startTag("", "appuid");
                serializer.text(SdkConfig.getAppId());
                serializer.endTag("","appuid");

                serializer.startTag("", "programid");
                // programid repeats the app id instead of taking a separate config value.
                serializer.text(SdkConfig.getAppId());
                serializer.endTag("","programid");

                serializer.startTag("", "osid");
                serializer.text("9");
                serializer.endTag("","osid");
            } serializer.endTag("", "applyCopyrightDeclaration");

            serializer.endDocument();

            // The string is read only after endDocument, which closes open tags and flushes the
            // serializer, so the text is complete.
            return writer.toString();
        } catch (IllegalArgumentException e) {
            BillingLog.errorWithException(TAG, "", e);
            // The new RuntimeException carries no message or cause, so the failure's details exist
            // only in the log line written just before.
            throw new RuntimeException();
        } catch (IllegalStateException e) {
            BillingLog.errorWithException(TAG, "", e);
            throw new RuntimeException();
        } catch (IOException e) {
            BillingLog.errorWithException(TAG, "", e);
            throw new RuntimeException();
        }
    }
}
