/*
 * Parses the XML reply to a subscribe request into fields. parse2 walks the document with a pull
 * parser and stores the text of known elements through setters; return code and order id go to
 * setters inherited from BaseResponse. BillingHelper later reads getReturnCode, getOrderId and
 * getValidDate from the filled object.
 */
package app.billing2;

import app.xmlmsg.BaseResponse;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class SubscribeResponse extends BaseResponse {
    private final String TAG = SubscribeResponse.class.getSimpleName();
    private String checkId;
    private String checkCode;
    private String randNum;
    private String tradeId;
    private String respMd5;
    /**
     * Filled from the "OnderValidDate" element and passed back to callers as "LeftDay" by
     * BillingHelper.
     */
    private String validDate;

    public String getValidDate() {
        return validDate;
    }

    public void setValidDate(String validDate) {
        this.validDate = validDate;
    }

    public void setRespMd5(String respMd5) {
        this.respMd5 = respMd5;
    }

    public void setTradeId(String tradeId) {
        this.tradeId = tradeId;
    }

    public void setRandNum(String randNum) {
        this.randNum = randNum;
    }

    public void setCheckId(String checkId) {
        this.checkId = checkId;
    }

    public void setCheckCode(String checkCode) {
        this.checkCode = checkCode;
    }


    @Override
    public boolean parse2(String billingResponseXml) {
        boolean parsed = false;
        try {
            if (null != billingResponseXml && billingResponseXml.length() > 0) {
                XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
                // String.getBytes uses the platform default charset, which is UTF-8 on Android, so
                // the bytes match the "utf-8" given to setInput.
                InputStream inputStream = new ByteArrayInputStream(billingResponseXml
                        .getBytes());
                parser.setInput(inputStream, "utf-8");
                int eventType = parser.getEventType();

                while (eventType != XmlPullParser.END_DOCUMENT) {
                    String tagName = null;
                    switch (eventType) {

                        // Tags are matched by name wherever they appear, so nesting is ignored and
                        // a repeated tag overwrites the earlier value. For example, two ReturnCode
                        // elements leave the second value stored.
                        case XmlPullParser.START_TAG:
                            tagName = parser.getName();
                            if ("ReturnCode".equals(tagName)) {
                                // nextText reads the element's text and leaves the parser on its
                                // end tag. It throws if the element contains child elements.
                                setReturnCode(parser.nextText());
                            } else if ("CheckID".equals(tagName)) {
                                setCheckId(parser.nextText());
                            } else if ("CheckCode".equals(tagName)) {
                                setCheckCode(parser.nextText());
                            } else if ("OrderID".equals(tagName)) {
                                setOrderId(parser.nextText());
                            } else if ("randNum".equals(tagName)) {
                                setRandNum(parser.nextText());
                            } else if ("TradeID".equals(tagName)) {
                                setTradeId(parser.nextText());
                            } else if ("RespMd5".equals(tagName)) {
                                setRespMd5(parser.nextText());
                            } else if ("OnderValidDate".equals(tagName)) {
                                setValidDate(parser.nextText());
                            }
                            break;

                        default:
                            break;
                    }
                    eventType = parser.next();
                }
                // Reached only after END_DOCUMENT; a document with none of the known tags still
                // returns true and leaves all fields null.
                parsed = true;
            }
        } catch (Throwable e) {
            // sneakyThrow always throws, so this throw never runs itself. It exists so the
            // compiler sees the catch block end.
            throw sneakyThrow(e);
        }
        return parsed;
    }

    // Rethrows parser errors unchanged without declaring checked exceptions
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // At the call site T is inferred as RuntimeException, and the erased cast does no runtime
        // check. The original Throwable, checked or not, is therefore thrown unchanged.
        throw (T) thrown;
    }
}
