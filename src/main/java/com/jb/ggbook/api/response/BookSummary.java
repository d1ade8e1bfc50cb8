/*
 * Parses a summary JSON response that carries only an href, decoding the bytes with the platform
 * default charset; a missing or null "href" leaves the field null. It reports type 20006, the case
 * ControlFactory maps to this class, and exposes no items through Control.
 */
package com.jb.ggbook.api.response;

import org.json.JSONException;
import org.json.JSONObject;

import com.jb.ggbook.richtext.element.ImageElement;
import com.jb.ggbook.protocol.Control;

public class BookSummary implements Control
{
	private String href;

	public BookSummary()
	{
	}
	
	public BookSummary(byte[] jsonbytes) 
	{
		try 
		{
			String jsonStr = new String(jsonbytes);
			JSONObject jsonObj = null;
			try {
				jsonObj = new JSONObject(jsonStr);
				parseHref(jsonObj);
			} catch (JSONException e) {
				// Any JSON error becomes this fixed-message exception, which the outer catch
				// rethrows undeclared.
				throw new JSONException("!!!!!DCBookSummary解释JSON数据异常!!!!!");
			}
		} catch (JSONException e) {
			throw sneakyThrow(e);
		}
	}

	public int getType()
	{
		return 20006;
	}
	
	public int getCount()
	{
		return 0;
	}
	
	public ImageElement getItem(int id)
	{
		return null;
	}
	
	public void setHref(String href)
	{
		this.href = href;
	}
	
	public void parseHref(JSONObject jsonObj)
	{
		try 
		{
			if (!jsonObj.isNull("href")) 
			{
				setHref(jsonObj.getString("href"));
			}
		} 
		catch (JSONException e) 
		{
			throw sneakyThrow(e);
		}
	}

	// 不声明地重新抛出受检异常
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
	{
		throw (T) thrown;
	}
}
