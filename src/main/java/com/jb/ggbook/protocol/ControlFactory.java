/*
 * Maps a numeric control type to the class that parses it. createFromStream handles the 3000x page
 * types read from a DataInputStream, and createFromBytes handles the 2000x response types parsed
 * from a JSON byte array. Each returns null for missing input and throws for an unrecognised type.
 * Any constructor failure is rethrown unchanged through sneakyThrow, so callers see the original
 * exception without a throws clause.
 */
package com.jb.ggbook.protocol;

import com.jb.ggbook.api.response.BookBagList;
import com.jb.ggbook.api.response.BookContent;
import com.jb.ggbook.api.response.BookList;
import com.jb.ggbook.api.response.BookSummary;
import com.jb.ggbook.api.response.DirList;
import com.jb.ggbook.api.response.FeeListResponse;
import com.jb.ggbook.api.response.MessageListResponse;
import com.jb.ggbook.api.response.NewestListResponse;
import com.jb.ggbook.api.response.OrderIdInfo;
import com.jb.ggbook.api.response.OrderUdataInfo;
import com.jb.ggbook.api.response.RecListResponse;
import com.jb.ggbook.api.response.RecordListResponse;
import com.jb.ggbook.api.response.TopicListResponse;
import com.jb.ggbook.api.response.TypeListResponse;
import com.jb.ggbook.api.response.UserInfoResponse;
import com.jb.ggbook.page.CommonPage;
import com.jb.ggbook.page.PopupPage;
import com.jb.ggbook.page.ToastPage;

import java.io.DataInputStream;

public class ControlFactory 
{
	public static Control createFromStream(int type, DataInputStream stream)
	{
		try 
		{
			// A null stream yields null rather than an exception, so callers have to check the
			// result.
			if (null == stream) return null;
		
			Control control = null;
			switch (type) 
			{
				case 30001:
					control = new ToastPage(stream);
					break;
					
				case 30002:
					control = new PopupPage(stream);
					break;

				case 30003:
					control = new CommonPage(stream);
					break;

				default:
					// Thrown inside the try so the catch below rethrows it like any parse failure.
					throw new Exception("!!!!!未知控件类型!!!!!");
			}
			return control;
		}
		catch (Exception e)
		{
			throw sneakyThrow(e);
		}
	}
	
	public static Control createFromBytes(int type, byte[] data)
	{
		try 
		{
			// Null and zero-length arrays both give null before any JSON parsing is attempted.
			if (null == data || data.length == 0) return null;
		
			Control control = null;
			// For example, 20017 builds a BookBagList whose getType also returns 20017, and 20002
			// builds a BookList returning 20002; numbers with no case, such as 20003, fall to
			// default.
			switch (type) 
			{
				case 20001:
					control = new TypeListResponse(data);
					break;
					
				case 20002:
					control = new BookList(data);
					break;

				case 20004:
					control = new DirList(data);
					break;
					
				case 20005:
					control = new TopicListResponse(data);
					break;
					
				case 20006:
					control = new BookSummary(data);
					break;
					
				case 20007:
					control = new BookContent(data);
					break;
					
				case 20008:
					control = new FeeListResponse(data);
					break;
					
				case 20009:
					control = new RecListResponse(data);
					break;
					
				case 20010:
					control = new UserInfoResponse(data);
					break;
					
				case 20011:
					control = new RecordListResponse(data);
					break;
				
				case 20012:
					control = new OrderIdInfo(data);
					break;
					
				case 20013:
					control = new OrderUdataInfo(data);
					break;
					
				case 20017:
					control = new BookBagList(data);
					break;
					
				case 20018:
					control = new MessageListResponse(data);
					break;
					
				case 20019:
					control = new NewestListResponse(data);
					break;
					
				default:
					throw new Exception("!!!!!未知控件类型!!!!!");
			}
			return control;
		}
		catch (Exception e)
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
