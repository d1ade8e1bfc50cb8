/*
 * Parses an order reply carrying href, orderid, orderid2 and msg strings. The byte constructor
 * decodes the data with the default charset and runs the four parse methods in order. Each method
 * copies its value only when the key is present and not JSON null. The no-argument constructor
 * skips parsing, leaving both order ids empty and href and msg null. A JSONException from parsing
 * is replaced by one with a fixed message; other throwables pass through via rethrow.
 */
package com.jb.ggbook.api.response;

import com.jb.ggbook.protocol.Control;
import com.jb.ggbook.richtext.element.ImageElement;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订单ID信息.
 */

public class OrderIdInfo implements Control {
    /**
     * Starts as an empty string rather than null, so getOrderId returns "" when the reply lacks
     * orderid, unless setOrderId is given null.
     */
    private String orderId = "";   
    
    private String orderId2 = "";
    
    private String href;
    
    /**
     * Unlike the order ids, href and msg default to null when the reply omits them.
     */
    private String msg;
    
    public OrderIdInfo(){}
    
    public OrderIdInfo(byte[] data) {
    	try {	    	
	        String content = new String(data);	
	        JSONObject jsonObject = null;	
	        try {	
	            jsonObject = new JSONObject(content);
	            parseHref(jsonObject);
	            parseOrderId(jsonObject);     
	            parseOrderId2(jsonObject);     	
	            parseMsg(jsonObject);
	           
	        } catch (JSONException e) {          
	            // The caught exception's detail is lost; only this message reaches the caller.
	            throw new JSONException("!!!!!OrderIdInfo解释JSON数据异常!!!!!");  
	        }	        
    	} catch (Throwable t) {
	        throw rethrow(t);
	    } 
    }

	@Override
    public int getCount() {
        return 0;
    }

    @Override
    public ImageElement getItem(int position) {
        return null;
    }

    @Override
    public int getType() {
        return 20012;
    }
    
    public void setOrderId(String orderid) {
		this.orderId = orderid;
	}

	public String getOrderId() {
	 	return orderId;
	}
	
	public void setOrderId2(String orderid2) {
		this.orderId2 = orderid2;
	}

	public String getOrderId2() {
	 	return orderId2;
	}
	
	public void setHref(String href) {
		this.href = href;
	}
	
	public void setMsg(String msg) {
		this.msg = msg;
	}

	public String getMsg() {
	 	return msg;
	}
	
	public void parseHref(JSONObject jsonObject) {		
		try {	
	        if (!jsonObject.isNull("href")) {	    
	            this.setHref(jsonObject.getString("href"));
	        }
		} catch (Throwable t) {
			throw rethrow(t);
	    }
	}
	
	public void parseOrderId(JSONObject jsonObject) {		
		try {	
	        if (!jsonObject.isNull("orderid")) {	    
	            this.setOrderId(jsonObject.getString("orderid"));
	        }
		} catch (Throwable t) {
			throw rethrow(t);
	    }
	}
	
	public void parseOrderId2(JSONObject jsonObject) {		
		try {	
	        // orderid2 is read independently of orderid, so either one can be present without the
	        // other.
	        if (!jsonObject.isNull("orderid2")) {	    	        	    
	            this.setOrderId2(jsonObject.getString("orderid2"));
	        }	        
		} catch (Throwable t) {
			throw rethrow(t);
	    }
	}
	
	public void parseMsg(JSONObject jsonObject) {		
		try {	
	        if (!jsonObject.isNull("msg")) {	    	        	    
	            this.setMsg(jsonObject.getString("msg"));
	        }	        
		} catch (Throwable t) {
			throw rethrow(t);
	    }
	}

    /** Rethrows a checked exception without declaring it. */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
