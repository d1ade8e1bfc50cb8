package com.jb.alipay;

import android.app.Activity;

import com.jb.epay.CartoonBasePay;
import com.jb.ggbook.ui.task.BasePage;

/**
 * The Alipay recharge page (-1090): the pay items of the PageInfo it is given, laid out as the
 * phone-bill pay page lays them out.
 */
public class AlipayView extends CartoonBasePay {

	public AlipayView(Activity activity, BasePage controller, int funid, int bookId, Object pageInfo) {
		super(activity, controller, funid, bookId, pageInfo);
	}
}
