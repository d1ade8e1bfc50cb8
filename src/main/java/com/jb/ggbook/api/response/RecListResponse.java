/*
 * Parses a recommendation list: href, title, an integer style and a reclist array of ChapterInfo
 * objects. The byte constructor decodes the data with the default charset and runs the parse steps
 * in that order. Each step writes its field only when the key is present and not JSON null. The
 * entries are exposed through Control: getCount gives the list size and getItem gives one entry's
 * extra image element. The no-argument constructor leaves everything unset, so getCount returns 0.
 */
package com.jb.ggbook.api.response;

import java.util.ArrayList;
import java.util.List;

import com.jb.ggbook.protocol.Control;
import com.jb.ggbook.api.response.model.ChapterInfo;
import com.jb.ggbook.richtext.element.ImageElement;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 推荐列表.
 */

public class RecListResponse implements Control {
    private String href;
    
    private String title;    
    
    /**
     * Defaults to 0 when the reply has no style key.
     */
    private int style;
    
    private List recs;

    public RecListResponse(){}
    
    public RecListResponse(byte[] data) {
    	try {	    	
	        String content = new String(data);	
	        JSONObject jsonObject = null;	
	        try {	
	            jsonObject = new JSONObject(content);
	            parseHref(jsonObject);
	            parseTitle(jsonObject);
	            parseStyle(jsonObject)	;        
	            parseRecs(jsonObject);
	           
	        } catch (JSONException e) {          
	            throw new JSONException("!!!!!DCRecList解释JSON数据异常!!!!!");  
	        }	        
    	} catch (Throwable t) {
	        throw rethrow(t);
	    } 
    }
    
    /**
     * 解析style字段.
     * @param jsonObject
     */
	private void parseStyle(JSONObject jsonObject) {
		try {
            if (!jsonObject.isNull("style")) {
            	style = jsonObject.getInt("style");
            }			
		} catch (Throwable t) {
			throw rethrow(t);
		}		
	}

	@Override
    public int getCount() {
        // A missing reclist leaves recs null, so this guard reports 0 instead of throwing.
        return null!=recs?recs.size():0;
    }

    @Override
    public ImageElement getItem(int position) {
        // position must be in 0..getCount()-1. The cast holds because parseRecs adds only
        // ChapterInfo objects.
        return ((ChapterInfo)recs.get(position)).getExtra();
    }

    @Override
    public int getType() {
        return 20009;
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
	
	public void setTitle(String title) {
		this.title = title;
	}

	public String getTitle() {
	 	return title;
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
	
	public int getStyle(){
		return style ;
	}
	
    public void setRecs(List recs) {
        this.recs = recs;
    }

    public List getRecs() {
        return recs;
    }
    
    public void parseRecs(JSONObject jsonObject) {
		try {			
		    if (!jsonObject.isNull("reclist")) {		    
		        JSONArray jsonArray = jsonObject.getJSONArray("reclist");
		        List rds = new ArrayList();
		        ChapterInfo rd = null;
		        int size = jsonArray.length();       
		        // rd is reused as a variable, but each iteration adds a fresh ChapterInfo, so the
		        // entries are distinct objects.
		        for(int i=0;i<size;i++) {
		            JSONObject temp = jsonArray.getJSONObject(i);
		            rd = new ChapterInfo(temp);
		            rds.add(rd);
		        }   
		        
	        	                      	        
		        this.setRecs(rds);
		    }		 
		} catch (Throwable t) {
			throw rethrow(t);
		}
	}

    /** Rethrows a checked exception without declaring it. */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast is erased, so no check runs and the throwable escapes unchanged.
        throw (T) thrown;
    }
}
