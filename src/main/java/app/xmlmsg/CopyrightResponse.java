package app.xmlmsg;

import billing.sdk.BillingLog;

import java.io.ByteArrayInputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class CopyrightResponse extends BaseResponse {
    private static final String TAG = CopyrightResponse.class.getSimpleName();

    public String result;

    public String errorMsg;

    public String copyrightContent;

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

					// Tag names are matched ignoring case, so Result or ERRORMSG also match, and a
					// repeated tag keeps the last value.
					if (0 == nodeName.compareToIgnoreCase("result")) {
                        result = xmlPullParser.nextText();
					} else if (0 == nodeName.compareToIgnoreCase("errormsg")) {
						errorMsg = xmlPullParser.nextText();
					}

					break;

				default:
					break;
				}

				eventType = xmlPullParser.next();
			}

            String STARTXML = "<MM_Application_Copyright_Declaration>";
            String ENDXML = "</MM_Application_Copyright_Declaration>";

            // indexOf finds the first start tag and lastIndexOf the last end tag, so repeated
            // blocks are taken as one span from the first opening tag to the last closing tag.
            int nstart = xmlResponse.indexOf(STARTXML);
            int nend = xmlResponse.lastIndexOf(ENDXML);
            if (nstart == -1 || nend == -1) {
                BillingLog.warn(TAG, "no copyright content found in the response");
                return false;
            } else {
                // Adding the end tag's 39 characters keeps the closing tag; a start at 10 and an
                // end tag at 50 give substring(10, 89). If the end tag comes before the start tag,
                // substring throws StringIndexOutOfBoundsException.
                copyrightContent = xmlResponse.substring(nstart, nend + ENDXML.length());
            }
		} catch (Throwable e) {
			// Parser and substring exceptions are rethrown as they are instead of producing a
			// false result.
			throw rethrow(e);
		}

		return true;
	}

	// Rethrows any throwable, checked or not, without wrapping it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
