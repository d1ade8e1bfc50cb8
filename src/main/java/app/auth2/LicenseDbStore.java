package app.auth2;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.auth.AuthValidator;
import app.billing.ErrorReporter;
import app.copyright.CopyrightManager;
import app.xmlmsg.BaseRequest;
import app.xmlmsg.BaseResponse;

import billing.sdk.BillingLog;
import billing.sdk.SdkConfig;

import java.util.Calendar;

public class LicenseDbStore implements LicenseSource
{
    private static final String tag = LicenseDbStore.class.getSimpleName();
    /**
     * Both fields are replaced on every openDatabase call and are valid only until the matching
     * closeDatabase.
     */
    protected LicenseDbHelper dbHelper;
    protected SQLiteDatabase database;

    @Override
    public String findOrderId(BaseResponse orderInfo)
    {
            String authField = queryAuthField("content");
            String orderID = queryAuthField("orderId");
            BillingLog.debug(tag, "content =" + authField + " orderID=" + orderID);
            // Unlike checkOrder, the validation code is not reported; only code 104 yields the
            // order id, anything else gives null.
            if (authField!=null && AuthValidator.verifyAuth(authField,  CopyrightManager.getParsedCopyright().contentSignature.certificate,orderID) == 104){
                return orderID;
            }
            return null;
    }

    /**
     * Returns the named column of the first auth row that matches the app id, paycode and imsi
     * values taken from SdkConfig and whose notAfter is later than now, or null when none matches.
     * Example: a row with notAfter 1000 is returned at time 999 and ignored from time 1000 on.
     */
    public String queryAuthField(String fieldName)
    {
        String fieldValue = null;
        openDatabase();
        // Current time in milliseconds, bound as a string parameter for the notAfter comparison.
        String timeStamp = String.valueOf(Calendar.getInstance().getTimeInMillis());
        Cursor cursor =  database.query("auth", new String[]{fieldName},
                "appid=? and paycode=? and imsi=? and notAfter>?",
                new String[]{SdkConfig.getAppId(), SdkConfig.getAppSignature(), SdkConfig.getTrustUrl(),timeStamp }, null, null, null);
        cursor.moveToFirst();
        // An empty result is detected by count; in both branches the cursor and helper are closed
        // before returning.
        if (cursor.getCount()==0){
            cursor.close();
            closeDatabase();

        } else {
            fieldValue=   cursor.getString(cursor.getColumnIndex(fieldName));
            cursor.close();
            closeDatabase();
        }
        return  fieldValue;
    }

    protected void openDatabase()
    {
        dbHelper = new LicenseDbHelper(SdkConfig.getContext());
        database = dbHelper.getWritableDatabase();
    }

    public void removeAuth(String appid, String paycode, String imsi)
    {
        openDatabase();
        // The schema names the column appid; SQLite matches column names case-insensitively, so
        // appID finds it.
        database.delete("auth", "appID = ? and paycode = ? and imsi = ?", new String[]{appid, paycode, imsi});
        closeDatabase();
    }

    /**
     * Keeps at most one auth row per appid, paycode and imsi by deleting the existing row before
     * inserting the new one. notBefore and notAfter are stored as given, and queryAuthField treats
     * notAfter as milliseconds.
     */
    public void saveAuth(String appid, String paycode, String authContent,long notBefore, long notAfter,String orderId, String imsi)
    {
        ContentValues values = new ContentValues();
        values.put("imsi", imsi);
        values.put("appid", appid);
        values.put("paycode", paycode);
        values.put("notBefore", notBefore);
        values.put("notAfter", notAfter);
        values.put("orderId", orderId);
        values.put("content", authContent);

        openDatabase();
        database.delete("auth", "appID = ? and paycode = ? and imsi = ?", new String[]{appid, paycode, imsi});

        database.insert("auth", null, values);
        closeDatabase();
    }

    /**
     * Validates the stored auth content and order id, reports the validation code to
     * ErrorReporter, and on code 104 copies the order id into the response and returns true; with
     * no stored content it returns false without reporting.
     */
    @Override
    public boolean checkOrder(BaseRequest header, BaseResponse auth)
    {
        // Each queryAuthField call opens and closes the database on its own, so these are two
        // separate queries with the same filter.
        String authField = queryAuthField("content");
        String orderID = queryAuthField("orderId");
        if (authField!=null) {
            int code = AuthValidator.verifyAuth(authField,  CopyrightManager.getParsedCopyright().contentSignature.certificate,orderID);
            ErrorReporter.report(code);
           if (code == 104){
               auth.setOrderId(orderID);
               return true;
            }
        }
        return false;
    }

    @Override
    public String fetchOrderResult(BaseRequest header, BaseResponse responseInfo) {
        return null;
    }


    /**
     * Closing the helper also closes the database it handed out, so database must not be used
     * after this call.
     */
    protected void closeDatabase()
    {
        dbHelper.close();
    }

    public void saveCopyright(String appId, String copyrightContent, String imsi)
    {
        ContentValues values = new ContentValues();
        values.put("imsi", imsi);
        values.put("appid", appId);
        values.put("content", copyrightContent);

        openDatabase();
        database.delete("copyright", "appID = ? and imsi = ?", new String[]{appId, imsi});
        database.insert("copyright", null, values);
        closeDatabase();
    }

    @Override
    public String readCopyrightContent()
    {
        String content = null;
        openDatabase();
        Cursor cursor =  database.query("copyright", new String[]{"content"},
                "appid=? and imsi=?",
                new String[]{SdkConfig.getAppId(),  SdkConfig.getTrustUrl()}, null, null, null);
        cursor.moveToFirst();
        if (cursor.getCount()==0){
            cursor.close();
            closeDatabase();
            content = null;
        } else {
            content=   cursor.getString(cursor.getColumnIndex("content"));
            cursor.close();
            closeDatabase();
        }

        return content;
    }

}
