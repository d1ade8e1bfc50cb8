/*
 * Extracts the single udata string from a JSON reply. The byte constructor decodes the data with
 * the default charset and calls parseUdata. A missing or JSON-null key leaves udata null, as does
 * the no-argument constructor. A JSONException is replaced by one with a fixed message; other
 * throwables propagate unchanged.
 */
package com.jb.ggbook.api.response;

import com.jb.ggbook.protocol.Control;
import com.jb.ggbook.richtext.element.ImageElement;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订单ID信息.
 */

public class OrderUdataInfo implements Control {
    private String udata;
    
    public OrderUdataInfo(){}
    
    public OrderUdataInfo(byte[] data) {
    	try {	    	
	        String content = new String(data);	
	        JSONObject jsonObject = null;	
	        try {	
	            jsonObject = new JSONObject(content);
	            parseUdata(jsonObject);        
	           
	        } catch (JSONException e) {          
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
        return 20013;
    }
    
    public void setUdata(String value) {
        this.udata = value;
    }

        
	public void parseUdata(JSONObject jsonObject) {
		try {	
		    // isNull is true both for an absent key and for an explicit JSON null, so either case
		    // keeps udata unset.
		    if (!jsonObject.isNull("udata")) {		    
		    	this.setUdata(jsonObject.getString("udata"));
		    }		 
		} catch (Throwable t) {
			throw rethrow(t);
		}
	}

    /** Rethrows a checked exception without declaring it. */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The unchecked cast lets checked exceptions leave without being declared.
        throw (T) thrown;
    }
}
