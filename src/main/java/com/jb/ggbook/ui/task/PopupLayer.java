/*
 * Builds and shows a popup page. onShowPage creates a view for the function id and rewrites and
 * prepares the server request; onParsed turns each parsed result into a view in the shared pages
 * list. Fee-list results and one page type become dialog-sized views, while other pages fill the
 * screen below the top view and set the title. applyPageLayout and scaleItem style a page once,
 * filling unset font sizes and colors and scaling sizes by the reader scale. The UI refresh is
 * posted to the activity's UI thread through UiRefreshTask.
 */
package com.jb.ggbook.ui.task;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;

import com.jb.book.BookRequestManager;
import com.jb.ggbook.parser.TextLayout;
import com.jb.ggbook.protocol.Control;
import com.jb.ggbook.api.response.FeeListResponse;
import com.jb.ggbook.page.CommonPage;
import com.jb.ggbook.richtext.element.ButtonElement;
import com.jb.ggbook.richtext.element.HyperlinkElement;
import com.jb.ggbook.richtext.element.ImageElement;
import com.jb.ggbook.richtext.element.InputboxElement;
import com.jb.ggbook.richtext.element.TextElement;
import com.jb.ggbook.mini.tool.R;
import com.jb.ggbook.ui.PageManager;
import com.jb.ggbook.ui.ReaderHost;
import com.jb.ggbook.ui.ReaderSettings;
import com.jb.ggbook.ui.component.ComponentCallback;
import com.jb.ggbook.ui.component.DisplayScaler;
import com.jb.ggbook.ui.component.ViewFactory;
import com.jb.net.NetRequest;

import java.util.List;

/**
 * @ClassName: PopupLayer
 * @Description: 弹出层
 */
public class PopupLayer extends BasePage {

	/**
	 * Passed to ViewFactory.createViewByType in onShowPage; stays null when the two-argument
	 * constructor is used.
	 */
	private Object data2; // 第二个数据
	
	public PopupLayer(ReaderHost host, NetRequest request) {
		super(host, request);
	}
	
	public PopupLayer(ReaderHost host, NetRequest request, Object data2){
		super(host, request);
		this.data2 = data2;
	}
	
	/**
	 * @Title: parseSize
	 * @Description: 解析并转换尺寸，支持百分比
	 */
	private int parseSize(boolean fScale, String attr, int maxSize, boolean bAdjust) {
		// Text without '%' is parsed as pixels, multiplied by the reader scale when fScale is set,
		// and capped at maxSize only when bAdjust is true: "200" with scale 1.5 gives 300, cut to
		// a maxSize of 280 when adjusting. A percentage is taken of maxSize with no scaling or
		// cap, so "50%" of 300 gives 150. Non-numeric text throws NumberFormatException.
		int iRet = 0;
		int iLen = 0;
		if (-1 == (iLen = attr.indexOf('%'))) {
			iRet = Integer.parseInt(attr);
			if (fScale) {
				iRet = (int) (iRet * ReaderSettings.scale);
			}
			if (iRet > maxSize && bAdjust) {
				iRet = maxSize;
			}
		} else {
			iRet = Integer.parseInt(attr.substring(0, attr.length() - 1)) * maxSize / 100;
		}
		return iRet;
	}
	
