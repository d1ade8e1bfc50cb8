/*
 * Builds requests to the SMS, user and change-password URLs from ReaderSettings, tagging each with
 * a user-data number, and turns finished requests into parser states. onNetSuccessNotify maps that
 * tag to a state and hands the response stream with this page to BookRequestManager. Parsed data
 * arrives in onParserDataSuccess and is posted to the activity's UI thread as a ParsedResultTask
 * that calls dispatchUpdate. Fun ids that ErrorCodes treats as major errors get flag 4 and a
 * pop-up text dialog instead of the view built for the fun id.
 */
package com.jb.ggbook.ui.task;

import com.jb.book.BookRequestManager;
import com.jb.ggbook.parser.ErrorCodes;
import com.jb.ggbook.protocol.Control;
import com.jb.ggbook.settings.SettingsStore;
import com.jb.ggbook.ui.ReaderHost;
import com.jb.ggbook.ui.ReaderSettings;
import com.jb.ggbook.ui.component.ComponentCallback;
import com.jb.ggbook.ui.component.ViewFactory;
import com.jb.net.NetRequest;
import com.jb.net.task.BaseNetTask;

import java.net.URLEncoder;

public class UserAccountRequest extends BasePage {
	public UserAccountRequest(ReaderHost context, NetRequest request) {
		super(context, request);
		
		// Flag 4 is set here for major-error fun ids, matching the pop-up dialog that onShowPage
		// chooses for them.
		if(ErrorCodes.isMajorError(funId)) {
			setFlags(4, 4);
		}
	}
	
	public NetRequest buildSmsUrl(String mbile, int smsfid) {

		StringBuffer buffer = new StringBuffer(ReaderSettings.smsUrl);

		// Uses '?' when the base URL has no query yet, else '&', so the parameters join an
		// existing query string.
		if (-1 == ReaderSettings.smsUrl.indexOf('?')) {
			buffer.append('?');
		} else {
			buffer.append('&');
		}

		buffer.append("FT_USER_MOBILE=" + encodeParam(mbile));
		buffer.append("&FT_USER_SMSFID=" + smsfid);

		buffer.append("&FT_USER_FRID=1161");
		
		NetRequest request = new NetRequest(buffer.toString());
		// User data 6 makes onNetSuccessNotify use state 11; the builders below use 7 (state 12)
		// and 4 (state 9).
		request.setUserData(6);
		return request;
	}
	
	public NetRequest buildUserUrl(String mbile, int smsfid, int frid, String userName, String passWord, String smsCode) {

		StringBuffer buffer = new StringBuffer(ReaderSettings.userUrl);

		if (-1 == ReaderSettings.userUrl.indexOf('?')) {
			buffer.append('?');
		} else {
			buffer.append('&');
		}

		buffer.append("FT_USER_MOBILE=" + encodeParam(mbile));
		buffer.append("&FT_USER_SMSFID=" + smsfid);
		buffer.append("&FT_USER_FRID=" + frid);
		buffer.append("&FT_USER_NAME=" + encodeParam(userName));
		// The password parameter is left out when null or empty, as happens for buildSmsLoginUrl's
		// empty password.
		if (null != passWord && !passWord.equals("")) {
			buffer.append("&FT_USER_PASS=" + encodeParam(passWord));
		}
		buffer.append("&FT_USER_CHECKCODE=" + encodeParam(smsCode));

		
		NetRequest request = new NetRequest(buffer.toString());
		request.setUserData(7);
		return request;
	}
	
	public NetRequest buildSmsLoginUrl(String mobile, String smsCode) {
		// Fixed SMS fid 19 and frid 1161 with an empty password, so only the password parameter is
		// omitted.
		return buildUserUrl(mobile, 19, 1161, "网友", "", smsCode);
	}
	
	public NetRequest buildChangePasswordUrl(String cookieId, String oldPassword, String newPassword) {

		StringBuffer buffer = new StringBuffer(ReaderSettings.changePasswordUrl);

		if (-1 == ReaderSettings.changePasswordUrl.indexOf('?')) {
			buffer.append('?');
		} else {
			buffer.append('&');
		}

		buffer.append("FT_USER_GGID=" + encodeParam(cookieId));
		buffer.append("&FT_USER_OLDPASS=");
		buffer.append(URLEncoder.encode(oldPassword));
		buffer.append("&FT_USER_NEWPASS=");
		buffer.append(URLEncoder.encode(newPassword));
		
		NetRequest request = new NetRequest(buffer.toString());
		request.setUserData(4);
		return request;
	}

	/**
	 * String.valueOf turns null into the text "null", so a null value is encoded rather than
	 * throwing.
	 */
	private static String encodeParam(String value) {
		return URLEncoder.encode(String.valueOf(value));
	}

	@Override
	public void onNetSuccessNotify(BaseNetTask task) {
		byte state = 5;
		// Reads back the tag set by the builders; for example buildUserUrl's 7 yields state 12,
		// and values not listed keep the default 5.
		int userData = (Integer)task.request.getUserData();
		if (userData == 1) {
			state = 5;
		} else if (userData == 2) {
			state = 6;
		} else if (userData == 3) {
			state = 8;
		} else if (userData == 4) {
			state = 9;
		} else if (userData == 5) {
			state = 7;
		} else if (userData == 4023) {
			// Tag 4023 also raises the stored cancel-auto-buy counter by one for each successful
			// response.
			state = 1;
			int count = SettingsStore.getInstance().getCancelAutoBuy();
			count++;
			SettingsStore.getInstance().setCancelAutoBuy(count);
		} else if (userData == 6) {
			state = 11;
		} else if (userData == 7) {
			state = 12;
		} else if (userData == 8) {
			state = 13;
		} else if (userData == 9) {
			state = 14;
		}
		BookRequestManager.getInstance().handleResponse(task.input, state, this);
	}

	@Override
	public byte getType() {
		return 3;
	}

	@Override
	protected void onShowPage() {
		ComponentCallback view = null;
		if (ErrorCodes.isMajorError(funId)) {
			view = ViewFactory.getInstance().createPopUpTextDialog(host2.getActivity(), this, getData());
		} else {
			view = ViewFactory.getInstance().createViewByType(
					host2.getActivity(), this, funId, null);
		}
		if (null != view) {
			pages.add(view);
			showPages();
		}
		setFlags(1, 1);
	}

	@Override
	public void onParserStart() {

	}

	@Override
	public void onParserFailure(byte errorCode) {
		
	}

	@Override
	public void onParserDataSuccess(Control info) {
		// The control's type becomes the text handed on, and posting the task makes dispatchUpdate
		// run on the UI thread.
		final String requestName = ""+info.getType();
		final Control data = info;
		host2.getActivity().runOnUiThread(new ParsedResultTask(this, requestName, data));
	}

	@Override
	public void onParserFinish() {

	}
}
