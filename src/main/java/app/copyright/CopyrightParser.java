package app.copyright;

import app.license.LicenseException;
import app.license.SignatureVerifier;

import billing.sdk.BillingLog;
import billing.sdk.SdkConfig;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class CopyrightParser
{
    private static final String tag = CopyrightParser.class.getSimpleName();

    /**
     * Text of the like-named child elements of contentSignature; an element absent from the XML
     * leaves its field null.
     */
    public class ContentSignature
    {
        public String digest;
        public String digestAlg;
        public String programId;
        public String time;
        public		  String signature;
        public String certificate;
    }

    public class CopyrightSignature
    {
        public String copyrightId;
        public String copyrightType;
        public String digest;
        public String digestAlg;
        public String signature;
        public String timestamp;
    }

    public String appId;
    public ContentSignature contentSignature;
    public CopyrightSignature copyrightSignature;

    /**
     * Both blocks are created only when parse meets their elements, so a declaration without one
     * leaves it null.
     */
    public CopyrightParser()
    {
        contentSignature = null;
        copyrightSignature = null;
    }

    /**
     * Called with the parser on the contentSignature start tag; reads children until that
     * element's end tag and returns with the parser still on it, so the caller's next() resumes
     * after the block.
     */
    private static void parseContentSignature(CopyrightParser copyrightSignature, XmlPullParser xmlPullParser)
            throws IOException, XmlPullParserException
    {
        int event = xmlPullParser.getEventType();
        do
        {
            String element2 = null;

            // Reaching the document end without the closing tag stops the loop and keeps the
            // fields read so far.
            if (event == XmlPullParser.END_DOCUMENT)
            {
                break;
            }

        	switch (event)
        	{
        		case XmlPullParser.START_TAG:
        			
        			String name = xmlPullParser.getName();
				    
        			// The first START_TAG seen is contentSignature itself, so the block is created
        			// even when it has no children.
        			if (copyrightSignature.contentSignature == null)
                            copyrightSignature.contentSignature = copyrightSignature.new ContentSignature();
        			
		            // Names match case-insensitively but in full, so digestAlg never falls into
		            // the digest branch. nextText leaves the parser on the child's end tag, which
		            // the following next() steps past.
		            if (name.compareToIgnoreCase("time") == 0)
		            {
		            	copyrightSignature.contentSignature.time = xmlPullParser.nextText();
		            }
		            else if (name.compareToIgnoreCase("programID") == 0)
		            {
		            	copyrightSignature.contentSignature.programId = xmlPullParser.nextText();
		            }
		            else if (name.compareToIgnoreCase("digestAlg") == 0)
		            {
		            	copyrightSignature.contentSignature.digestAlg = xmlPullParser.nextText();
		            }
		            else if (name.compareToIgnoreCase("digest") == 0)
		            {
		            	copyrightSignature.contentSignature.digest = xmlPullParser.nextText();
		            }
		            else if (name.compareToIgnoreCase("certificate") == 0)
		            {
		            	copyrightSignature.contentSignature.certificate = xmlPullParser.nextText();
		            }
		            else if (name.compareToIgnoreCase("signature") == 0)
		            {
		            	copyrightSignature.contentSignature.signature = xmlPullParser.nextText();
		            }
		            break;
		            
        		case XmlPullParser.END_TAG:
        			// 是否是根 End
        			element2 = xmlPullParser.getName();
        			// Only the block's own end tag ends the loop; end tags of unrecognised
        			// children fall through.
        			if (element2.compareToIgnoreCase("contentSignature") == 0)
        				return;
        			break;
        	}
        	
            event = xmlPullParser.next();
        } while (true);
    }

    private static void parseCopyrightSignature(CopyrightParser copyrightSignature, XmlPullParser xmlPullParser)
            throws IOException, XmlPullParserException
    {
        int event = xmlPullParser.getEventType();
        do
        {
           
            String element2 = null;
            if (event == XmlPullParser.END_DOCUMENT) {
                break;
            }
            
            switch (event)
            {
            case XmlPullParser.START_TAG:
    			
    			String ele = xmlPullParser.getName();
			    
    			if (copyrightSignature.copyrightSignature == null)
    				copyrightSignature.copyrightSignature = copyrightSignature.new CopyrightSignature();
    			
	            if (ele.compareToIgnoreCase("copyrightID") == 0)
	            {
	            	copyrightSignature.copyrightSignature.copyrightId = xmlPullParser.nextText();
	            }
	            else if (ele.compareToIgnoreCase("copyRightType") == 0)
	            {
	            	copyrightSignature.copyrightSignature.copyrightType = xmlPullParser.nextText();
	            }
	            else if (ele.compareToIgnoreCase("digestAlg") == 0)
	            {
	            	copyrightSignature.copyrightSignature.digestAlg = xmlPullParser.nextText();
	            }
	            else if (ele.compareToIgnoreCase("digest") == 0)
	            {
	            	copyrightSignature.copyrightSignature.digest = xmlPullParser.nextText();
	            }
	            else if (ele.compareToIgnoreCase("timestamp") == 0)
	            {
	            	copyrightSignature.copyrightSignature.timestamp = xmlPullParser.nextText();
	            }
	            else if (ele.compareToIgnoreCase("signature") == 0)
	            {
	            	copyrightSignature.copyrightSignature.signature = xmlPullParser.nextText();
	            }
	            break;
	            
    		case XmlPullParser.END_TAG:
    			// 是否是根 End
    			element2 = xmlPullParser.getName();
    			if (element2.compareToIgnoreCase("copyrightSignature") == 0)
    				return;
    			break;
            }
            
            event = xmlPullParser.next();
        }
        while (true);
    }

    /**
     * Returns true only when both signature checks yield 0; a missing tag, a LicenseException or
     * any other exception, such as a null signature field, makes it false.
     */
    public static boolean verify(String copyrightDeclaration, 
            CopyrightParser copyright)
    {
  
        boolean ret = false;
        //	Verify CIDC
        int begin = copyrightDeclaration.indexOf("<APPID>");
        int end = copyrightDeclaration.indexOf("</APPID>")
                + "</APPID>".length();
        BillingLog.debug(tag, "localCopyright-->" + copyrightDeclaration);
    	String cidc = null;
        // end is an absolute index, so this requires the closing tag to finish at index 21 or
        // later; a missing closing tag gives -1 + 8 = 7 and is rejected.
        if (begin < 0
                || end < "<APPID>".length()
                + "</APPID>".length()
                + 6)
        {
            ret = false;
        }
        
        else
        {
            // The signed slice includes both APPID tags, e.g. <APPID>123</APPID>, not only the id.
            cidc = copyrightDeclaration.substring(begin, end);
            BillingLog.debug(tag, "CIDC content is: " + cidc);
            int cidcResult;
            try
            {
                // Checked with the certificate carried in the declaration's own contentSignature,
                // with each value trimmed first.
                cidcResult = SignatureVerifier.verifySignature(
                        259, copyright.contentSignature.certificate.trim().getBytes(),
                        cidc.trim().getBytes(),
                        copyright.contentSignature.signature.trim().getBytes());
            }
            catch (LicenseException cidce)
            {
                BillingLog.debug(tag, cidce.getMessage());
                cidcResult = 1;
            }
            catch (Exception e)
            {
                BillingLog.warn(tag, "base 64 decrypt license file failure");
                cidcResult = 1;
            }
            BillingLog.debug(tag, "CIDC verifyWithCert result is: " + cidcResult);
            if (cidcResult != 0)
            {
                ret = false;
            }
            else
            {
    			//	Verify TACC
				begin = copyrightDeclaration.indexOf("<APPID>");
				// This slice runs from <APPID> through the end of </contentSignature>, covering
				// the app id and the whole content signature block.
				end = copyrightDeclaration.indexOf("</contentSignature>") + "</contentSignature>".length();
				String tacc = copyrightDeclaration.substring(begin, end);
				BillingLog.debug(tag, "TAAC content is: " + tacc);
				int taacResult;
				try
				{
					// This signature is checked with the certificate from SdkConfig rather than
					// one taken from the declaration.
					taacResult = SignatureVerifier.verifySignature(
							259, SdkConfig.getCertificate().getBytes(), 
							tacc.trim().getBytes(), copyright.copyrightSignature.signature.trim().getBytes());
				}catch(LicenseException tacce)
				{
					BillingLog.error(tag, tacce.getMessage());
					taacResult = 1;
				}catch(Exception e){
					BillingLog.warn(tag, "base 64 decrypt license file failure");
					taacResult = 1;
				}
				BillingLog.debug(tag, "TAAC verifyWithCert result is: " + taacResult);
				
				if (taacResult == 0)
				{
                    ret = true;
				}
				else
				{
                    ret = false;
				}
            }
        }


        return ret;
    }

    public static CopyrightParser parse(String copyrightDeclaration)
            throws IOException, XmlPullParserException
    {
        CopyrightParser copyright = new CopyrightParser();

        XmlPullParser xmlPullParser = XmlPullParserFactory.newInstance().newPullParser();
        xmlPullParser.setInput(new ByteArrayInputStream(copyrightDeclaration.getBytes()), "utf-8");
        // After a helper returns on its block's end tag, next() here moves past that tag.
        for (int event = xmlPullParser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = xmlPullParser.next())
        {
        	switch (event)
        	{
        		case XmlPullParser.START_TAG:
        			
        			String catalog = xmlPullParser.getName();
				    
				    if (catalog.compareToIgnoreCase("APPID") == 0)
				    {
				    	copyright.appId = xmlPullParser.nextText();
				    } 
				    else if (catalog.compareToIgnoreCase("contentSignature") == 0)
				    {
				    	parseContentSignature(copyright, xmlPullParser);
				    } 
				    else if (catalog.compareToIgnoreCase("copyrightSignature") == 0)
				    {
				    	parseCopyrightSignature(copyright, xmlPullParser);
				    }
				    break;
        	}
        }
        return copyright;
    }
}
