package app.copyright;

import app.auth2.AuthClient;
import app.auth2.LicenseDbStore;
import app.auth2.LicenseSource;
import app.auth2.ResourceLicenseSource;

import app.billing.ServiceException;

import billing.sdk.BillingLog;
import billing.sdk.SdkConfig;

import java.util.ArrayList;

public class CopyrightManager
{
	private static final String tag = CopyrightManager.class.getSimpleName();
    /**
     * Set only after a full successful verification; other code reads it through
     * getParsedCopyright.
     */
    private static CopyrightParser parsedCopyright = null;

    /**
     * Returns 0 on success. Otherwise it returns the code from the last source that gave content
     * or threw, e.g. a stored record failing verification (233), then no resource, then an
     * AuthClient exception returns that exception's error code.
     */
    public static int loadCopyright()
    {
        int resultCode = 0;
        if (parsedCopyright == null)
        {
            resultCode = 233;
            ArrayList<LicenseSource> copyrightSources = new ArrayList<LicenseSource>();
            copyrightSources.add(new LicenseDbStore());
            copyrightSources.add(new ResourceLicenseSource());
            copyrightSources.add(new AuthClient());
            for(LicenseSource source : copyrightSources)
            {

                try
                {
                    String content = source.readCopyrightContent();
                    // A null source leaves resultCode unchanged. If every source returns null, the
                    // result stays 233: no copyright was verified.
                    if (content==null) continue;

                    resultCode = verifyCopyright(content, source);
                    if (resultCode == 0)
                    {
                        break;
                    }
                }
                catch (ServiceException e)
                {
                    BillingLog.error(tag, "load copyright failure: " + e.errorCode);
                    resultCode = e.errorCode;
                }
            }
        }

        return resultCode;
    }

    /**
     * Returns 230 when the content cannot be parsed, 233 when signature verification fails or the
     * app id differs, and 0 after accepting it.
     */
    private static int verifyCopyright(String copyrightContent, LicenseSource source)
    {
        CopyrightParser copyright = null;
        try
        {
            copyright = CopyrightParser.parse(copyrightContent);
            if (copyright == null) {
                return 230;
            }
        }
        catch (Exception e)
        {
            BillingLog.errorWithException(tag, "copyright parse failed.", e);
            return 230;
        }

        int resultCode;
        if (!CopyrightParser.verify(copyrightContent, copyright))
        {
            BillingLog.error(tag, "copyright verify failed, code=233");
            resultCode = 233;

        } else{
            BillingLog.debug(tag, "Copyright validate success");

            // The literal 100000000000 is accepted in place of the configured app id.
            if (!copyright.appId.equals(SdkConfig.getAppId()) && !copyright.appId.equals("100000000000"))
            {
                BillingLog.error(tag, "appid not same: "+SdkConfig.getAppId()+" - "+copyright.appId);
                resultCode = 233;
            }else {
                if (!(source instanceof LicenseDbStore)){
                        new LicenseDbStore().saveCopyright(SdkConfig.getAppId(), copyrightContent, SdkConfig.getTrustUrl());
                }
                resultCode = 0;
                parsedCopyright = copyright;
            }
        }
        return resultCode;
    }

    public static CopyrightParser getParsedCopyright()
    {
        return parsedCopyright;
    }
}
