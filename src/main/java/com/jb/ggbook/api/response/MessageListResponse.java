/*
 * Parses a paged message list. The constructor decodes the bytes as default-charset JSON, then
 * reads funid, total, totalpage, currentpage and the datalist array in that order. Each parse step
 * writes its field only when the key exists and isn't JSON null, so missing ints stay 0 and a
 * missing list stays null. The steps touch separate fields, so their order only decides which
 * failure surfaces first. A JSONException from any step is replaced with one carrying a fixed
 * message; other throwables propagate unchanged through rethrow.
 */
package com.jb.ggbook.api.response;

import java.util.ArrayList;
import java.util.List;

import com.jb.ggbook.protocol.Control;
import com.jb.ggbook.api.response.model.Message2;
import com.jb.ggbook.richtext.element.ImageElement;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消息列表.
 */

public class MessageListResponse implements Control {
    private int funId;
    
    private int total;
    
    private int totalPage;
    
    private int currentPage;
    
    /**
     * Message2 entries from datalist, in array order; null if the key is absent.
     */
    private List messages;

    public MessageListResponse(byte[] data) {
    	try {	    	
	        String content = new String(data);	
	        JSONObject jsonObject = null;	
	        try {	
	            jsonObject = new JSONObject(content);
	            parseFunId(jsonObject);   
	            parseTotal(jsonObject);
	            parseTotalPage(jsonObject);	      
	            parseCurrentPage(jsonObject);  
	            parseMessages(jsonObject);        
	           
	        } catch (JSONException e) {          
	            // Replaces every JSONException, including ones rethrown by the parse methods, with
	            // this message and no cause.
	            throw new JSONException("!!!!!DCMessageList解释JSON数据异常!!!!!");  
	        }	        
    	} catch (Throwable t) {
	        throw rethrow(t);
	    } 
    }

	/**
	 * No items are exposed through Control; pages of messages come from getMessages.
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
        return 20018;
    }
    
    
    
    public void setFunId(int funId) {
		this.funId = funId;
	}
    
    public void parseFunId(JSONObject jsonObject) {
		try {									
			// getInt accepts numbers and numeric strings. Any other value throws a JSONException,
			// which the constructor rewraps.
			if (!jsonObject.isNull("funid")) { 
				this.setFunId(jsonObject.getInt("funid"));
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
	
    public void setMessages(List messages) {
        this.messages = messages;
    }

    public List getMessages() {
        return messages;
    }
    
    public void parseMessages(JSONObject jsonObject) {
		try {					
		    if (!jsonObject.isNull("datalist")) {		    
		        JSONArray jsonArray = jsonObject.getJSONArray("datalist");
		        List messages = new ArrayList();        
		        // size is read once. getJSONObject throws if an element isn't an object, which
		        // aborts the whole response.
		        for(int i=0,size=jsonArray.length();i<size;i++) {
		            JSONObject temp = jsonArray.getJSONObject(i);
		            messages.add(new Message2(temp));
		        }	        	                      	        
		        this.setMessages(messages);
		    }		 
		} catch (Throwable t) {
			throw rethrow(t);
		}
	}

    /** Rethrows a checked exception without declaring it. */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // Erasure makes this cast unchecked at runtime, so checked and unchecked throwables alike
        // leave without being wrapped.
        throw (T) thrown;
    }
}
