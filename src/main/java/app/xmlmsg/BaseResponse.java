/*
 * Base response holding the return code and order id that subclass parsers fill; the default
 * parse2 reads nothing and returns false.
 */
package app.xmlmsg;

public class BaseResponse {

    private String returnCode = null;

    private String orderId = null;

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getReturnCode() {
        return returnCode;
    }

    public boolean parse2(String xmlResponse) {
        return false;
    }

    public void setReturnCode(String returnCode) {
        this.returnCode = returnCode;
    }

}
