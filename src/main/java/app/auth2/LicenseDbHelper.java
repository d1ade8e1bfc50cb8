package app.auth2;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import billing.sdk.BillingLog;

public class LicenseDbHelper extends SQLiteOpenHelper 
{

    private static final String DATABASE_NAME = "license_data.db";
    /**
     * Raising this number triggers onUpgrade on devices holding an older file, which wipes both
     * tables.
     */
    private static final int VERSION =2;

    public LicenseDbHelper(Context context) 
    {
        super(context, DATABASE_NAME, null, VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) 
    {
        String copyrightSQL = "create table " + "copyright" + " (_id integer primary key autoincrement, appid text not null, imsi text not null, content text not null)";
        db.execSQL(copyrightSQL);
        
        // notAfter is required and LicenseDbStore.queryAuthField compares it with the current time
        // in milliseconds, so rows must store it in that unit.
        String authSQL = "create table auth (_id integer primary key autoincrement, appid text not null, paycode text not null, imsi text not null, notBefore INTEGER, notAfter INTEGER not null, orderId text,content text not null)";
        db.execSQL(authSQL);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) 
    {
        BillingLog.warn("DatabaseHelper", "Upgrading database from version " 
                + oldVersion + " to " 
                + newVersion 
                + ", which will destroy all old data");
        // Dropping first is required because onCreate issues plain create table statements, which
        // fail if the tables already exist.
        db.execSQL("DROP TABLE IF EXISTS copyright");
        db.execSQL("DROP TABLE IF EXISTS auth");
        onCreate(db);
    }
}
