/*
 * Parses a record list reply: href, title, a totalpage count and a recordlist array of plain
 * strings. The constructor decodes the bytes with the default charset and reads the records before
 * totalpage. The steps touch separate fields, so the order only affects which error surfaces
 * first. Missing or JSON-null keys leave fields at null or 0. A JSONException is replaced by one
 * with a fixed message; other throwables propagate unchanged.
 */
package com.jb.ggbook.api.response;

import java.util.ArrayList;
import java.util.List;

import com.jb.ggbook.protocol.Control;
import com.jb.ggbook.richtext.element.ImageElement;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 记录列表.
 */

public class RecordListResponse implements Control {
    private String href;
    
    private String title;
    
    private int totalPage;
    
    /**
     * Holds String values, not model objects; null when recordlist is absent.
     */
    private List records;

    public RecordListResponse(byte[] data) {
    	try {	    	
	        String content = new String(data);	
	        JSONObject jsonObject = null;	
	        try {	
	            jsonObject = new JSONObject(content);
	            parseHref(jsonObject);
	            parseTitle(jsonObject);
	            parseRecords(jsonObject);	            
	            parseTotalPage(jsonObject);	            
	        } catch (JSONException e) {          
	            throw new JSONException("!!!!!DCRecordList解释JSON数据异常!!!!!");  
	        }	        
    	} catch (Throwable t) {
	        throw rethrow(t);
	    } 
    }

	/**
	 * Returns 0 even when records is filled, so Control callers see no items; use getRecords
	 * instead.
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
        return 20011;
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
	
	public void setTitle(String title) {
		this.title = title;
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
		
    public void setTotalPage(int totalPage) {
		this.totalPage = totalPage;
	}
    
    public void parseTotalPage(JSONObject jsonObject) {
		try {									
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
    
    public void setRecords(List records) {
        this.records = records;
    }

    public List getRecords() {
        return records;
    }
    
    public void parseRecords(JSONObject jsonObject) {
		try {			
		    if (!jsonObject.isNull("recordlist")) {		    
		        JSONArray jsonArray = jsonObject.getJSONArray("recordlist");
		        List records = new ArrayList();
		        int size = jsonArray.length();               
		        for(int i=0;i<size;i++) {
		            // Each element is read as a string. A JSONException here stops the loop before
		            // records is assigned.
		            records.add(jsonArray.getString(i));
		        }   
		        // Assigned only after every element is read, so a partial list is never stored.
		        this.setRecords(records);
		    }		 
		} catch (Throwable t) {
			throw rethrow(t);
		}
	}

    /** Rethrows a checked exception without declaring it. */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // Erased cast: the original throwable leaves as it is, undeclared.
        throw (T) thrown;
    }
}
