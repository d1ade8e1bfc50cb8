/*
 * Builds pieces of a payment dialog's layout for callers to assemble: a title bar with a back
 * image and a centered logo-and-label header, a logo strip, confirm-style buttons and a footer.
 * The constructor loads bitmaps and drawables from assets once. The builders read those fields,
 * load some images again on each call through ImageLoader, and size and pad views from
 * ImageLoader's static margins and landscape flag. Confirm buttons get a DialogTouchListener that
 * swaps confirmBg and confirmPressBg, which is why those two fields are package-visible.
 */
package app.payment.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import billing.sdk.SdkConfig;

public class PaymentDialog extends Dialog
{
	/**
	 * The constructor's context, used for the confirm assets; most other loads and views use
	 * SdkConfig.getContext() instead.
	 */
	private Context context = null;
	private Drawable titleBg = null;
	private Bitmap logoBitmap;
	private Drawable subtitleBg = null;
	Drawable confirmBg = null;
	Drawable confirmPressBg = null;
	private Bitmap backBitmap;
	
	public PaymentDialog(Context context, int theme)
	{
		super(context, theme);
		this.context = context;
		this.loadResources();
	}
	
	/**
	 * Each field loads only while it is null. A missing asset leaves the confirm, subtitle, back
	 * or logo field null, while the title background is wrapped with no null check.
	 */
	private void loadResources()
	{
		if(titleBg == null)
			titleBg = new BitmapDrawable(ImageLoader.decodeAsset(SdkConfig.getContext(),
					"mmiap/image/vertical/title1_bg.png"));
		if(confirmBg == null)
		{	
			Bitmap cBitmap = ImageLoader.loadBitmap(context, "mmiap/image/vertical/button1_Confirm.png");
			if(null!=cBitmap)
				confirmBg = new BitmapDrawable(cBitmap);
		}
		if(confirmPressBg == null)
		{	
			Bitmap cBitmap = ImageLoader.loadBitmap(context,
					"mmiap/image/vertical/button1_Confirm_Press.png");
			if(null!=cBitmap)
				confirmPressBg = new BitmapDrawable(cBitmap);
		}
		if(subtitleBg == null)
		{
			Bitmap bitmap = ImageLoader.loadBitmap(SdkConfig.getContext(),
					"mmiap/image/vertical/title2_bg.png");
			if(null!=bitmap)
			{
				subtitleBg = new BitmapDrawable(bitmap);
			}
		}
		if(backBitmap == null)
			backBitmap = ImageLoader.loadBitmap(SdkConfig.getContext(),
					"mmiap/image/vertical/button_back_Press.png");
		if(logoBitmap == null)
			logoBitmap = ImageLoader.loadCachedBitmap(
					"mmiap/image/vertical/logo2.png");
	}
	
	/**
	 * Shows the logo (only when it loaded) and a single-line label in a horizontal row; the label
	 * gains a self-test suffix when the SDK URL equals the fixed value below.
	 */
	private View createHeader()
	{
		final Context context = SdkConfig.getContext();
		LinearLayout headerLayout = new LinearLayout(context);
		headerLayout.setOrientation(LinearLayout.HORIZONTAL);

		if(logoBitmap != null)
		{
			ImageView logoImg = new ImageView(context);
			logoImg.setLayoutParams(new LinearLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT));
			logoImg.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			logoImg.setBackgroundColor(Color.TRANSPARENT);
			logoImg.setImageBitmap(logoBitmap);
			headerLayout.addView(logoImg);
		}
		
