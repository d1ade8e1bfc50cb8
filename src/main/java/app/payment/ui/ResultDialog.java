/*
 * A full-screen dialog that reports the outcome of a payment order. The constructor picks the
 * texts, icon and images for the result code through applyResult and loadBackground. show then
 * builds the view tree in loadResources. The action button goes to RetryClickListener, which
 * either asks retryHandler for a new attempt or reports the result to closeHandler. closeListener
 * is passed to createTitleBar and always reports to closeHandler.
 */
package app.payment.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.NinePatch;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import app.billing.ErrorReporter;
import app.billing.PayOrder;
import billing.sdk.BillingLog;
import billing.sdk.SdkConfig;

import java.util.HashMap;

public class ResultDialog extends PaymentDialog {
	private final String tag = "ResultDialog";
	/**
	 * resultCode, payOrder, returnData, the two handlers and actionButton are package-private
	 * because the click listeners read them.
	 */
	int resultCode;
	PayOrder payOrder;
	HashMap returnData;
	Handler closeHandler;
	Handler retryHandler;
	Button actionButton;
	private Bitmap icon;
	private ScrollView scrollView;
	private Drawable background;
	private ImageView iconView;
	private TextView messageView;
	private Drawable infoBackground;
	private String title = "";
	private String message = "";
	private String buttonText = "";
	private int textColor;
	/**
	 * True only for success codes. It decides whether createNoticeView is added.
	 */
	private Boolean showNotice = Boolean.valueOf(true);

	private View.OnClickListener retryListener;
	private View.OnClickListener closeListener;

	public ResultDialog(Context context, PayOrder payOrder,
			Handler retryHandler, Handler closeHandler, int resultCode,
			HashMap returnData) {
		super(context, android.R.style.Theme);
		this.retryListener = new RetryClickListener(this);
		this.closeListener = new CloseClickListener(this);
		// The owner must be set before the SdkConfig check below, which compares against it. The
		// context must be an Activity for the cast.
		setOwnerActivity((Activity) context);
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		// Points SdkConfig at this dialog's activity when it is unset or different. The views
		// created below and the listeners' isFinishing checks then use that activity.
		if((SdkConfig.getContext() == null)
				|| (SdkConfig.getContext() != getOwnerActivity())) {
			SdkConfig.setContext(context);
		}

		this.resultCode = resultCode;
		this.retryHandler = retryHandler;
		this.closeHandler = closeHandler;
		this.payOrder = payOrder;
		// All fields are set before applyResult, which reads returnData to choose the failure
		// icon.
		this.returnData = returnData;
		this.actionButton = new Button(SdkConfig.getContext());
		applyResult(resultCode);
		loadBackground();
	}

	// Chooses title, icon, colour, message and button text for the result code.
	private void applyResult(int result) {
		// Codes 102 and 104 take the success branch, and every other code is a failure. Example:
		// 403 gives the failure title and the retry label. Its icon is icon_info when returnData
		// is null and icon_false otherwise.
		if (result != 102 && result != 104) {
			this.title = "支 付 失 败";
			this.showNotice = Boolean.valueOf(false);
			this.textColor = -4703429;
			if (this.returnData == null) {
				BillingLog
						.error("ResultDialog",
								"mReturnObject null order fail ="
										+ result);
				this.icon = ImageLoader.loadBitmap(SdkConfig.getContext(),
						"mmiap/image/vertical/icon_info.png");
			} else {
				BillingLog.error("ResultDialog",
						"mReturnObject order fail ="
								+ result);
				this.icon = ImageLoader.loadBitmap(SdkConfig.getContext(),
						"mmiap/image/vertical/icon_false.png");
			}
			this.message = ErrorReporter.getMessage(result);
			if ((result == 403) || (result == 404) || (result == 115)) {
				// RetryClickListener compares the button text with this exact label to choose
				// retrying over closing, so the two must change together. DialogManager.showResult
				// treats the same three codes specially.
				this.buttonText = "重 新 购 买";
			} else {
				this.buttonText = "确 定";
			}
		} else {
			this.title = "支 付 成 功";
			this.buttonText = "确 定";
			this.icon = ImageLoader.loadBitmap(SdkConfig.getContext(),
					"mmiap/image/vertical/icon_success.png");
			this.textColor = -11037110;
			this.message = ErrorReporter.getMessage(result);
			this.showNotice = Boolean.valueOf(true);
		}
		// infoBackground is always null in a new dialog, so this runs once per dialog. After the
		// first load the bitmap comes from ImageLoader's cache.
		if (this.infoBackground == null) {
			Bitmap ninePatchBitmap = ImageLoader
					.loadBitmap(SdkConfig.getContext(),
							"mmiap/image/vertical/infobg.9.png");
			if (ninePatchBitmap != null) {
				byte[] chunk = ninePatchBitmap.getNinePatchChunk();
				NinePatch.isNinePatchChunk(chunk);
				// An empty rect gives the nine-patch no padding of its own.
				Rect padding = new Rect();
				this.infoBackground = new NinePatchDrawable(
						ninePatchBitmap, chunk, padding, null);
			}
		}
	}

