package app.auth;

/**
 * One MM_User_Authorization document as AuthParser reads it and AuthValidator checks it. The
 * times are epoch milliseconds.
 */
public class AuthDocument {
    public String imei;
    public String imsi;
    public String mobilePhone;
    public String appUid;
    public String contentId;
    public String payCode;
    public String orderTime;
    public long notBeforeTime;
    public long notAfterTime;
    public String digestAlg;
    public String digest;
    public String timestamp;
    public String signatureValue;
}
