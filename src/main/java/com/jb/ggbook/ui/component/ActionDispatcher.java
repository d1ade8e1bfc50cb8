package com.jb.ggbook.ui.component;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.jb.ggbook.mini.GGBookMini;
import com.jb.ggbook.mini.tool.R;
import com.jb.ggbook.ui.PageManager;
import com.jb.ggbook.ui.ReaderSettings;
import com.jb.ggbook.ui.task.BasePage;
import com.jb.ggbook.ui.task.OnlineChapterPage;
import com.jb.ggbook.ui.task.ReaderPageController;
import com.jb.ggbook.ui.task.UrlHelper;
import com.jb.ggbook.ui.temp.BookReaderController;
import com.jb.net.NetRequest;

import java.util.LinkedList;
import java.util.List;

public class ActionDispatcher {

    public static boolean hasPermission(final String permission, final Context context){
        PackageManager pm = context.getPackageManager();
        return pm.PERMISSION_GRANTED ==
                pm.checkPermission(permission, context.getPackageName());
    }
    /**
     * Read only by the -1089 branch of handleLocalUrl. While it is null, that command is dropped
     * but still reported as handled.
     */
    private static ActionDispatcher instance;

    /**
     * Builds the -2050 local request with exitType=1 appended. handleLocalUrl builds the same
     * request itself with exitType=2 when force is 0.
     */
    private static NetRequest buildExitRequest() {
        NetRequest netRequest = UrlHelper.createLocalRequest(-2050);
        String exitUrl = netRequest.getUrl();
        exitUrl  = UrlHelper.putQueryParam(exitUrl, "exitType", 1);
        netRequest.setUrl(exitUrl);
        return netRequest;
    }

