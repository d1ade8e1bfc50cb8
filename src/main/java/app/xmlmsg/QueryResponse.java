/*
 * Parses a query reply in one pull-parser pass into the return code and order id held by
 * BaseResponse, plus trade id, validity date, randNum and RespMd5 fields. OrderQuery passes a
 * single instance of this class to each license source in turn.
 */
package app.xmlmsg;

import java.io.ByteArrayInputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class QueryResponse extends BaseResponse {

    private String respMd5 = null;

    private String tradeId = null;
    private String randNum = null;
    private String validDate = null;

    public String getTradeId() {
		return tradeId;
	}

	public void setTradeId(String tradeId) {
		this.tradeId = tradeId;
	}

	public String getValidDate() {
		return validDate;
	}

	public void setValidDate(String validDate) {
		this.validDate = validDate;
	}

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
            xmlPullParser.setInput(new ByteArrayInputStream(xmlResponse.getBytes()), "utf-8");
            int eventType = xmlPullParser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                case XmlPullParser.START_TAG:
                    String nodeName = xmlPullParser.getName();
                    // Tag names are compared case-sensitively, and an element absent from the
                    // reply leaves its field null; unknown elements are skipped.
                    if ("ReturnCode".equals(nodeName)) {
                        // nextText() reads the element's text and leaves the parser on its end
                        // tag, so the next() below moves on to the following element.
                        setReturnCode(xmlPullParser.nextText());
                    } else if ("OrderID".equals(nodeName)) {
                        setOrderId(xmlPullParser.nextText());
                    } else if ("randNum".equals(nodeName)) {
                        setRandNum(xmlPullParser.nextText());
                    } else if ("RespMd5".equals(nodeName)) {
                        setRespMd5(xmlPullParser.nextText());
                    } else if("OnderValidDate".equals(nodeName)){
                        setValidDate(xmlPullParser.nextText());
                    } else if("TradeID".equals(nodeName)){
                    	setTradeId(xmlPullParser.nextText());
                    }
                    break;

                default:
                    break;
                }

                eventType = xmlPullParser.next();
            }
        } catch (Throwable e) {
            // Any failure, including a null input string, escapes as the original exception rather
            // than as a false result.
            throw rethrow(e);
        }

        // true means only that the document was read to its end, not that any expected tag was
        // present.
        return true;
    }

    // Rethrows any throwable, checked or not, without wrapping it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