		TextView label = new TextView(context);
		LinearLayout.LayoutParams labelParams = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT);
		label.setLayoutParams(labelParams);
		label.setGravity(Gravity.CENTER);
		if(SdkConfig.getSdkUrl().equals("100000000000"))
			label.setText("手机话费支付(自测试)");
		else
			label.setText("手机话费支付");
		label.setTextColor(Color.BLACK);
		label.setSingleLine(true);
		
		label.setTextSize(18);
		headerLayout.addView(label);
		return headerLayout;
	}
	
	/**
	 * Shows the logo1 asset on the title background, decoding the asset anew on each call.
	 */
	public View createLogoView(Context context)
	{
		ImageView logoView = new ImageView(context);
		logoView.setScaleType(ScaleType.CENTER_INSIDE);
		LinearLayout.LayoutParams logoViewParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		logoView.setLayoutParams(logoViewParams);
		logoView.setImageBitmap(ImageLoader.decodeAsset(SdkConfig.getContext(), "mmiap/image/vertical/logo1" + ".png"));
		logoView.setBackgroundDrawable(titleBg);
		return logoView;
	}
	
	/**
	 * Places the back image vertically centered at the left and the header centered in the parent;
	 * the back image gets the given listener.
	 */
	public View createTitleBar(Context context, ImageView backButton,
			android.view.View.OnClickListener listener)
	{
		RelativeLayout result = new RelativeLayout(context);
		LayoutParams resultParams = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		result.setPadding(0, ImageLoader.sideMargin, 0, ImageLoader.innerMargin);
		result.setLayoutParams(resultParams);
		
		// Title bar background
		ImageLoader.loadBitmap(context, "mmiap/image/vertical/title2_bg.png");
		// subtitleBg was loaded by the constructor and may be null, which leaves no background.
		result.setBackgroundDrawable(subtitleBg);
		
		// Back button
		ImageView imageView = new ImageView(context);
		LayoutParams imgParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		imgParams.addRule(RelativeLayout.CENTER_VERTICAL);
		imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		imageView.setBackgroundColor(Color.TRANSPARENT);
		// backBitmap may be null, which leaves the image empty but still clickable.
		imageView.setImageBitmap(backBitmap);
		imageView.setPadding(5, 0, 0, 0);
		imageView.setOnClickListener(listener);
		result.addView(imageView, imgParams);

		RelativeLayout.LayoutParams headerParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		headerParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		result.addView(createHeader(), headerParams);

		TextView textView = new TextView(context);
		textView.setLayoutParams(new LinearLayout.LayoutParams(0, 0, 1F));
		textView.setBackgroundColor(Color.TRANSPARENT);
		result.addView(textView);
		return result;
	}
	
	/**
	 * Wraps the given button in a vertical layout with side margins and ImageLoader.bottomMargin
	 * above it, styles it as a confirm button and returns the wrapper, which the caller adds
	 * instead of the button.
	 */
	public View styleButton(Button button,
			View.OnClickListener listener, String label)
	{
		Context context = SdkConfig.getContext();

		LinearLayout layout = new LinearLayout(context);
		LinearLayout.LayoutParams buttonLayoutParams = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		buttonLayoutParams.leftMargin = 10;
		buttonLayoutParams.rightMargin = 10;

		buttonLayoutParams.topMargin = ImageLoader.bottomMargin;
		layout.setOrientation(LinearLayout.VERTICAL);
		buttonLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
		layout.setLayoutParams(buttonLayoutParams);

		button.setGravity(Gravity.CENTER);
		// DialogTouchListener returns false, so the click listener set below still fires after the
		// background swap.
		button.setOnTouchListener(new DialogTouchListener(this));

		// In landscape the button is 60% of screen width, so 720 px gives 432 px; otherwise it
		// fills the row.
		LinearLayout.LayoutParams params = ImageLoader.landscape ? new LinearLayout.LayoutParams(
				(int) (SdkConfig.screenWidth * 0.6), LayoutParams.WRAP_CONTENT)
				: new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,
						LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.CENTER_HORIZONTAL;
		button.setPadding(0, 8, 0, 12);
		button.setText(label);
		// smallPadding serves as the text size, read in dip.
		button.setTextSize(TypedValue.COMPLEX_UNIT_DIP, ImageLoader.smallPadding);
		button.setTextColor(Color.WHITE);
		button.setLayoutParams(params);
		
		// Null when the confirm asset failed to load; the button then has no background until it
		// is touched.
		button.setBackgroundDrawable(confirmBg);
		button.setOnClickListener(listener);
		layout.addView(button);
		return layout;
	}
	
	/**
	 * A full-size footer with a logo3 image and a text line pinned to its bottom. The logo bitmap
	 * is loaded on each call, and the image stays empty if the asset is missing.
	 */
	public View createFooter(Context context)
	{
		RelativeLayout footer = new RelativeLayout(context);
		footer.setLayoutParams(new LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		footer.setPadding(0, 0, 0, 10);
		
		LinearLayout layout = new LinearLayout(context);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		layoutParams.bottomMargin = 5;
		layout.setOrientation(LinearLayout.HORIZONTAL);
		layout.setLayoutParams(layoutParams);
		layout.setGravity(Gravity.CENTER_HORIZONTAL);

		ImageView footerLogo = new ImageView(context);
		Bitmap bitmap = ImageLoader.loadBitmap(context, "mmiap/image/vertical/logo" + 3 + ".png");
		if(null!=bitmap)
			footerLogo.setImageBitmap(bitmap);
		layout.addView(footerLogo);
		
		TextView textView = new TextView(context);
		LinearLayout.LayoutParams textViewParams = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT);
		textViewParams.leftMargin = 5;
		textViewParams.gravity = Gravity.CENTER;
		textView.setGravity(Gravity.BOTTOM);
		textView.setTextColor(Color.BLACK);
		textView.setLayoutParams(textViewParams);
		textView.setText("版权所有 示例公司");
		layout.addView(textView);
		
		RelativeLayout.LayoutParams layoutLayoutParams = new RelativeLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		layoutLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		footer.addView(layout, layoutLayoutParams);
		return footer;
	}
	
}
