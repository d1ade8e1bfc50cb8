package com.jb.ggbook.ui.task;

/**
 * Pay pages: builds the url that orders one pay item for a phone number.
 */
public interface PageUpdateListener {

	static String buildPayUrl(String payUrl, String phone, String itemId) {
		return UrlHelper.putQueryParam(UrlHelper.putQueryParam(payUrl, "phone", phone), "itemid", itemId);
	}
}
