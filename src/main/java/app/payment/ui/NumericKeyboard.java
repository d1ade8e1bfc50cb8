/*
 * Builds and shows a popup numeric keypad whose ten digit keys are shuffled into new positions on
 * each build, next to delete and hide keys. showAt creates the popup once from getView, which
 * picks the three-row or two-row layout. All keys share one touch, one click and one long-click
 * listener; each listener reads the button's integer tag (0 digit, 1 delete, 2 hide) and reaches
 * back into this object's package fields for drawables, the popup, the anchor and the host view.
 * Presses become injected key events through keyCodeFor. The constructor must load the drawables
 * before any layout is built.
 */
package app.payment.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import billing.sdk.SdkConfig;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;

public class NumericKeyboard
{
	/**
	 * Created by the first showAt and reused after that; the hide key dismisses it, so showAt must
	 * run before hide is clicked.
	 */
	PopupWindow popup;
	Drawable buttonBg;
	private Drawable keyboardBg;
	Drawable deleteBg;
	Drawable hideBg;
	Drawable deletePressBg;
	Drawable pressBg;
	/**
	 * Set by showAt; the hide key scrolls it back to the top.
	 */
	View anchor;
	/**
	 * Given to the constructor; the hide key makes it visible again when it dismisses the popup.
	 */
	View hostView;
	Drawable hidePressBg;
	/**
	 * Set by the constructor argument, then overwritten on each showAt from the landscape flag.
	 */
	private Boolean useFullKeypad = true;
	/**
	 * One listener instance of each kind serves every key; they tell keys apart by tag, not by
	 * identity.
	 */
	private View.OnTouchListener touchListener = new KeyTouchListener(this);

	private View.OnClickListener clickListener = new KeyClickListener(this);

	private View.OnLongClickListener longClickListener = new KeyLongClickListener(this);

	/**
	 * Raw map from key name to Android key code, filled on the first keyCodeFor call.
	 */
	private HashMap keyCodes = null;

