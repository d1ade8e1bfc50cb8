/*
 * Paints a page described by a CommonPage straight onto the canvas and turns touches on its
 * elements into URL dispatches. The constructor adds a positioned EditText for each input-box
 * item. dispatchDraw then paints text, links, images, buttons and dividers from the same item list
 * before those EditTexts are drawn as children. Touch handling tracks selectedIndex, an index into
 * that list; on release it fills the element's label placeholders from the matching input boxes.
 * onLoadedNotify requests images, onDownloadEvent attaches the arriving bitmaps, and
 * onUnloadedNotify or recycle detaches and recycles them.
 */
package com.jb.ggbook.ui.component;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.AbsoluteLayout;
import android.widget.EditText;
import android.widget.Toast;

import com.jb.ggbook.image.download.DownloadListener2;
import com.jb.ggbook.image.download.ImageDownloadManager;
import com.jb.ggbook.mini.GGBookMini;
import com.jb.ggbook.mini.tool.R;
import com.jb.ggbook.protocol.Control;
import com.jb.ggbook.page.CommonPage;
import com.jb.ggbook.page.PageElement;
import com.jb.ggbook.richtext.element.ButtonElement;
import com.jb.ggbook.richtext.element.HyperlinkElement;
import com.jb.ggbook.richtext.element.ImageElement;
import com.jb.ggbook.richtext.element.InputboxElement;
import com.jb.ggbook.richtext.element.TextElement;
import com.jb.ggbook.richtext.element.TypesetElement;
import com.jb.ggbook.ui.ReaderSettings;
import com.jb.ggbook.ui.task.BasePage;
import com.jb.ggbook.ui.task.UrlHelper;

import java.util.ArrayList;
import java.util.List;

public class ProtocolView extends AbsoluteLayout implements DownloadListener2, ComponentCallback {
	/**
	 * Translucent highlight for a pressed element: alpha 0x80 over the RGB part, applied through
	 * setFontColor.
	 */
	private static final int COLOR_SELECTED = 0x8056a9bd;

	/**
	 * One Paint is shared by every instance because it is static, so each draw helper sets
	 * typeface, color and size itself before drawing.
	 */
	private static final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private static final Typeface boldFont = Typeface.defaultFromStyle(Typeface.BOLD);
	private static final Typeface normalFont = Typeface.defaultFromStyle(Typeface.NORMAL);

	private BasePage controller;
	private CommonPage commonPage;
	private int mFunid;

	/**
	 * Holds the index into commonPage.getItems() of the pressed element, or -1 when nothing is
	 * pressed; drawPage compares item indexes with it to decide which item to highlight.
	 */
	private int selectedIndex = -1;

