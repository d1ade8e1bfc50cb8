/*
 * A touchable list row that inflates the recommended-book item layout into itself, highlights its
 * inner row while a finger is down and reports each release to a registered ClickHandler. Every
 * touch reaches onTouch, which feeds the GestureDetector first and then sets the background colour
 * by action; moving more than 20 density-scaled pixels from the down point clears the highlight,
 * but ACTION_UP still calls the handler. The setters copy the package-visible name, author, style
 * and drawable fields into the views, so those fields must be assigned before the setters are
 * called.
 */
package com.jb.ggbook.ui.component;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jb.ggbook.api.response.model.BookDetail;
import com.jb.ggbook.mini.tool.R;
import com.jb.ggbook.ui.ReaderSettings;

// 书籍详情中的相似书籍item
public class BookIntroViewRecbookItemView extends RelativeLayout implements
		GestureDetector.OnGestureListener, View.OnTouchListener {

	private LayoutInflater inflater = null;
	/**
	 * colorSel is applied on ACTION_DOWN, and colorUnSel restores the row on up, cancel or a long
	 * enough drag.
	 */
	private int colorSel = 0xFFBED9E7;
	private int colorUnSel = 0xffF3F3F3;
	private GestureDetector mGestureDetector;
	/**
	 * Y of the last ACTION_DOWN, which ACTION_MOVE compares against to tell a drag from a press.
	 */
	private float downY;

	ImageView defaultCover = null;
	ImageView bookImg = null;
	TextView bookNameTextView = null;
	TextView bookAuthorTextView = null;
	TextView bookHitsTextView = null;
	/**
	 * Read only by the setters below; setBookHits shows strStyle, not a hit count, in the hits
	 * view.
	 */
	String strName, strAuthor, strStyle;
	View layoutView = null;
	View view = null;
	Drawable srImg;
	int bookId;

	private ClickHandler listener;

	BookDetail data;

	public BookIntroViewRecbookItemView(Context context) {
		super(context);
		inflater = LayoutInflater.from(context);
		mGestureDetector = new GestureDetector(this);
		initView();
	}

	private void initView() {
		// Inflating with this as the root attaches the layout to this RelativeLayout, so the
		// lookups below find its children.
		layoutView = inflater.inflate( R.layout.book_introduction_listview_item_layout, this);
		view = layoutView.findViewById(R.id.listview_item);
		defaultCover = (ImageView) layoutView.findViewById(R.id.default_cover);
		bookImg = (ImageView) layoutView.findViewById(R.id.bookcover);
		bookNameTextView = (TextView) layoutView.findViewById(R.id.name);
		bookAuthorTextView = (TextView) layoutView.findViewById(R.id.author);
		bookHitsTextView = (TextView) layoutView.findViewById(R.id.hits);
		// Listening to its own touches routes every event through onTouch.
		setOnTouchListener(this);
		setFocusable(true);
		setClickable(true);

	}

	@Override
	public boolean onDown(MotionEvent e) {

		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {

		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		// The threshold scales with density: at density 1.5 a vertical drift over 30 px from the
		// gesture start clears the highlight.
		if (Math.abs(e2.getY() - e1.getY()) > 20 * DisplayScaler.density) {
			view.setBackgroundColor(colorUnSel);
		}
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {

	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// The detector sees each event before the switch so that onScroll can also clear the
		// highlight.
		mGestureDetector.onTouchEvent(event);
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			downY = event.getY();
			view.setBackgroundColor(colorSel);
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			view.setBackgroundColor(colorUnSel);
			if (null != listener) {
				// v is the view this listener was registered on, which is this item.
				listener.handleClickListener(v);
			}
		} else if (event.getAction() == MotionEvent.ACTION_MOVE) {

			if (Math.abs(downY - event.getY()) > 20 * DisplayScaler.density) {
				view.setBackgroundColor(colorUnSel);
			}

		} else if (event.getAction() == MotionEvent.ACTION_CANCEL) {

			view.setBackgroundColor(colorUnSel);
		} else if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
		}
		// Returning true consumes every event, which keeps the later move and up events coming to
		// this view.
		return true;
	}

	public void setBookAuthor() {
		bookAuthorTextView.setText(strAuthor);
	}

	public void setBookCover() {
		// A real cover goes on bookImg with a flat grey behind it; a null drawable or the shared
		// default goes on defaultCover instead.
		if (null != srImg&&srImg!=ReaderSettings.defaultDrawable) {
			bookImg.setBackgroundDrawable(srImg);
			defaultCover.setBackgroundColor(0xFFC4C9CC);
		}else{
			defaultCover.setBackgroundDrawable(srImg);
		}
	}

	public void setBookHits() {
		bookHitsTextView.setText(strStyle);
	}

	public void setBookName() {
		bookNameTextView.setText(strName);
	}

	public void setOnListViewListener(ClickHandler l) {
		// Replaces any earlier handler; passing null stops click reporting.
		listener = l;
	}

}