	/**
	 * @Title: scaleItem
	 * @Description: 处理控件的缩放
	 */
	private void scaleItem(Control control) {
		int nType = control.getType();
		Resources res = host2.getActivity().getResources();
		// fScale is false when the scale is exactly 1.0, which skips multiplications that would
		// leave sizes unchanged.
		boolean fScale = (1.0f != ReaderSettings.scale);
		switch (nType) {
		case 10001: { // 处理文本段落样式
			TextElement textItem = (TextElement) control;
			// -1 marks an unset font size, which gets the default size unscaled; only an explicit
			// size is multiplied by the scale.
			if (-1 == textItem.getFontSize()) {
				textItem.setFontSize(ReaderSettings.defaultFontSize);
			} else {
				if (fScale) {
					textItem.setFontSize((int) (textItem.getFontSize() * ReaderSettings.scale));
				}
			}

			// An unset text color becomes opaque black.
			if (-1 == textItem.getColor()) {
				textItem.setColor(0xFF000000);
			}
			break;
		}

		case 10002: { // 处理链接文本段落样式
			HyperlinkElement hyperlinItem = (HyperlinkElement) control;
			if (-1 == hyperlinItem.getFontSize()) {
				hyperlinItem.setFontSize(ReaderSettings.defaultFontSize);
			} else {
				if (fScale) {
					hyperlinItem.setFontSize((int) (hyperlinItem.getFontSize() * ReaderSettings.scale));
				}
			}
			break;
		}

		case 10003: {
			ImageElement imgItem = (ImageElement) control;
			// Width is capped at the screen width less 20 pixels; height is not capped because
			// adjustment is off.
			imgItem.width = parseSize(fScale, imgItem.getWidthAttr(), (int) (DisplayScaler.screenWidth - 20), true);
			imgItem.height = parseSize(fScale, imgItem.getHeightAttr(), (int) DisplayScaler.screenHeight, false);
			break;
		}

		case 10004: {
			ButtonElement buttonItem = (ButtonElement) control;
			buttonItem.width = parseSize(fScale, buttonItem.getWidthAttr(), (int) (DisplayScaler.screenWidth - 20), true);
			buttonItem.height = parseSize(fScale, buttonItem.getHeightAttr(), (int) DisplayScaler.screenHeight, false);
			if (-1 == buttonItem.getFontSize()) {
				buttonItem.setFontSize(ReaderSettings.defaultFontSize);
			} else {
				if (fScale) {
					buttonItem.setFontSize((int) (buttonItem.getFontSize() * ReaderSettings.scale));
				}
			}

			// A button image with no drawable gets the user_reg_bg drawable.
			ImageElement imageItem = buttonItem.getImage();
			if (null == imageItem.drawable) {
				imageItem.drawable = res.getDrawable(R.drawable.user_reg_bg);
			}
			break;
		}
		case 10006: {
			InputboxElement inputItem = (InputboxElement) control;
			if (-1 == inputItem.getFontSize()) {
				inputItem.setFontSize(ReaderSettings.defaultFontSize);
			} else {
				if (fScale) {
					inputItem.setFontSize((int) (inputItem.getFontSize() * ReaderSettings.scale));
				}
			}
			break;
		}
		// Other control types are left as parsed.
		default:
			break;
		}
	}
	
	@Override
	public void onConfigChanged(byte bType) {
		switch (bType) {
		// For change type 11, only the layer with funId 4012 dispatches an update.
		case 11: {
			if (funId == 4012) {
				dispatchUpdate("", "", (byte) 3);
			}
			break;
		}
		}
	}

	@Override
	public void display(NetRequest req) {
		// Stores the request in the field that onShowPage later rewrites and prepares.
		request = req;
		super.display(req);
	}
	@Override
	protected void onParsed(Control control) {
		Activity act = host2.getActivity();
		int controlType = control.getType();
		int nFlag = 0;
		ComponentCallback view = null;
		// nFlag 4 selects dialog-sized handling, 0 a full-page view.
		if (20008 == controlType) {
			nFlag = 4;
			FeeListResponse feeListRsp = (FeeListResponse) control;
			view = ViewFactory.getInstance().createFeeListDialog(act, feeListRsp, this);
		} else {
			CommonPage pageControl = (CommonPage) control;
			nFlag = (30002 == controlType ? 4 : 0);
			if (4 == nFlag) {
				int margin = act.getResources().getDimensionPixelSize(R.dimen.popOutPaddingHorForProtcl)
						+ act.getResources().getDimensionPixelSize(R.dimen.popPaddingHor);
				// With a screen width of 720 and margins of 20 each, the width is 680; the height
				// is two thirds of the screen, so 1200 gives 800.
				pageControl.width = (int) (DisplayScaler.screenWidth - 2 * margin);
				pageControl.height = (int) (DisplayScaler.screenHeight * 2.0f / 3.0f);
			} else {
				// Full pages fill the screen below the top view and give their title to this
				// layer.
				int nTopViewHeight = act.getResources().getDimensionPixelSize(R.dimen.topview_height);
				pageControl.width = (int) DisplayScaler.screenWidth;
				pageControl.height = (int) (DisplayScaler.screenHeight - nTopViewHeight);
				title = pageControl.getTitle();
			}
			// 排版
			applyPageLayout(pageControl);
			// laidOut stops an already laid-out page from being laid out again; the layout margins
			// follow the reader scale.
			if (!pageControl.laidOut) {
				TextLayout pageParser = new TextLayout(pageControl, (int) (10 * ReaderSettings.scale),
						(int) (20 * ReaderSettings.scale), 10);
				pageParser.layout();
				pageControl.laidOut = true;
			}
			view = ViewFactory.getInstance().createProtocolView(act, pageControl, this);
		}

		// When this layer already holds a view, a dialog-sized result goes to a fresh PopupLayer
		// and no refresh is posted here. A full-page result is added next to the existing views.
		if (0 != nFlag && 0 != pages.size()) {
			if (4 == nFlag) {
				// 已有页面时，重新创建一个弹出层来显示
				PopupLayer keyLayer = new PopupLayer(host2, null);
				keyLayer.onParsed(control);
				return;
			}
		} else {
			// 将view加入到页面容器中
			setFlags(nFlag, 4);
			pages.add(view);
		}

		// 刷新UI界面
		act.runOnUiThread(new UiRefreshTask(this));
	}
	
