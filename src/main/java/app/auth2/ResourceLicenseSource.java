package app.auth2;

import android.content.Context;

import app.xmlmsg.BaseRequest;
import app.xmlmsg.BaseResponse;

import billing.sdk.BillingLog;
import billing.sdk.SdkConfig;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class ResourceLicenseSource implements LicenseSource
{
    private static final String tag = ResourceLicenseSource.class.getSimpleName();

    @Override
    public String readCopyrightContent()
    {
        return readResourceFile("CopyrightDeclaration.xml", SdkConfig.getContext());
    }

    public static String readVersion(Context context)
    {
        return readResourceFile("VERSION", context);
    }

    /**
     * Loads the named resource through the class loader of the context's class and returns its
     * text, or null when the resource is absent or reading fails. Lines are appended without
     * separators, so a file with the lines a and b yields ab.
     */
    public static String readResourceFile(String name, Context context) {
        ClassLoader loader = context.getClass().getClassLoader();
        InputStream inStream = loader.getResourceAsStream(name);
        if (inStream != null)
        {
            StringBuilder content = new StringBuilder();

            InputStreamReader inReader = new InputStreamReader(inStream);
            BufferedReader buffer = new BufferedReader(inReader);
            try
            {
                // Reading stops once the reader reports no buffered or immediately available
                // input.
                while(buffer.ready())
                {
                    content.append(buffer.readLine());
                }
                buffer.close();
            }
            catch (IOException e)
            {
                BillingLog.error(tag, "failed to read resource file(" + name + ")");
                return null;
            }
            BillingLog.debug(tag, "file content->"+content.toString());
            return	content.toString();
        }
        else
        {
            BillingLog.error(tag, "failed to find resource file(" + name + "}");
        }

        return null;
    }

    /**
     * Supplies the XML that ChannelReader parses for the channel id.
     */
    public  static  String readMmiapFile(){
        return readResourceFile("mmiap.xml", SdkConfig.getContext());
    }

    @Override
    public boolean checkOrder(BaseRequest header, BaseResponse responseInfo)
    {
        return false;
    }

    @Override
    public String fetchOrderResult(BaseRequest header, BaseResponse responseInfo)
    {
        return null;
    }

    @Override
    public String findOrderId(BaseResponse orderInfo) {
        return null;
    }


}