	public ProtocolView(Context context, CommonPage commonPage, BasePage controller) {
		super(context);
		this.commonPage = commonPage;
		this.controller = controller;
		this.mFunid=controller.getFunId();
		
		// Looper.prepare throws if the thread already has a Looper, so it runs only when the
		// current thread has none.
		if(Looper.myLooper() == null){
			Looper.prepare();
		}

		List<Control> ctrs = commonPage.getItems();
		int ctrsLength = ctrs.size();
		for (int i = 0; i < ctrsLength; i++) {
			Control control = ctrs.get(i);
			int controlType = control.getType();

			switch (controlType) {
			// Only input-box items (type 10006) get a real child view; every other type is painted
			// in drawPage.
			case 10006:
				InputboxElement inputBox = (InputboxElement)control;
				EditText editText = new EditText(context);
				// The element's font size is divided by ReaderSettings.fontScale and truncated to
				// int.
				editText.setTextSize((int)(inputBox.getFontSize() / ReaderSettings.fontScale));
				editText.setTextColor(0xff000000);
				editText.setPadding(0, 0, 0, 0);
				editText.setHint(inputBox.getValue());
				// Value type 1 shows the value as a grey hint; any other type shows it in black
				// and also gets a focus listener.
				if (1 == inputBox.getValueType()) {
					editText.setHintTextColor(0xffa1a1a1); 
				} else {
					editText.setHintTextColor(0xff000000); 
					editText.setOnFocusChangeListener(new EditTextFocusListener(this, editText));
				}
				// The box is placed at posX, posY with the element's width and a height that wraps
				// its text.
				LayoutParams layoutParams = new LayoutParams(inputBox.width, LayoutParams.WRAP_CONTENT, inputBox.posX, inputBox.posY);
				editText.setLayoutParams(layoutParams);
				editText.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.input_box));
				this.addView(editText);

				// Kept on the element so onTouchEvent can read the typed text when a link or
				// button that uses it is released.
				inputBox.editText = editText;
				break;
			}
		}
	}
	
	/**
	 * Draws the background image, then the highlight when selected, then the label. spacing and
	 * flags serve as the right and bottom edges, and margin and padding as the label's x and
	 * baseline y.
	 */
	private void drawButton(Canvas canvas, ButtonElement button, boolean selected) {
		setFontBold(false);

		Drawable bg = button.getImage().drawable;
		if (null != bg) {
			bg.setBounds(button.posX, button.posY, button.spacing, button.flags);
			bg.draw(canvas);
		}
		if (selected) {
			setFontColor(COLOR_SELECTED);
			// The paint style is fill here, because drawImage restores it after its outline, so
			// the highlight covers the button area.
			canvas.drawRect(button.posX, button.posY, button.spacing, button.flags, paint);
		}

		paint.setTextSize(button.getFontSize());
		// The color is reset after the highlight so the label is drawn in opaque black.
		setFontColor(0xff000000);
		canvas.drawText(button.getLabel2(), button.margin, button.padding, paint);
	}

	private void drawDivider(Canvas canvas, TypesetElement divider) {
		setFontBold(false);

		setFontColor(0xffafafaf);
		paint.setTextSize(1);
		
		// The line runs from (posX, posY) to (width, height), so width and height are used as the
		// second point's coordinates.
		canvas.drawLine(divider.posX, divider.posY, divider.width, divider.height, paint);
	}

	private void drawImage(Canvas canvas, ImageElement image, boolean isSelected) {
		// With no drawable yet, an outline is drawn in the image's place; the style is saved and
		// restored because the shared Paint is used for fills elsewhere.
		if (null == image.drawable) {
			setFontBold(false);
			if (isSelected) {
				setFontColor(COLOR_SELECTED);
			} else {
				setFontColor(0xff888888);
			}
			paint.setTextSize(1);
			Paint.Style fillMode = paint.getStyle();
			paint.setStyle(Paint.Style.STROKE);
			canvas.drawRect(image.posX, image.posY, image.spacing, image.flags, paint);
			paint.setStyle(fillMode);
		} else {
			// posX and posY serve as left and top, and spacing and flags as right and bottom, as
			// in drawButton.
			image.drawable.setBounds(image.posX, image.posY, image.spacing, image.flags);
			image.drawable.draw(canvas);
			if (isSelected) {
				setFontBold(false);
				setFontColor(COLOR_SELECTED);
				canvas.drawRect(image.posX, image.posY, image.spacing, image.flags, paint);
			}
		}
	}

	private void drawPage(Canvas canvas) {
		List<Control> ctrs = commonPage.getItems();
		int ctrsLength = ctrs.size();
		// Items are painted in list order, so later items cover earlier ones; only images and
		// buttons show the pressed highlight, and hyperlinks are always drawn in opaque blue.
		for (int i = 0; i < ctrsLength; i++) {
			Control control = ctrs.get(i);
			int controlType = control.getType();

			switch (controlType) {
			case 10001:
				TextElement txtElement = (TextElement)control;
				drawText(canvas, txtElement.lines, txtElement.rects, txtElement.getFontSize(), txtElement.isBold(), txtElement.getColor());
				break;
			case 10002:
				HyperlinkElement hrefElement = (HyperlinkElement)control;
				drawText(canvas, hrefElement.texts, hrefElement.rects, hrefElement.getFontSize(), false, 0xff0000ff);
				break;
			case 10003:
				ImageElement imgElement = (ImageElement)control;
				drawImage(canvas, imgElement, (i == selectedIndex));
				break;
			case 10004:
				ButtonElement button = (ButtonElement)control;
				drawButton(canvas, button, (i == selectedIndex));
				break;
			case 10005:
				TypesetElement divider = (TypesetElement)control;
				// Typeset items are drawn only when their dtype is 3.
				if (3 == divider.getDtype()) {
					drawDivider(canvas, divider);
				}
				break;
			}
		}
	}

	private void drawText(Canvas g, String[] lines, int[][] rects, int fontSize, boolean bold, long color) {
		// Returns without drawing when lines is null or empty, rects is null, or the two counts
		// differ.
		if (null == lines || 0 == lines.length || null == rects || lines.length != rects.length) {
			return;
		}

		// 设置字体
		paint.setTextSize(fontSize);
		setFontBold(bold);
		setFontColor(color);

		// 绘制正文
		for (int i = 0, length = lines.length; i < length; i++) {
			// rects[i][0] is the x and rects[i][1] the baseline y of lines[i].
			g.drawText(lines[i], rects[i][0], rects[i][1], paint);
		}
	}
	
	/**
	 * Returns the first input-box item whose name equals key, or null when none matches; key must
	 * not be null because equals is called on it.
	 */
	private InputboxElement getInputBox(String key){
		InputboxElement inboxField = null;
		List<Control> ctrs = commonPage.getItems();
		int ctrsLength = ctrs.size();
		for (int i = 0; i < ctrsLength; i++) {
			Control control = ctrs.get(i);
			int controlType = control.getType();
			if(10006 == controlType){
				inboxField = (InputboxElement)control;
				if(key.equals(inboxField.getName())){
					return inboxField;
				}
			}
		}
		return null;
	}

	/**
	 * Returns the index of the first item, in list order, whose range contains (x, y), or -1 when
	 * none does; every item is cast to PageElement.
	 */
	private int getSelectedControl(int x, int y) {
		List<?> ctrs = commonPage.getItems();
		int ctrsLength = ctrs.size();
		for (int i = 0; i < ctrsLength; i++) {
			PageElement control = (PageElement)ctrs.get(i);
			if (control.matchesRange(x, y)) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Recycles the bitmaps of the header and of every image each item exposes through getItem, but
	 * only those held in a BitmapDrawable. Each element's drawable is cleared before its bitmap is
	 * recycled, so the element no longer refers to the recycled bitmap.
	 */
	private void releaseImg(){
		ImageElement imageElement = commonPage.getHeader();
		BitmapDrawable bitmapDrawable = null;
		if(imageElement != null){
			Drawable bg = imageElement.drawable;
			if(bg != null && bg instanceof BitmapDrawable){
				imageElement.drawable = null;
				bitmapDrawable = (BitmapDrawable)bg;
				bitmapDrawable.getBitmap().recycle();
			}
		}
		
		List<Control> images = commonPage.getItems();
		int length = images.size();
		for(int j = 0; j < length; j ++){
			Control control = images.get(j);
			
			int num = control.getCount();
			for(int k = 0; k < num; k++){
				ImageElement imgElement = control.getItem(k);
				Drawable bg = imgElement.drawable;
				if(bg != null && bg instanceof BitmapDrawable){
					imgElement.drawable = null;
					bitmapDrawable = (BitmapDrawable)bg;
					bitmapDrawable.getBitmap().recycle();
				}
			}
		}
	}

	private void setFontBold(boolean bold) {
		if (bold) {
			paint.setTypeface(boldFont);
			paint.setFakeBoldText(true);
		} else {
			paint.setTypeface(normalFont);
			paint.setFakeBoldText(false);
		}
	}

	// ARGB format color
	private void setFontColor(long color) {
		// Example: 0x8056a9bd gives setColor(0x0056a9bd), whose alpha is 0, then setAlpha(0x80),
		// that is 128. setAlpha must come second because setColor overwrites the alpha.
		paint.setColor((int)(color & 0xFFFFFF));
		paint.setAlpha((int)((color >>> 24) & 0xFF));
	}

	// View.dispatchDraw()
	@Override
	protected void dispatchDraw(Canvas canvas) {
		drawPage(canvas);						// display page content
		super.dispatchDraw(canvas);				// display content of AbsoluteLayout
	}

	// View.onMeasure()
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Replaces the size computed by super with the page's fixed width and height, whatever the
		// parent's measure specs.
		setMeasuredDimension(commonPage.width, commonPage.height);
	}

	// View.onTouchEvent()
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int x = (int)event.getX();
		int y = (int)event.getY();
		int controlIndex = getSelectedControl(x, y);
		int action = event.getAction();

		if (-1 != controlIndex) {
			// A press on an element selects it and consumes the event; it redraws only when the
			// selection changes.
			if (MotionEvent.ACTION_DOWN == action) {
				if (selectedIndex != controlIndex) {
					selectedIndex = controlIndex;
					invalidate();
				}
				return true;
			} else if (MotionEvent.ACTION_UP == action) {
				// Acts only when the release lands on the same element that was pressed.
				if (selectedIndex == controlIndex) {
					List<?> ctrs = commonPage.getItems();
					PageElement control = (PageElement)ctrs.get(controlIndex);
					String data = control.getLabel();
					if (null != data && 0 != data.length()) {
						// Each placeholder key in the label is filled from the input box of that
						// name: its text goes into params and the key's query parameter is removed
						// from data.
						List<String> inputboxFieldKeys = UrlHelper.extractPlaceholders(data);
						ArrayList params = null;
						if (null != inputboxFieldKeys && 0 != inputboxFieldKeys.size()) {
							int inputboxFieldKeysSize = inputboxFieldKeys.size();
							params = new ArrayList();
							InputboxElement inputboxField = null;
							String key = null;
							for (int i = 0; i < inputboxFieldKeysSize; i++) {
								key = inputboxFieldKeys.get(i);
								inputboxField = getInputBox(key);
								// A key with no input box of that name is skipped, so data and
								// params stay unchanged for it.
								if(null != inputboxField){
									String content  = inputboxField.editText.getText().toString();
									// An empty box with value type 2 falls back to the element's
									// preset value.
									if((null == content || 0 == content.length()) && 2 == inputboxField.getValueType()){
										content = inputboxField.getValue();
									}
									int length = inputboxField.getLength();
									// Example: with getLength() 6 and 7 typed characters, a toast
									// is shown, data becomes null and the loop stops; that null
									// data is then passed to dispatchUrl together with the params
									// gathered so far.
									if(length < content.length()){
										Toast.makeText(getContext(), "输入框文字个数只能为"+length, Toast.LENGTH_SHORT).show();
										data = null;
										break;
									}
									if (null == content || 0 == content.length()) {
										Toast.makeText(getContext(), "输入框文字个数不能为0", Toast.LENGTH_SHORT).show();
										data = null;
										break;
									}
									
									UrlHelper.addOrReplaceParam(params, key, content);
									
									data = UrlHelper.removeQueryParam(data, key);
								}
							}
						}
						ActionDispatcher.dispatchUrl(data, params);
					}
					// The selection is cleared after every release on the pressed element, whether
					// or not anything was dispatched.
					selectedIndex = -1;
					invalidate();
				}
				return true;
			}
		}

		// Moving onto another element or off all elements clears the highlight; move events are
		// always consumed.
		if (MotionEvent.ACTION_MOVE == action) {
			if (selectedIndex != controlIndex) {
				selectedIndex = -1;
				invalidate();
			}
			return true;
		} else if (MotionEvent.ACTION_CANCEL == action) {
			// Cancel clears the selection but still passes the event on to super.
			selectedIndex = -1;
			invalidate();
		}

		return super.onTouchEvent(event);
	}

	@Override
	public int getFunid() {
		return mFunid;
	}

	// DownloadListener2

	@Override
	public void onDownloadEvent(int type, String urlStr, String savePath, Bitmap bitmap) {
		// Handling ends on any null argument; a non-null bitmap is recycled first because nothing
		// else takes it.
		if (bitmap == null || savePath == null || urlStr == null ) {
			if (bitmap != null) {
				bitmap.recycle();
			}
            return;
		}
		ImageElement image = commonPage.getHeader();
        // The header matches when savePath equals its image id, the same string onLoadedNotify
        // passed as both url and path.
        if(image != null && savePath.equals(image.getImageId())) {
        	GGBookMini.getInstance().runOnUiThread(new SetBitmapDrawableTask(this, bitmap, image));
            return;
        }
        List<Control> images = commonPage.getItems();
        int length = images.size();
        boolean isFound = false;
        // Only the first item image with no drawable and a matching id gets the bitmap; isFound
        // also breaks the outer loop.
        for(int j = 0; j < length; j ++){
        	Control control = images.get(j);
        	int num = control.getCount();
        	for(int k = 0; k < num; k++){
        		ImageElement imgElement = control.getItem(k);
        		if(imgElement.drawable == null  && savePath.equals(imgElement.getImageId())){
        			isFound = true;
        			// The drawable is attached by a task run on the UI thread, not directly here.
        			GGBookMini.getInstance().runOnUiThread(new SetBitmapDrawableRunnable(this, bitmap, imgElement));
        			break;
        		}
        	}
        	if (isFound) {
				break;
			}
        }
        // A bitmap that no element took is recycled.
        if (!isFound) {
        	bitmap.recycle();
		}
	}

	@Override
	public int getCacheType() {
		// The page level is reported as the cache type.
		return commonPage.getLevel();
	}

	@Override
	public BasePage getController() {
		return controller;
	}

	@Override
	public boolean handleBackKeyEvent() {
		// The back key is never consumed here.
		return false;
	}

	// ComponentCallback

	@Override
	public void onChangeThemeNotify(String cssData) {
	}

	@Override
	public void onLoadedNotify(Object param) {
		ImageElement image = commonPage.getHeader();
		if (null != image) {
			// The header is requested even when it already has a drawable, while item images are
			// requested only while their drawable is null, so images freed by releaseImg are
			// fetched again on the next load.
			ImageDownloadManager.getInstance().requestDownload(image.getImageId(), image.getImageId(), this);
		}
		List<Control> images = commonPage.getItems();
		int length = images.size();
		for(int j = 0; j < length; j ++){
			Control control = images.get(j);
			int num = control.getCount();
			for(int k = 0; k < num; k++){
				ImageElement imgElement = control.getItem(k);
				if(imgElement.drawable == null){
					ImageDownloadManager.getInstance().requestDownload(imgElement.getImageId(), imgElement.getImageId(), this);
				}
			}
		}
	}

	@Override
	public void onOperationResultNotify(Object result, byte msgID) {
	}

	@Override
	public void onUnloadedNotify(Object param) {
		// The listener is removed before images are released so later downloads no longer reach
		// this view; postInvalidate can schedule the redraw from any thread.
		ImageDownloadManager.getInstance().removeListener(this);
		releaseImg();
		postInvalidate();
	}

	@Override
	public int onUpdateDateNotify(String taskName, Object taskData,
			byte updateType) {

		boolean needRedraw = false;
		if (needRedraw) {
			postInvalidate();
		}
		return 0;
	}

	@Override
	public boolean recycle() {
		// Frees images the same way as onUnloadedNotify but stays registered for downloads, and
		// returns false.
		releaseImg();
		postInvalidate();
		return false;
	}
}
