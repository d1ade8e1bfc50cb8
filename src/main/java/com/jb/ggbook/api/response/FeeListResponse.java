/*
 * Turns a JSON reply into a list of payment options plus href, name and title strings. The
 * constructor decodes the bytes with the platform default charset, builds one JSONObject and calls
 * the four parse methods in turn. Each parse method sets its field only when the key is present
 * and not JSON null, so absent keys leave null. A JSONException from any step is replaced by one
 * with a fixed message, while other failures pass through unchanged via rethrow.
 */
package com.jb.ggbook.api.response;

import java.util.ArrayList;
import java.util.List;

import com.jb.ggbook.protocol.Control;
import com.jb.ggbook.api.response.model.PayOption;
import com.jb.ggbook.richtext.element.ImageElement;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支付方式列表相应.
 */

public class FeeListResponse implements Control {    
    private String href;
    
    private String name;
    
    private String title;
    
    /**
     * Holds PayOption objects built from the feelist array. It stays null when that key is missing
     * and becomes an empty list when the array is empty.
     */
    private List feeList;

    public FeeListResponse(byte[] data) {
    	try {	    	
	        String content = new String(data);	
	        JSONObject jsonObject = null;	
	        try {	
	            jsonObject = new JSONObject(content);
	            parseHref(jsonObject);
	            parseName(jsonObject);
	            parseTitle(jsonObject);
	            parseFeeList(jsonObject);        
	           
	        } catch (JSONException e) {          
	            // The original exception is dropped here, so callers see only this fixed message
	            // and not which key failed.
	            throw new JSONException("!!!!!DCFeeList解释JSON数据异常!!!!!");  
	        }	        
    	} catch (Throwable t) {
	        throw rethrow(t);
	    } 
    }

	/**
	 * Reports no items through Control; the options are read with getFeeList instead.
	 */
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
        return 20008;
    }
       
    public void setHref(String href) {
		this.href = href;
	}

	public String getHref() {
    	return href;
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
	
	public void setName(String name) {
		this.name = name;
	}
	
	public void setTitle(String title) {
		this.title = title;
	}

	public void parseName(JSONObject jsonObject) {		
		try {	
	        if (!jsonObject.isNull("name")) {	    
	            this.setName(jsonObject.getString("name"));
	        }
		} catch (Throwable t) {
			throw rethrow(t);
	    }
	}
	
	public void parseTitle(JSONObject jsonObject) {		
		try {	
	        if (!jsonObject.isNull("title")) {	    
	            this.setTitle(jsonObject.getString("title"));
	        }
		} catch (Throwable t) {
			throw rethrow(t);
	    }
	}

    public void setFeeList(List feeList) {
        this.feeList = feeList;
    }

    public List getFeeList() {
        return feeList;
    }
    
    public void parseFeeList(JSONObject jsonObject) {
		try {	
		    if (!jsonObject.isNull("feelist")) {		    
		        JSONArray jsonArray = jsonObject.getJSONArray("feelist");
		        List volumes = new ArrayList();        
		        // The list is assigned only after every element converts, so a bad entry leaves
		        // feeList unchanged and the exception propagates.
		        for(int i=0,size=jsonArray.length();i<size;i++) {
		            JSONObject temp = jsonArray.getJSONObject(i);
		            volumes.add(new PayOption(temp));
		        }	        	                      	        
		        this.setFeeList(volumes);
		    }		 
		} catch (Throwable t) {
			throw rethrow(t);
		}
	}

    /** Rethrows a checked exception without declaring it. */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is erased and never checked, so the original throwable escapes as it is;
        // the RuntimeException return type only lets callers write throw rethrow(t).
        throw (T) thrown;
    }
}