	private void loadBackground() {
		if (this.background == null) {
			Bitmap backgroundBitmap = ImageLoader.loadBitmap(SdkConfig.getContext(),
					"mmiap/image/vertical/bg.png");
			// If bg.png cannot be read, the background stays null and the scroll view gets no
			// background.
			if (backgroundBitmap != null)
				this.background = new BitmapDrawable(backgroundBitmap);
		}
	}

	// Info box: icon and title row, a separator line and the message text.
	private View createInfoView() {
		LinearLayout layout = new LinearLayout(SdkConfig.getContext());
		int width = (int) (ImageLoader.screenWidth * 0.95D);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, ImageLoader.screenHeight);
		params.gravity = Gravity.CENTER_HORIZONTAL;
		params.topMargin = ImageLoader.topMargin;
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setLayoutParams(params);
		layout.setBackgroundDrawable(this.infoBackground);
		int headerHeight = (int) (ImageLoader.screenHeight * 0.75D);
		LinearLayout headerLayout = new LinearLayout(SdkConfig.getContext());
		LinearLayout.LayoutParams headerParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, headerHeight);
		headerLayout.setOrientation(LinearLayout.HORIZONTAL);
		headerLayout.setLayoutParams(headerParams);
		headerLayout.setGravity(Gravity.CENTER);
		ImageView iconImage = new ImageView(SdkConfig.getContext());
		iconImage.setImageBitmap(this.icon);
		headerLayout.addView(iconImage);
		TextView titleView = new TextView(SdkConfig.getContext());
		titleView.setTextSize(30.0F);
		titleView.setTextColor(this.textColor);
		titleView.setGravity(Gravity.CENTER);
		titleView.setText(this.title);
		LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		titleParams.leftMargin = 10;
		titleParams.gravity = Gravity.CENTER_VERTICAL;
		titleView.setLayoutParams(titleParams);
		headerLayout.addView(titleView);
		layout.addView(headerLayout);
		TextView lineView = new TextView(SdkConfig.getContext());
		lineView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 2));
		lineView.setBackgroundDrawable(new BitmapDrawable(
				ImageLoader.loadBitmap(SdkConfig.getContext(),
						"mmiap/image/vertical/line.png")));
		layout.addView(lineView);
		this.messageView = new TextView(SdkConfig.getContext());
		// The message gets whatever height the header and the 2-pixel line leave, so the three
		// parts add up to screenHeight.
		int messageHeight = ImageLoader.screenHeight - headerHeight - 2;
		LinearLayout.LayoutParams messageParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, messageHeight);
		messageParams.gravity = Gravity.CENTER;
		this.messageView.setGravity(Gravity.CENTER);
		this.messageView.setLayoutParams(messageParams);
		this.messageView.setTextColor(-8289919);
		this.messageView.setText(this.message);
		this.messageView.setTextSize(15.0F);
		layout.addView(this.messageView);
		return layout;
	}

	private View createNoticeView() {
		// Added below the action button only when showNotice is set, which applyResult does for
		// success codes.
		LinearLayout layout = new LinearLayout(SdkConfig.getContext());
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		params.leftMargin = 10;
		params.rightMargin = 10;
		params.topMargin = 10;
		params.bottomMargin = 10;
		layout.setLayoutParams(params);
		layout.setBackgroundDrawable(ShapeFactory.createRoundedBackground(-1, 10, 10));
		layout.setPadding(6, 6, 6, 6);
		TextView noticeView = new TextView(SdkConfig.getContext());
		noticeView.setTextColor(-8289919);
		noticeView.setText("欢迎您使用中国移动手机话费支付功能，支付成功后系统会向您发送提示短信，请注意查收！");
		noticeView.setLineSpacing(1.0F, 1.3F);
		layout.addView(noticeView);
		return layout;
	}

	public View loadResources() {
		LinearLayout layout = new LinearLayout(SdkConfig.getContext());
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		params.gravity = Gravity.CENTER_HORIZONTAL;
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setLayoutParams(params);
		layout.addView(
				createLogoView(SdkConfig.getContext()));
		layout.addView(createTitleBar(SdkConfig.getContext(), this.iconView, this.closeListener));
		layout.addView(createInfoView());
		// The action button gets retryListener even with the plain confirm label, in which case
		// RetryClickListener takes its close branch.
		layout.addView(styleButton(this.actionButton, this.retryListener, this.buttonText));
		if (this.showNotice.booleanValue())
			layout.addView(createNoticeView());
		layout.addView(createFooter(SdkConfig.getContext()));
		this.scrollView = new ScrollView(SdkConfig.getContext());
		LinearLayout.LayoutParams scrollParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		this.scrollView = new ScrollView(SdkConfig.getContext());
		this.scrollView.setLayoutParams(scrollParams);
		// fillViewport stretches the content to the full height when it is shorter than the scroll
		// view.
		this.scrollView.setFillViewport(true);
		this.scrollView.setBackgroundDrawable(this.background);
		this.scrollView.addView(layout);
		return this.scrollView;
	}

	@Override
	public void dismiss() {
		// Dismissing the result also closes any pay dialog still shown behind it.
		DialogManager.getInstance().dismissPay();
		super.dismiss();
	}

	@Override
	public void show() {
		setContentView(loadResources());
		// Not cancelable, so the back key cannot close it and the result is reported only through
		// the listeners.
		setCancelable(false);
		super.show();
	}
}