	public NumericKeyboard(View view, Boolean useFullKeypad)
	{
		this.useFullKeypad = useFullKeypad;
		hostView = view;
		
		// A load failure is only printed. Loading stops at the first missing asset, so later
		// drawables stay null and the keys that use them get no background.
		try
		{
			loadDrawables();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns the key code for a digit string "0" to "9" or for "back", "clear" or "delete"; any
	 * other name, null included, gives 0.
	 */
	int keyCodeFor(String keyName)
	{
		if (this.keyCodes == null)
		{
			this.keyCodes = new HashMap();
			keyCodes.put("0", KeyEvent.KEYCODE_0);
			keyCodes.put("1", KeyEvent.KEYCODE_1);
			keyCodes.put("2", KeyEvent.KEYCODE_2);
			keyCodes.put("3", KeyEvent.KEYCODE_3);
			keyCodes.put("4", KeyEvent.KEYCODE_4);
			keyCodes.put("5", KeyEvent.KEYCODE_5);
			keyCodes.put("6", KeyEvent.KEYCODE_6);
			keyCodes.put("7", KeyEvent.KEYCODE_7);
			keyCodes.put("8", KeyEvent.KEYCODE_8);
			keyCodes.put("9", KeyEvent.KEYCODE_9);
			keyCodes.put("back", KeyEvent.KEYCODE_BACK);
			keyCodes.put("clear", KeyEvent.KEYCODE_CLEAR);
			keyCodes.put("delete", KeyEvent.KEYCODE_DEL);
		}
		return this.keyCodes.get(keyName) != null ? ((Integer) this.keyCodes.get(keyName)).intValue() : 0;
	}

	/**
	 * Three equal-height rows: three digits plus delete, then four digits, then three digits plus
	 * hide, which places all ten digits.
	 */
	private View buildFullKeypad(Context context)
	{
		LinearLayout container = new LinearLayout(context);
		LinearLayout.LayoutParams containerParams = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		container.setOrientation(LinearLayout.VERTICAL);
		container.setLayoutParams(containerParams);
		container.setBackgroundDrawable(keyboardBg);
		container.setPadding(5, 5, 5, 5);

		// All ten digit keys share tag 0, and on click they read their digit back from their own
		// text.
		List<Button> buttons = new LinkedList<Button>();
		for (int i = 0; i <= 9; i++)
		{
			Button button = new Button(context);
			button.setPadding(1, 1, 1, 1);
			button.setBackgroundDrawable(buttonBg);
			button.setText(String.valueOf(i));
			button.setTextSize(25);
			button.setOnClickListener(clickListener);
			button.setOnTouchListener(touchListener);
			button.setTag(0);

			buttons.add(button);
		}

		// digit keys are placed in random order
		Random random = new Random();

		LinearLayout firstRow = new LinearLayout(context);
		// Height 0 with weight 1 splits the container height evenly among the three rows.
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, 0, 1F);
		firstRow.setLayoutParams(layoutParams);
		firstRow.setBackgroundColor(Color.TRANSPARENT);
		for (int i = 0; i <= 2; i++)
		{
			// Each pick takes a uniform index among the buttons still in the list (10 - i of them,
			// since i have been removed), which gives an unbiased shuffle. For example, at i = 0
			// any of ten can be picked, and at i = 9 nextInt(1) takes the last one. For this
			// reason the counter keeps counting across rows.
			int index = random.nextInt(10 - i);
			Button button = buttons.remove(index);
			// Width 0 with weight 1 gives each key in the row, delete included, an equal share of
			// the width.
			LinearLayout.LayoutParams buttonLayoutParams = new LinearLayout.LayoutParams(
					0, LayoutParams.FILL_PARENT, 1F);
			buttonLayoutParams.rightMargin = 5;
			buttonLayoutParams.bottomMargin = 5;
			button.setLayoutParams(buttonLayoutParams);

			firstRow.addView(button);
		}

		// Delete gets tag 1 and a long-click listener that sends clear, in addition to the plain
		// click that sends delete.
		Button deleteButton = new Button(context);
		LinearLayout.LayoutParams deleteButtonParams = new LinearLayout.LayoutParams(
				0, LayoutParams.FILL_PARENT, 1F);
		deleteButtonParams.bottomMargin = 5;
		deleteButton.setLayoutParams(deleteButtonParams);
		deleteButton.setBackgroundDrawable(deleteBg);
		deleteButton.setTag(1);
		deleteButton.setOnTouchListener(touchListener);
		deleteButton.setOnLongClickListener(longClickListener);
		deleteButton.setOnClickListener(clickListener);
		firstRow.addView(deleteButton);

		container.addView(firstRow);

		LinearLayout secondRow = new LinearLayout(context);
		secondRow.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, 0, 1F));
		secondRow.setBackgroundColor(Color.TRANSPARENT);
		for (int i = 3; i <= 6; i++)
		{
			int index = random.nextInt(10 - i);
			Button button = buttons.remove(index);
			LinearLayout.LayoutParams buttonLayoutParams = new LinearLayout.LayoutParams(
					0, LayoutParams.FILL_PARENT, 1F);
			// The fourth key ends this row, so it gets no right margin; the other rows end in
			// delete or hide, which also have none.
			if (i != 6)
				buttonLayoutParams.rightMargin = 5;
			buttonLayoutParams.bottomMargin = 5;
			button.setLayoutParams(buttonLayoutParams);

			secondRow.addView(button);
		}
		container.addView(secondRow);

