/*
 * Checks whether WeChat is installed and hands it text by copying the text to the clipboard and
 * then launching WeChat through the IWXAPI from WechatAgentBase.createApi. The Context comes from
 * the ContextProvider given at construction. With no provider, hasWechat returns false and
 * copyAndOpenWechat returns without doing anything.
 */
package com.evrotia.app.common;

import android.annotation.TargetApi;
import android.content.ClipData;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.evrotia.app.share.wechat.WechatAgentBase;

import org.acra.ACRA;

/**
 * 微信分享帮助类
 * 
 */
public class WechatShareHelper
{

	private ContextProvider contextProvider;

	public WechatShareHelper(ContextProvider contextProvider)
	{
		this.contextProvider = contextProvider;
	}

	/**
	 * 是否安装了微信
	 */
	public boolean hasWechat()
	{
		if (contextProvider == null)
		{
			return false;
		}
		Context context = contextProvider.getContext();
		com.tencent.mm.sdk.openapi.IWXAPI api = WechatAgentBase.createApi(context);
		// 判断是否安装微信
		return api.isWXAppInstalled();
	}

	@TargetApi(11)
	public void copyAndOpenWechat(String shareText)
	{
		if (contextProvider == null)
		{
			return;
		}

		Context context = contextProvider.getContext();
		if (context == null)
		{
			return;
		}

		try
		{

			// 复制到剪切板
			if (!TextUtils.isEmpty(shareText))
			{
				// Below API 11 only the android.text clipboard exists; newer versions use
				// ClipData, with the share text also serving as its label.
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
				{
					android.text.ClipboardManager clip = (android.text.ClipboardManager) (context
							.getSystemService(Context.CLIPBOARD_SERVICE));
					clip.setText(shareText);
				}
				else
				{
					android.content.ClipboardManager clip = (android.content.ClipboardManager) (context
							.getSystemService(Context.CLIPBOARD_SERVICE));
					ClipData data = ClipData.newPlainText(shareText, shareText);
					clip.setPrimaryClip(data);
				}
			}

			// WeChat is opened even when the text was empty and nothing was copied; any Throwable
			// is reported to ACRA instead of propagating.
			com.tencent.mm.sdk.openapi.IWXAPI api = WechatAgentBase.createApi(context);
			api.openWXApp();
		}

		catch (Throwable e)
		{
			ACRA.getErrorReporter().handleException(e);
		}
	}
}
