package app.auth2;

import app.xmlmsg.BaseRequest;
import app.xmlmsg.BaseResponse;

public interface LicenseSource {
	public	String	readCopyrightContent();

    boolean checkOrder(BaseRequest header, BaseResponse responseInfo);

    public String fetchOrderResult(BaseRequest header,  BaseResponse responseInfo);

    String findOrderId(BaseResponse orderInfo);

}