	/**
	 * Same as dispatchUrl with null params, so the generic tail calls setParams(null).
	 */
	public static boolean handleUrl(String url) {
		return dispatchUrl(url, null);
	}
    
	
	/**
	 * Returns false only when url is null or empty. Every other path either returns true early or
	 * reaches the generic open, which sets handled to true.
	 */
	public static boolean dispatchUrl(String url, List params) {
		boolean handled = false;
		NetRequest netRequest = null;
		if (null != url && 0 != url.length()) {
            
            // The funid is read once here and used by both the local and the remote branch.
            int fid = UrlHelper.getIntParam(url, "funid");
            
            //本地跳转
			if (url.startsWith("local://")) {
                
                // 请求交给程序本身处理，如果已经满足了请求，就不需要再往下走了
				if (handleLocalUrl(url)) {
					// handleLocalUrl consumed the command, so none of the page-dependent routing
					// below runs.
					return true;
				}
                
                BasePage currentController = PageManager.getInstance()
                                                        .getCurrentController();
                
              //fun id =-3001的时候是收键盘
                if (-3001 == fid) {
                    
                    // The keyboard is hidden only when the IME is active and a focused view with a
                    // window token exists. The back-press handling below runs either way, and the
                    // method returns true.
                    final InputMethodManager imm = (InputMethodManager) GGBookMini
                                                    .getInstance().getSystemService(
                                                                                    Context.INPUT_METHOD_SERVICE);
                    if (imm.isActive()) {
                        final InputMethodManager inputManager = (InputMethodManager) GGBookMini
                                        .getInstance().getSystemService(
                                Context.INPUT_METHOD_SERVICE);
                        
                        if (null != inputManager
                            && null != GGBookMini.getInstance().getCurrentFocus()
                            && null != GGBookMini.getInstance().getCurrentFocus().getWindowToken()) {
                            inputManager.hideSoftInputFromWindow(GGBookMini.getInstance()
                                                                           .getCurrentFocus()
                                                                           .getWindowToken(),
                                    InputMethodManager.HIDE_NOT_ALWAYS);
                        }
                        
                        
                    }
                    GGBookMini.getInstance().handleBackPressed(false);
                    return true;
                } else if (-2050 == fid) {
                    // Presetting netRequest makes the generic tail skip createRequest and open
                    // this exit request instead of the URL. params are still attached there.
                    netRequest = buildExitRequest();
                } else {
                    // Only a BookReaderController as the current page reopens the URL here with a
                    // page number. Any other page falls through to the generic open at the end.
                    boolean b = currentController instanceof BookReaderController;
                    if (b) {
                        BookReaderController readerController = (BookReaderController) currentController;
                        String ll = readerController.getBookName();
                        
                        // p stays 0 for a null or empty book name. Otherwise the book name is
                        // parsed as an integer, so a name of "12" gives p=12. p is passed to
                        // openPage and, for -1017, also added to the URL as "p".
                        int p = 0;
                        
                        if (null != ll && ll.length() != 0) {
                            p = Integer.parseInt(ll);
                        }
                        
                        // For -1017 the URL is enriched with the reader's state: p, from=funId and
                        // bpky=page count. Type 4 pages also add the chapter id and title. Other
                        // types instead publish their page list, file key and book type into
                        // ChapterListAdapter's static fields.
                        if (fid == -1017) {
                            url = UrlHelper.putQueryParam(url, "p", p);
                            
                            url = UrlHelper.putQueryParam(url, "from",
                                    readerController.getFunId());
                            
                            if (4 == currentController.getType()) {
                                url = UrlHelper.putQueryParam(url, "readbookid",
                                                              readerController.getChapterName());
                                url = UrlHelper.putQueryParam(url, "readbookname",
                                                              readerController.getChapterTitle());
                                url = UrlHelper.putQueryParam(url, "bpky",
                                                              readerController.getPageCount());
                            } else {
                                url = UrlHelper.putQueryParam(url, "bpky", readerController
                                        .getPageCount());
                                // Precondition: a BookReaderController whose type is not 4 must
                                // also be a ReaderPageController, or this cast throws
                                // ClassCastException. The next line likewise requires getPageList
                                // to return a LinkedList.
                                ReaderPageController rpc = (ReaderPageController) currentController;
                                
                                ChapterListAdapter.pendingChapters = (LinkedList) rpc.getPageList();
                                
                                ChapterListAdapter.chapterFlag = rpc.getFileKey();
                                
                                ChapterListAdapter.bookType = rpc.getBookType();
                            }
                        }
                        
                        // Every funid reaching this point on a reader page is opened with p as the
                        // extra argument. The params list is not attached on this path.
                        NetRequest todoNetRequest = new NetRequest(url);
                        PageManager.getInstance().openPage(todoNetRequest, Integer.valueOf(p));
                        
                        return true;
                    }
                }
			} else {
				
				// Every non-local URL gets the protocol version appended before routing. The 4022
				// branch then discards the URL anyway.
				url = UrlHelper.putQueryParam(url, "pver", ReaderSettings.protocolVersion);
				BasePage currentController = PageManager.getInstance()
						.getCurrentController();

				if (4022 == fid) {
					// 4022 ignores the incoming URL and params, building a fresh retryable request
					// from the funid alone.
					NetRequest otherBookRequest = UrlHelper.createHttpRequest(fid);
					otherBookRequest.setRetryable(true);
					PageManager.getInstance().open(otherBookRequest);
					return true;

				} else if (currentController instanceof OnlineChapterPage) {
					// On an OnlineChapterPage the URL is opened together with that page's book
					// name. The params list is not applied here either.
					String bookName = ((OnlineChapterPage) currentController)
							.getBookName();
					if (null == netRequest) {
						netRequest = UrlHelper.createRequest(url);
					}

					PageManager.getInstance().openPage(netRequest, bookName);

					return true;
				}
			}

			// Generic tail. It handles local URLs with no special route and remote URLs on pages
			// other than OnlineChapterPage. A preset exit request is kept as is.
			if (null == netRequest) {
				netRequest = UrlHelper.createRequest(url);
			}
			
			netRequest.setParams(params);
			PageManager.getInstance().open(netRequest);
			handled = true;
		}
		return handled;
	}
    
