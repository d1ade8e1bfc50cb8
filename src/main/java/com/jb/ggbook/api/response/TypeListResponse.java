/*
 * Parses a paged category list: href, total, totalpage, currentpage and a typelist array of
 * BookCategory objects. The byte constructor decodes the data with the default charset and calls
 * the five parse methods in order. Each method writes its field only when the key exists and is
 * not JSON null, so absent ints stay 0 and absent strings or lists stay null. The parsed
 * categories are exposed through Control via getCount and getItem. A JSONException is replaced by
 * one with a fixed message; other throwables pass through rethrow unchanged.
 */
package com.jb.ggbook.api.response;

import java.util.ArrayList;
import java.util.List;

import com.jb.ggbook.protocol.Control;
import com.jb.ggbook.api.response.model.BookCategory;
import com.jb.ggbook.richtext.element.ImageElement;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 分类列表.
 */

public class TypeListResponse implements Control {
    private String href;
    
    private int total;
    
    private int totalPage;
    
    private int currentPage;
    
    private List types;

    /**
     * Builds an empty response with no types, for which getCount returns 0.
     */
    public TypeListResponse(){}
    
    public TypeListResponse(byte[] data) {
    	try {	    	
	        String content = new String(data);	
	        JSONObject jsonObject = null;	
	        try {	
	            jsonObject = new JSONObject(content);
	            parseHref(jsonObject);
	            parseTotal(jsonObject);
	            parseTotalPage(jsonObject);	
	            parseCurrentPage(jsonObject);
	            parseTypes(jsonObject);        
	        } catch (JSONException e) {          
	            // The original exception is discarded, so this message is all that says parsing
	            // failed.
	            throw new JSONException("!!!!!DCTypeList解释JSON数据异常!!!!!");  
	        }	        
    	} catch (Throwable t) {
	        throw rethrow(t);
	    } 
    }

	@Override
    public int getCount() {
        // Guards against the null left when typelist is missing. An empty typelist gives an empty
        // list and also returns 0.
        return null!=types?types.size():0;
    }

    @Override
    public ImageElement getItem(int position) {
        // Valid only for 0 <= position < getCount(). The cast holds because parseTypes adds only
        // BookCategory objects.
        return ((BookCategory)types.get(position)).getExtra();
    }

    @Override
    public int getType() {
        return 20001;
    }
       
    public void setHref(String href) {
		this.href = href;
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
	
	public void setTotal(int total) {
		this.total = total;
	}

	public void parseTotal(JSONObject jsonObject) {		
		try {	
	        if (!jsonObject.isNull("total")) {	    
	            this.setTotal(jsonObject.getInt("total"));
	        }
		} catch (Throwable t) {
			throw rethrow(t);
	    }
	}

    public void setTotalPage(int totalPage) {
		this.totalPage = totalPage;
	}
    
    public void parseTotalPage(JSONObject jsonObject) {
		try {									
			// getInt also accepts a numeric string, e.g. "3" gives 3; a non-numeric value throws a
			// JSONException.
			if (!jsonObject.isNull("totalpage")) { 
				this.setTotalPage(jsonObject.getInt("totalpage"));
        	}
		} catch (Throwable t) {
			throw rethrow(t);
		}
	}

	public int getTotalPage() {
	 	return totalPage;
	}
	
    public void setCurrentPage(int currentPage) {
		this.currentPage = currentPage;
	}
    
    public void parseCurrentPage(JSONObject jsonObject) {
		try {									
			if (!jsonObject.isNull("currentpage")) { 
				this.setCurrentPage(jsonObject.getInt("currentpage"));
        	}
		} catch (Throwable t) {
			throw rethrow(t);
		}
	}

	public int getCurrentPage() {
	 	return currentPage;
	}
	
    public void setTypes(List types) {
        this.types = types;
    }

    public List getTypes() {
        return types;
    }
    
    public void parseTypes(JSONObject jsonObject) {
		try {				
		    if (!jsonObject.isNull("typelist")) {		    
		        JSONArray jsonArray = jsonObject.getJSONArray("typelist");
		        List types = new ArrayList();        
		        for(int i=0,size=jsonArray.length();i<size;i++) {
		            JSONObject temp = jsonArray.getJSONObject(i);
		            types.add(new BookCategory(temp));
		        }	        	                      	        
		        this.setTypes(types);
		    }		 
		} catch (Throwable t) {
			throw rethrow(t);
		}
	}

    /** Rethrows a checked exception without declaring it. */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so the caught throwable is rethrown as the same
        // object.
        throw (T) thrown;
    }
}