		LinearLayout thirdRow = new LinearLayout(context);
		thirdRow.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, 0, 1F));
		thirdRow.setBackgroundColor(Color.TRANSPARENT);
		for (int i = 7; i <= 9; i++)
		{
			int index = random.nextInt(10 - i);
			Button button = buttons.remove(index);
			LinearLayout.LayoutParams buttonLayoutParams = new LinearLayout.LayoutParams(
					0, LayoutParams.FILL_PARENT, 1F);
			buttonLayoutParams.rightMargin = 5;
			buttonLayoutParams.bottomMargin = 5;
			button.setLayoutParams(buttonLayoutParams);
			thirdRow.addView(button);
		}

		// Hide gets tag 2 and no long-click listener.
		Button hideButton = new Button(context);
		LinearLayout.LayoutParams hideButtonParams = new LinearLayout.LayoutParams(
				0, LayoutParams.FILL_PARENT, 1F);
		hideButtonParams.bottomMargin = 5;
		hideButton.setLayoutParams(hideButtonParams);
		hideButton.setBackgroundDrawable(hideBg);
		hideButton.setTag(2);
		hideButton.setOnTouchListener(touchListener);
		hideButton.setOnClickListener(clickListener);
		thirdRow.addView(hideButton);
		container.addView(thirdRow);
		return container;
	}

	/**
	 * Returns a non-null bitmap or throws; the checked exception for a missing asset leaves
	 * undeclared through sneakyThrow.
	 */
	private Bitmap loadBitmap(String bitmapName) 
	{
		try
		{
			Bitmap bitmap = ImageLoader.loadBitmap(SdkConfig.getContext(), bitmapName);
			if(null == bitmap)
			{
				throw new Exception("error,"+bitmapName+" is not exist!");
			}
			return bitmap;
		} catch (Exception e)
		{
			throw sneakyThrow(e);
		}
	}
	
	/**
	 * Two rows of five shuffled digits, ending in delete and hide. Here each digit key gets its
	 * own drawable from the button asset instead of the shared buttonBg, but KeyTouchListener sets
	 * buttonBg on release, so a key that has been pressed ends up with the shared one.
	 */
	private View buildCompactKeypad(Context context)
	{
		LinearLayout container = new LinearLayout(context);
		LinearLayout.LayoutParams containerParams = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		container.setOrientation(LinearLayout.VERTICAL);
		container.setLayoutParams(containerParams);
		container.setBackgroundDrawable(keyboardBg);
		container.setPadding(5, 5, 5, 5);
		// loadBitmap throws on a missing asset, and that failure escapes getView and showAt.
		Bitmap bitmap = loadBitmap("mmiap/image/vertical/keyboard_button.png");
		
		List<Button> buttons = new LinkedList<Button>();
		for (int i = 0; i <= 9; i++)
		{
			Button button = new Button(context);
			button.setPadding(1, 1, 1, 1);
			if (bitmap != null)
			{
				button.setBackgroundDrawable(new BitmapDrawable(bitmap));
			}
			button.setText(String.valueOf(i));
			button.setTextSize(25);
			button.setOnClickListener(clickListener);
			button.setOnTouchListener(touchListener);
			button.setTag(0);
			buttons.add(button);
		}

		// digit keys are placed in random order
		Random random = new Random();
		LinearLayout firstRow = new LinearLayout(context);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, 0, 1F);
		firstRow.setLayoutParams(layoutParams);
		firstRow.setBackgroundColor(Color.TRANSPARENT);
		for (int i = 0; i <= 4; i++)
		{
			// Same shuffle as the full layout: i counts removed buttons, so 10 - i is the list
			// size. In the second row, i = 5 to 9 draws from five, then four, and so on down to
			// one.
			Button button = buttons.remove(random.nextInt(10 - i));
			LinearLayout.LayoutParams buttonLayoutParams = new LinearLayout.LayoutParams(
					0, LayoutParams.FILL_PARENT, 1F);
			buttonLayoutParams.rightMargin = 5;
			buttonLayoutParams.bottomMargin = 5;
			button.setLayoutParams(buttonLayoutParams);
			firstRow.addView(button);
		}

		Button deleteButton = new Button(context);
		LinearLayout.LayoutParams deleteButtonParams = new LinearLayout.LayoutParams(
				0, LayoutParams.FILL_PARENT, 1F);
		deleteButtonParams.bottomMargin = 5;
		deleteButton.setLayoutParams(deleteButtonParams);
		deleteButton.setBackgroundDrawable(deleteBg);
		deleteButton.setTag(1);
		deleteButton.setOnLongClickListener(longClickListener);
		deleteButton.setOnTouchListener(touchListener);
		deleteButton.setOnClickListener(clickListener);
		firstRow.addView(deleteButton);

		container.addView(firstRow);

		LinearLayout secondRow = new LinearLayout(context);
		secondRow.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, 0, 1F));
		secondRow.setBackgroundColor(Color.TRANSPARENT);
		for (int i = 5; i <= 9; i++)
		{
			Button button = buttons.remove(random.nextInt(10 - i));
			LinearLayout.LayoutParams buttonLayoutParams = new LinearLayout.LayoutParams(
					0, LayoutParams.FILL_PARENT, 1F);
			buttonLayoutParams.rightMargin = 5;
			buttonLayoutParams.bottomMargin = 5;
			button.setLayoutParams(buttonLayoutParams);
			secondRow.addView(button);
		}

		Button hideButton = new Button(context);
		LinearLayout.LayoutParams hideButtonParams = new LinearLayout.LayoutParams(
				0, LayoutParams.FILL_PARENT, 1F);
		hideButtonParams.bottomMargin = 5;
		hideButton.setLayoutParams(hideButtonParams);
		hideButton.setBackgroundDrawable(hideBg);
		hideButton.setTag(2);
		hideButton.setOnTouchListener(touchListener);
		hideButton.setOnClickListener(clickListener);
		secondRow.addView(hideButton);
		container.addView(secondRow);

		return container;
	}

	/**
	 * Each field loads only while it is null, so a repeat call fills only what an earlier failed
	 * call left. Assets load in field order, and the first failure throws, leaving the rest null.
	 */
	private void loadDrawables()
	{
		try{
			String errorStr = "error!",readErrorStr="read failed!";
			if (keyboardBg == null)
			{
				// keyboardBg is read through ImageLoader directly; the others go through
				// loadBitmap, which throws on a missing asset.
				Bitmap bitmap = ImageLoader.loadBitmap(SdkConfig.getContext(),
						"mmiap/image/vertical/keyboard_bg.png");
				if (bitmap == null)
					throw new Exception(errorStr+"mmiap/image/vertical/keyboard_bg.png"+readErrorStr);
				keyboardBg = new BitmapDrawable(bitmap);
			}
			
			if (buttonBg == null)
			{
				Bitmap bitmap = loadBitmap("mmiap/image/vertical/keyboard_button.png");
				if (bitmap == null)
					throw new Exception(errorStr+"mmiap/image/vertical/keyboard_button.png"+readErrorStr);
				buttonBg = new BitmapDrawable(bitmap);
			}
			
			if (deleteBg == null)
			{
				Bitmap bitmap = loadBitmap("mmiap/image/vertical/keyboard_button_delete.png");
				if (bitmap == null)
					throw new Exception(errorStr+"mmiap/image/vertical/keyboard_button_delete.png"+readErrorStr);
				deleteBg = new BitmapDrawable(bitmap);
			}
			if (hideBg == null)
			{
				Bitmap bitmap = loadBitmap("mmiap/image/vertical/keyboard_button_hide.png");
				if (bitmap == null)
					throw new Exception(errorStr+"mmiap/image/vertical/keyboard_button_hide.png"+readErrorStr);
				hideBg = new BitmapDrawable(bitmap);
			}
			if (pressBg == null)
			{
				Bitmap bitmap = loadBitmap("mmiap/image/vertical/keyboard_button_press.png");
				if (bitmap == null)
					throw new Exception(errorStr+"mmiap/image/vertical/keyboard_button_press.png"+readErrorStr);
				pressBg = new BitmapDrawable(bitmap);
			}
			if (hidePressBg == null)
			{
				Bitmap bitmap = loadBitmap("mmiap/image/vertical/keyboard_button_hide_press.png");
				if (bitmap == null)
					throw new Exception(errorStr+"mmiap/image/vertical/keyboard_button_hide_press.png"+readErrorStr);
				hidePressBg = new BitmapDrawable(bitmap);
			}
			if (deletePressBg == null)
			{
				Bitmap bitmap = loadBitmap("mmiap/image/vertical/keyboard_button_delete_press.png");
				if (bitmap == null)
					throw new Exception(errorStr+"mmiap/image/vertical/keyboard_button_delete_press.png"+readErrorStr);
				deletePressBg = new BitmapDrawable(bitmap);
			}
		}catch(Exception e)
		{
			throw sneakyThrow(e);
		}
		
	}
	
	/**
	 * useFullKeypad true builds the three-row keypad, false the two-row one. Each call builds new
	 * views with a fresh shuffle.
	 */
	public View getView()
	{
		return this.useFullKeypad ? buildFullKeypad(SdkConfig.getContext()) : buildCompactKeypad(SdkConfig.getContext());
	}

	public void showAt(View anchor)
	{
		this.anchor = anchor;
		// useFullKeypad is reset on every call, but the popup is built only once, so the layout
		// chosen on the first call persists.
		this.useFullKeypad = !ImageLoader.landscape;
		// Because the popup keeps the view from its first build, the digit order stays as first
		// shuffled across later shows of this keyboard.
		if (this.popup == null)
			this.popup = new PopupWindow(getView(), LayoutParams.FILL_PARENT,
					ImageLoader.keyboardHeight);
		// The check avoids showing a popup that is already visible.
		if (!this.popup.isShowing())
			this.popup.showAtLocation(this.anchor, Gravity.BOTTOM, 0, 0);
	}

	// Rethrows the given throwable unchanged without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
	{
		// The unchecked cast to T is erased at runtime, so the original throwable is thrown as is.
		// The RuntimeException return type only lets callers write throw sneakyThrow(e); the
		// method never returns.
		throw (T) thrown;
	}
}