    // 处理本地跳转指令，已处理时返回 true
    private static boolean handleLocalUrl(String url) {
    	// fid stays 0 when "funid" does not appear anywhere in the URL. The check is a plain
    	// substring search. A funid value that is not an integer makes parseInt throw, and nothing
    	// in this class catches that.
    	int fid = 0;
    	if (url.indexOf("funid") != -1) {
    		fid = Integer.parseInt(UrlHelper.getQueryParam(url, "funid"));
    	}

    	// Opens the URL held in the outx parameter. A failure is logged and shown as a toast, and
    	// the command still counts as handled.
    	if (fid == -2080) {
    		try {
    			UrlHelper.openUrl(UrlHelper.getQueryParam(url, "outx"));
    		} catch (Exception e) {
    			e.printStackTrace();
    			Toast.makeText(
    					GGBookMini.getInstance(),
    					GGBookMini.getInstance().getResources().getString(
    							R.string.exception), Toast.LENGTH_LONG).show();
    		}
    		return true;
    	} else if (fid == -2050) {
    		try {
    			// force=0 opens the exit request with exitType=2 and force=1 finishes the
    			// activity. Any other value does nothing. A missing or non-numeric force is
    			// swallowed, and the result is true in every case.
    			int isforce = Integer.parseInt(UrlHelper.getQueryParam(url,
    					"force"));

    			if (isforce == 0) {
    				
    				NetRequest netRequest = UrlHelper
    						.createLocalRequest(-2050);
    				String exitUrl = netRequest.getUrl();
    				exitUrl = UrlHelper.putQueryParam(exitUrl, "exitType", 2);
    				netRequest.setUrl(exitUrl);
    				PageManager.getInstance().open(netRequest);
    			} else if (isforce == 1) {
    				GGBookMini.getInstance().finish();
    			}

    			return true;
    		} catch (Exception e) {
    		}
    		return true;

    	} else if (url.startsWith("local://sms")) {
    		// The sms and tel prefixes are tested only after the -2080 and -2050 funid checks. An
    		// SMS URL carrying one of those funids is therefore routed by its funid instead.
    		try {
    			UrlHelper.sendSms(UrlHelper.getQueryParam(url, "to"),
    					UrlHelper.getQueryParam(url, "content"), GGBookMini
    							.getInstance(), null);
    			return true;
    		} catch (Exception e) {
    			e.printStackTrace();
    			Toast.makeText(
    					GGBookMini.getInstance(),
    					GGBookMini.getInstance().getResources().getString(
    							R.string.exception), Toast.LENGTH_LONG).show();
    		}
    		return true;
    	} else if (url.startsWith("local://tel")) {
    		String call_to = UrlHelper.getQueryParam(url, "phone");
    		final String call_me_back = "没有打电话权限，请手动拨打："+call_to;
    		
    		if(!hasPermission("android.permission.CALL_PHONE", GGBookMini.getInstance())){
    	     	final NetRequest request = UrlHelper.createLocalRequest(-2090);
    	     	PageManager.getInstance().openPage(request,call_me_back);
    	     	return true;
    		}
    		
    		try {
    			String uri = "tel:" + call_to;
    			Uri call = Uri.parse(uri);
    			Intent it = new Intent(Intent.ACTION_CALL, call);
    			GGBookMini.getInstance().startActivity(it);
    			return true;
    		} catch (Exception e) {
    			e.printStackTrace();
    			
    			try {
    				// If ACTION_CALL fails, the user gets a toast and the dialer is opened with
    				// ACTION_DIAL instead. A second failure only shows another toast.
    				Toast.makeText(
    						GGBookMini.getInstance(),
    						GGBookMini.getInstance().getResources().getString(
    								R.string.exception), Toast.LENGTH_LONG).show();
    				
    				String uri = "tel:" + call_to;
    				Uri call = Uri.parse(uri);
    				Intent it = new Intent(Intent.ACTION_DIAL, call);
    				GGBookMini.getInstance().startActivity(it);
    			} catch (Exception e1) {
    				Toast.makeText(
    						GGBookMini.getInstance(),
    						GGBookMini.getInstance().getResources().getString(
    								R.string.exception), Toast.LENGTH_LONG).show();
    			}

    		}
    		return true;
    	} else if (fid == -2044) {
    		// The bind SMS is sent only when both userId and userToken are non-null and non-empty.
    		// The command is reported as handled either way.
    		if (null != ReaderSettings.userId
    				&& null != ReaderSettings.userToken
    				&& !"".equals(ReaderSettings.userId)
    				&& !"".equals(ReaderSettings.userToken)) {
    			UrlHelper.sendBindSms(GGBookMini
    					.getInstance());
    		}
    		return true;
    	}
		
    	else if (fid == 4022) {
    		// Same request as the remote 4022 route in dispatchUrl, but without setRetryable.
    		NetRequest netRequest = UrlHelper.createHttpRequest(fid);
    		PageManager.getInstance().open(netRequest);
    		return true;
    	}
    	else if(fid == -1089){
    		if(null != instance){
    			instance.onAction(-1089);
    		}
    		return true;
    	}

    	// Unrecognised local commands return false, so dispatchUrl goes on to its funid and
    	// page-based routing.
    	return false;
    }
    

    /**
     * Empty hook. Only the -1089 command calls it, and only on the static instance.
     */
    protected void onAction(int funId){}

}
