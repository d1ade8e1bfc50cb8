/*
 * Parses an XML reply into the inherited return code plus randNum and RespMd5 values, walking the
 * document once with a pull parser.
 */
package app.subscribe;

import app.xmlmsg.BaseResponse;

import java.io.ByteArrayInputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class AuthResponse extends BaseResponse {
    private String respMd5 = null;

    private String randNum = null;

    public void setRespMd5(String respMd5) {
        this.respMd5 = respMd5;
    }

    public void setRandNum(String randNum) {
        this.randNum = randNum;
    }

    @Override
    public boolean parse2(String xmlResponse) {
        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            XmlPullParser xmlPullParser = factory.newPullParser();
            // A null xmlResponse throws NullPointerException here, which the catch below rethrows
            // unchanged.
            xmlPullParser.setInput(
                    new ByteArrayInputStream(xmlResponse.getBytes()), "UTF-8");
            int eventType = xmlPullParser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                case XmlPullParser.START_TAG:
                    String nodeName = xmlPullParser.getName();
                    // Only three tag names are matched, case-sensitively, and a repeated tag
                    // overwrites the earlier value; nextText() leaves the parser on the element's
                    // end tag.
                    if ("ReturnCode".equals(nodeName)) {
                        setReturnCode(xmlPullParser.nextText());
                    } else if ("randNum".equals(nodeName)) {
                        setRandNum(xmlPullParser.nextText());
                    } else if ("RespMd5".equals(nodeName)) {
                        setRespMd5(xmlPullParser.nextText());
                    }

                    break;

                default:
                    break;
                }

                eventType = xmlPullParser.next();
            }
        } catch (Throwable e) {
            // rethrow lets checked parser exceptions such as XmlPullParserException escape
            // unwrapped even though parse2 declares none.
            throw rethrow(e);
        }

        // Returns true whenever the end of the document is reached, even if none of the tags
        // appeared and the fields stay null.
        return true;
    }

    // Rethrows any throwable, checked or not, without wrapping it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so no ClassCastException occurs; the
        // RuntimeException return type only lets callers write throw rethrow(e).
        throw (T) thrown;
    }
}