	/**
	 * @Title: applyPageLayout
	 * @Description: 对页面解析处理
	 */
	protected void applyPageLayout(CommonPage pageControl) {
		// The styled flag makes styling and scaling run once per page object, so sizes are never
		// scaled twice.
		if (!pageControl.styled) {
			pageControl.styled = true;
			if (-1L == pageControl.getTimestamp()) {
				pageControl.background = new ColorDrawable(0xFFFFFFFF);
			} else {
				// The value is cast to int and used as an ARGB color; -1 gives white.
				pageControl.background = new ColorDrawable((int) pageControl.getTimestamp());
			}
			List<Control> items = pageControl.getItems();
			int nCount = items.size();
			for (int i = 0; i < nCount; ++i) {
				Control item = items.get(i);
				scaleItem(item);
			}
		}
	}
	
	@Override
	public boolean containsString(String url) {
		// Returns true here only when this layer's funId is 4458 and the url's funid parameter
		// equals it; otherwise the base check decides.
		int iFunId = UrlHelper.getIntParam(url, "funid");
		if (funId == 4458 && funId == iFunId) {
			return true;
		}
		return super.containsString(url);
	}

	@Override
	public void onEnter() {
		// 交给页面管理器缓存
		PageManager.getInstance().addToCache(this);
	}
	

	@Override
	public void onParserDataSuccess(Control control) {
		super.onParserDataSuccess(control);
	}

	@Override
	public void onParserFinish() {
		super.onParserFinish();
	}

	@Override
	public byte getType() {
		return 1;
	}

	@Override
	protected void onShowPage() {
		// 创建对应的页面
		ComponentCallback view = ViewFactory.getInstance().createViewByType(host2.getActivity(), this, funId, data2);
		// When the factory returns null, nothing is shown, but the request is still prepared.
		if (null != view) {
			pages.add(view);
			showPages();
		}
		// 发起请求 (a local page's view loads itself; only server pages are requested, a local link
		// naming one (a positive funid) at the store's address)
		if (0 < funId) {
			request.setUrl(request.getUrl().replace(UrlHelper.buildLocalUrl(funId), UrlHelper.buildAutoUrl(funId)));
		}
		// Only http URLs with a funId outside this list are prepared: this layer becomes the
		// listener, the funId rides along as user data, and retries are allowed.
		if (request.getUrl().startsWith("http") && 4458 != funId && 4460 != funId
				&& 4444 != funId && 4012 != funId
				&& 4002 != funId && 4003 != funId 
				&& 4005 != funId
				&& 4457 != funId
				&& 4014 != funId) {
			request.setListener(this).setUserData(Integer.valueOf(funId)).setRetryable(true);
			BookRequestManager.getInstance().decorateRequest(request);
		}
		// 设置标志
		setFlags(1, 1);
		
	}
	
}
