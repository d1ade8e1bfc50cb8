/*
 * Adds the shared query parameters and HTTP headers to outgoing network requests, queues them for
 * sending, and passes response streams on to the parser dispatcher. One lazily created instance
 * serves all callers and keeps no state of its own. The session, account and product values are
 * read from ReaderSettings each time a request is decorated, so they must already be set for them
 * to appear on that request.
 */
package com.jb.book;

import com.jb.ggbook.parser.ParserDispatcher;
import com.jb.ggbook.parser.ParserListener;
import com.jb.ggbook.ui.ReaderSettings;
import com.jb.ggbook.ui.task.UrlHelper;
import com.jb.net.NetRequest;
import com.jb.net.NetTaskManager;

import java.io.DataInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BookRequestManager {
	private static final String CHANNEL = "sdkmsn";
	private static BookRequestManager instance = null;
	
	public static BookRequestManager getInstance() {
		if(null == instance) {
			instance = new BookRequestManager();
		}
		return instance;
	}
	
	/**
	 * Builds a new map on each call, so no two requests share one header map.
	 */
	private Map createHeaders() {
		Map headers = new HashMap();

		headers.put("Accept","application/octet-stream, application/vnd.wap.xhtml+xml, application/xml, text/vnd.wap.wml, text/html, application/xhtml+xml, image/jpeg;q=0.5, image/png;q=0.5, image/gif;q=0.5, image/*;q=0.6, video/*, audio/*, */*;q=0.6");
		headers.put("Accept-Encoding","gbk, utf-8, utf-16, iso-8859-1;q=0.6, identity;q=0.1");
		headers.put("Content-Type","application/x-www-form-urlencoded; charset=UTF-8");
		
		return headers;
	}

	private BookRequestManager() {
		
	}
	
	/**
	 * 在请求中添加参数，并放入任务队列中执行
	 */
	public void decorateRequest(NetRequest request) {
		
		// A request with no params list gets a new list attached first, so every later addition
		// has a list to write into.
		List params = request.getParams();
		if(null == params) {
			params = new ArrayList();
			request.setParams(params);
		}
		
		// Each optional value is added only when it is non-null and non-empty, and goes in under
		// its short key through addOrReplaceParam.
		if(ReaderSettings.sessionId != null && ReaderSettings.sessionId.length() != 0) {
			UrlHelper.addOrReplaceParam(params, "sid", ReaderSettings.sessionId);
		}
 			  
		if(ReaderSettings.ggId != null && ReaderSettings.ggId.length() != 0) {
			UrlHelper.addOrReplaceParam(params, "gg", ReaderSettings.ggId);
		}
  

		if(ReaderSettings.account != null && ReaderSettings.account.length() != 0) {
			UrlHelper.addOrReplaceParam(params, "acnt", ReaderSettings.account);
		}
		 
		if(ReaderSettings.vps != null && ReaderSettings.vps.length() != 0) {
			UrlHelper.addOrReplaceParam(params, "vps", ReaderSettings.vps);
		}

		if(CHANNEL != null && CHANNEL.length() != 0) {
			UrlHelper.addOrReplaceParam(params, "channel", CHANNEL);
		}  
		
		if(ReaderSettings.productType != null && ReaderSettings.productType.length() != 0) {
			UrlHelper.addOrReplaceParam(params, "prdtype", ReaderSettings.productType);
		}  

		//固定参数csid=3
		UrlHelper.addOrReplaceParam(params, "csid", Integer.valueOf(3));
 		// Headers are set after all params are in place.
 		request.setHeaders(createHeaders());
		
 
		// Enqueuing is the last step, so the task queue only receives the request once its params
		// and headers are complete.
		NetTaskManager.getInstance().enqueue(request);
	}
	
	/**
	 * Passes the stream, message byte and listener through unchanged; parsing and the callback are
	 * left to the dispatcher.
	 */
	public void handleResponse(DataInputStream resp, byte newMsg, ParserListener who) {
		ParserDispatcher.getInstance().dispatch(resp, newMsg, who);
	}
}
