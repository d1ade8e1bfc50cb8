/*
 * Mutable per-payment state: product and app identifiers, retry count, QR bitmap, a BillingResult,
 * flags, and text fields such as signature and payload. Instances are passed into
 * BillingHelper.handleBilling, and other code reads and updates the fields through the accessors.
 */
package app.billing2;

import android.graphics.Bitmap;

public class PayState {
    private String productId;
    private String productName;
    private String channel;
    private String appId;
    private boolean cancelled=false;
    /**
     * Starts at 1, not 0, so a fresh state already counts one attempt.
     */
    private int retryCount=1;
    /**
     * Public and written directly, with no accessor, unlike the other flags.
     */
    public boolean enabled=false;
    private Bitmap qrCode;
    private BillingResult result;
    /**
     * Boxed Boolean, so setPayable(null) is accepted. Code that unboxes getPayable() would then
     * throw NullPointerException.
     */
    private Boolean payable=true;
    private boolean checked=true;
    private Boolean verified=false;
    private Boolean debug=false;
    /**
     * The text fields start as empty strings rather than null, so reading them before any setter
     * returns "".
     */
    private String title="";
    private String description="";
    private String remark="";
    private String payload="";
    private String signature="";
    /**
     * A primitive with no initializer, so auto-pay is false until setAutoPay(true) is called.
     */
    private boolean autoPay;

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public boolean getCancelled(){
        return cancelled;
    }
    public int getRetryCount(){
        return retryCount;
    }
    public Bitmap getQrCode(){
        return qrCode;
    }
    public BillingResult getResult(){
        return result;
    }
    public Boolean getPayable(){
        return payable;
    }
    public void setPayable(Boolean payable) {
        this.payable = payable;
    }
    public void setChecked(boolean b){
        checked=b;
    }
    public void setSignature(String signature){
        this.signature=signature;
    }
    public String getSignature(){
        return signature;
    }
    public void setPayload(String payload){
        this.payload=payload;
    }
    public String getPayload(){
        return payload;
    }
    public void setResult(BillingResult bl){
        result=bl;
    }
    public void setRetryCount(int retryCount){
        this.retryCount=retryCount;
    }
    public void setQrCode(Bitmap bt){
        qrCode=bt;
    }
    public void setDebug(Boolean b){
        this.debug=b;
    }
    public void setAutoPay(boolean autoPay) {
        this.autoPay = autoPay;
    }
    public boolean getAutoPay(){
        return autoPay;
    }
}
