/*
 * Parses a paged topic list. href, title, total, totalpage and currentpage are read through
 * JsonUtils, then the topiclist array becomes Volume objects. The constructor catches any
 * Exception, not just JSONException, and replaces it with a JSONException carrying a fixed
 * message; Errors skip that catch and reach the outer rethrow unchanged. getCount and getItem
 * expose the parsed topics through Control.
 */
package com.jb.ggbook.api.response;

import java.util.ArrayList;
import java.util.List;

import com.jb.ggbook.protocol.Control;
import com.jb.ggbook.api.response.model.Volume;
import com.jb.ggbook.richtext.element.ImageElement;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 专题列表.
 */

public class TopicListResponse implements Control {
    private String href;
    
    private String title;
    
    private int total;

    private int totalPage;

    private int currentPage;
    
    /**
     * Volume entries from topiclist; null when the key is missing, which getCount treats as zero
     * items.
     */
    private List topics;

    public TopicListResponse(byte[] data) {
    	try {	
            String content = new String(data);
            
            JSONObject jsonObject = null;	            
            try {	
                jsonObject = new JSONObject(content);
                if (null != jsonObject) {
                	this.href = JsonUtils.readString("href", jsonObject);
                	this.title = JsonUtils.readString("title", jsonObject);
                	this.total = JsonUtils.readInt("total", jsonObject);
                	this.totalPage = JsonUtils.readInt("totalpage", jsonObject);
                	this.currentPage = JsonUtils.readInt("currentpage", jsonObject);
                	
                    parseTopics(jsonObject);
                }
    
            } catch(Exception e) {         
                // Because this catch covers every Exception, failures inside parseTopics or a
                // Volume constructor also arrive as this one message.
                throw new JSONException("!!!!!DCTopicList解释JSON数据异常!!!!!");  
            }
            
    	} catch (Throwable t) {
	        throw rethrow(t);
	    } 
    }

	@Override
    public int getCount() {
        return null!=topics?topics.size():0;
    }

    @Override
    public ImageElement getItem(int position) {
        // Needs a position below getCount(). The cast is valid because parseTopics stores only
        // Volume objects.
        return ((Volume)topics.get(position)).getExtra();
    }

    @Override
    public int getType() {
        return 20005;
    }   
	
    public void setTopics(List topics) {
        this.topics = topics;
    }

    public void parseTopics(JSONObject jsonObject) {
		try {					
		    if (!jsonObject.isNull("topiclist")) {		    
		        JSONArray jsonArray = jsonObject.getJSONArray("topiclist");
		        List topics = new ArrayList();        
		        for(int i=0,size=jsonArray.length();i<size;i++) {
		            JSONObject temp = jsonArray.getJSONObject(i);
		            topics.add(new Volume(temp));
		        }	        	                      	        
		        // Stored only once all entries convert; an exception midway leaves topics unset.
		        this.setTopics(topics);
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
