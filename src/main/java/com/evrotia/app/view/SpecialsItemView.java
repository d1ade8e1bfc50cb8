/*
 * Concrete card built in code. create constructs the view and calls onFinishInflate itself, which
 * inflates specials_item into this view and assigns the parent's view fields, so the returned view
 * is ready for bind.
 */
package com.evrotia.app.view;

import android.app.Activity;
import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrotia.app.news.R;

public final class SpecialsItemView extends SpecialItemView {
	
	private Context context;
	private boolean inflated = false;
	
	public SpecialsItemView(Context context) {
		super(context);
		initContext();
	}
	
	private void initContext() {
		this.context = this.getContext();
		if (this.context instanceof Activity) {
			Activity activity = (Activity) this.context;
		}
	}
	
	private void bindViews(){
		categoryView = (TextView)findViewById(R.id.category);
		bannerView = (ImageView)findViewById(R.id.specialBanner);
		titleView = (TextView)findViewById(R.id.specialTitle);
		introView = (TextView)findViewById(R.id.specialIntro);
	}
	
	@Override
	public void onFinishInflate() {
		// The flag keeps a later framework call to onFinishInflate from inflating the layout a
		// second time.
		if (!inflated ) {
			inflated = true;
			inflate(getContext(), R.layout.specials_item, this);
			bindViews();
		}
		super.onFinishInflate();
	}
	
	public static SpecialItemView create(Context context) {
		SpecialsItemView view = new SpecialsItemView(context);
		view.onFinishInflate();
		return view;
	}

}
