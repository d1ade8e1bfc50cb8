/*
 * Finds the channel id by parsing the packaged mmiap.xml and keeps it in a static field for later
 * calls. A cached value is returned at once; otherwise the whole document is scanned and the text
 * of the channel element becomes the result. A parse or read error returns null and leaves the
 * cache empty, so the next call tries again.
 */
package app.channel;

import android.content.Context;

import app.auth2.ResourceLicenseSource;

import billing.sdk.BillingLog;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class ChannelReader
{
	private static final String tag = ChannelReader.class.getSimpleName();
    /**
     * Process-wide cache; it stays null when the file has no channel element, so such calls
     * re-parse every time.
     */
    private static String channelId = null;

    public static String getChannelId(Context context)
    {
    	if (channelId != null)
    	{
    		return channelId;
    	}

    	String xmlContent = ResourceLicenseSource.readMmiapFile();
   
    	try 
    	{
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			XmlPullParser parser =  factory.newPullParser();
			// The content is turned into bytes with the platform default charset and declared to
			// the parser as utf-8.
			parser.setInput(new ByteArrayInputStream(xmlContent.getBytes()), "utf-8");
			for (int evt = parser.getEventType(); evt != XmlPullParser.END_DOCUMENT; evt = parser.next()) 
			{
				switch (evt) {
				case XmlPullParser.START_TAG:
					String name = parser.getName();
					if ("channel".equals(name)) {
						// The scan continues after a match, so with several channel elements the
						// last one wins.
						channelId = parser.nextText();
					}
					break;
				}
			}
		} catch (XmlPullParserException e) 
		{
			BillingLog.errorWithException(tag, "failed to read mmiap.xml excepiton. ", e);
			channelId = null;
			return null;
		} catch (IOException e) 
		{
			BillingLog.errorWithException(tag, "failed to read mmiap.xml. io excetion ", e);
			channelId = null;
			return null;
		}
		
		BillingLog.debug(tag, (new StringBuilder()).append("LOCAL ChannelID:").append(channelId).toString());
		return channelId;
	}
}
