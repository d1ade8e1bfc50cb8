/*
 * Parses a reply holding a funid integer and a menulist array of BookMenuRef objects. The
 * constructor decodes the bytes with the default charset, then calls parseFunId before parseMenus.
 * Each step leaves its field at the default (0 or null) when the key is missing or JSON null. JSON
 * errors become a JSONException with a fixed message; anything else escapes unchanged through
 * rethrow.
 */
package com.jb.ggbook.api.response;

import java.util.ArrayList;
import java.util.List;

import com.jb.ggbook.protocol.Control;
import com.jb.ggbook.api.response.model.BookMenuRef;
import com.jb.ggbook.richtext.element.ImageElement;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 最新信息响应.
 */

public class NewestListResponse implements Control {
    private int funId;
    
    /**
     * BookMenuRef entries in menulist order; null until parseMenus finds the key.
     */
    private List menus;

    public NewestListResponse(byte[] data) {
    	try {	    	
	        String content = new String(data);	
	        JSONObject jsonObject = null;	
	        try {	
	            jsonObject = new JSONObject(content);
	            parseFunId(jsonObject);
	            parseMenus(jsonObject);           
	           
	        } catch (JSONException e) {          
	            throw new JSONException("!!!!!DCNewestList解释JSON数据异常!!!!!");  
	        }	        
    	} catch (Throwable t) {
	        throw rethrow(t);
	    } 
    }

	/**
	 * Returns 0, so Control-based callers see no items; the menus come from getMenus.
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
        return 20019;
    }
    
    public void setFunId(int value) {
        this.funId = value;
    }
    
	public void parseFunId(JSONObject jsonObject) {
		try {					
			if (!jsonObject.isNull("funid")) { 							
            	this.setFunId(jsonObject.getInt("funid"));
        	}
		} catch (Throwable t) {
			throw rethrow(t);
		}
	}
	
    public void setMenus(List menus) {
        this.menus = menus;
    }

    public List getMenus() {
        return menus;
    }
    
    public void parseMenus(JSONObject jsonObject) {
		try {				
		    if (!jsonObject.isNull("menulist")) {		    
		        JSONArray jsonArray = jsonObject.getJSONArray("menulist");
		        List menus = new ArrayList();        
		        // An empty array yields an empty list, not null, so callers can tell an empty
		        // menulist from a missing one.
		        for(int i=0,size=jsonArray.length();i<size;i++) {
		            JSONObject temp = jsonArray.getJSONObject(i);
		            menus.add(new BookMenuRef(temp));
		        }	        	                      	        
		        this.setMenus(menus);
		    }		 
		} catch (Throwable t) {
			throw rethrow(t);
		}
	}

    /** Rethrows a checked exception without declaring it. */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // Rethrows the very same object, with no wrapping.
        throw (T) thrown;
    }
}
