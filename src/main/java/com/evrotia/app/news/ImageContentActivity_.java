/*
 * Sets up a full-screen image viewer from intent extras and string resources, then wires its
 * toolbar views to actions of NewsImageActivity. Control runs from onCreate to loadResources,
 * which loads strings, reads extras and drops the title bar. It then reaches the parent's onCreate
 * and setContentView, whose override runs bindViews. bindViews looks up the views, attaches click
 * handlers and ends with loadData, so loading starts only once the layout is inflated. readExtras
 * fills the fields at start and again on each setIntent, and IntentBuilder writes the same keys it
 * reads.
 */
package com.evrotia.app.news;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.googlecode.androidannotations.api.SdkVersionHelper;
import com.evrotia.app.entity.ViewPagerImageList;
import com.evrotia.app.view.ImagePager;
import com.evrotia.app.widgets.TextEditPanel;

public final class ImageContentActivity_ extends NewsImageActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Runs before super.onCreate so resource strings and extras are in their fields before the
		// parent's setup, and so the window feature is requested before any content view exists.
		loadResources(savedInstanceState);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_content);
	}

	private void loadResources(Bundle savedInstanceState) {
		Resources resources_ = this.getResources();
		imageUrlFormat = resources_.getString(R.string.imageContentUrl);
		savedPathPrefix = resources_.getString(R.string.imageSaveTips);
		errorMessage = resources_.getString(R.string.imageError);
		readExtras();
		// Must come before setContentView; the platform throws if a window feature is requested
		// after content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}

	/**
	 * Each id is looked up into its field; an id the layout lacks leaves that field null and its
	 * handler is skipped by the null checks below.
	 */
	private void bindViews() {
		commentPanel = ((TextEditPanel) findViewById(R.id.textEditFrame));
		downloadButton = ((ImageView) findViewById(R.id.saveImage));
		moreButton = ((ImageView) findViewById(R.id.imageComment));
		toolbar = findViewById(R.id.commentBackground);
		imagePager = ((ImagePager) findViewById(R.id.viewPager));
		titleView = ((TextView) findViewById(R.id.imageTitle));
		counterView = ((TextView) findViewById(R.id.currentIndex));
		closeButton = ((ImageView) findViewById(R.id.backToNews));
		captionView = ((TextView) findViewById(R.id.submitComment));
		descriptionView = ((TextView) findViewById(R.id.imageIntroduction));
		commentCountView = ((TextView) findViewById(R.id.commentCount));
		// Handlers: saveImage downloads, imageComment opens comments, submitComment shows
		// comments, currentIndex prepares the current image, commentBackground closes and
		// backToNews goes back.
		View view = findViewById(R.id.saveImage);
		if (view != null) {
			view.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					downloadCurrentImage();
				}
			});
		}
		view = findViewById(R.id.imageComment);
		if (view != null) {
			view.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					openComments();
				}
			});
		}
		view = findViewById(R.id.submitComment);
		if (view != null) {
			view.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					showComments();
				}
			});
		}
		view = findViewById(R.id.currentIndex);
		if (view != null) {
			view.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					prepareCurrentImage();
				}
			});
		}
		view = findViewById(R.id.commentBackground);
		if (view != null) {
			view.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					onClose();
				}
			});
		}
		view = findViewById(R.id.backToNews);
		if (view != null) {
			view.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					handleBack();
				}
			});
		}
		// Runs on every setContentView call, so setting content again reloads data as well as
		// rebinding.
		loadData();
	}

	/**
	 * Each overload rebinds after the parent inflates; without this the view fields would stay
	 * null.
	 */
	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		bindViews();
	}

	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params) {
		super.setContentView(view, params);
		bindViews();
	}

	@Override
	public void setContentView(View view) {
		super.setContentView(view);
		bindViews();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only below SDK level 5, and only for the first back press (repeat count 0, so a held key
		// fires once), is onBackPressed called by hand; the event still goes to the parent and its
		// result is returned.
		if (SdkVersionHelper.getSdkInt() < 5
				&& keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			onBackPressed();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Because of erasure this cast checks nothing; the real check runs at the assignment in the
	 * caller, inside its try block, which is why a mismatched extra is still caught there.
	 */
	private <T> T castExtra(Object object) {
		return (T) object;
	}

	/**
	 * Each key is optional: a null bundle, a missing key or a value of the wrong type leaves the
	 * field as it was, the last case with a log entry. Example: withNewsId(42L) stores a long,
	 * which arrives here as a boxed Long, so the cast succeeds.
	 */
	private void readExtras() {
		Intent intent = getIntent();
		Bundle extras = intent.getExtras();
		if (extras != null) {
			if (extras.containsKey("targetImage")) {
				try {
					imageKey = castExtra(extras.get("targetImage"));
				} catch (ClassCastException e) {
					Log.e(ImageContentActivity_.class.getSimpleName(),
							"Could not cast extra to expected type, the field is left to its default value",
							e);
				}
			}
			if (extras.containsKey("newsId")) {
				try {
					newsId = (java.lang.Long) extras.get("newsId");
				} catch (ClassCastException e) {
					Log.e(ImageContentActivity_.class.getSimpleName(),
							"Could not cast extra to expected type, the field is left to its default value",
							e);
				}
			}
			if (extras.containsKey("restContentUrl")) {
				try {
					moreImagesUrlFormat = castExtra(extras.get("restContentUrl"));
				} catch (ClassCastException e) {
					Log.e(ImageContentActivity_.class.getSimpleName(),
							"Could not cast extra to expected type, the field is left to its default value",
							e);
				}
			}
			if (extras.containsKey("knownImages")) {
				try {
					cachedImageList = castExtra(extras.get("knownImages"));
				} catch (ClassCastException e) {
					Log.e(ImageContentActivity_.class.getSimpleName(),
							"Could not cast extra to expected type, the field is left to its default value",
							e);
				}
			}
			if (extras.containsKey("restContentLoaded")) {
				try {
					listLoaded = (java.lang.Boolean) extras
							.get("restContentLoaded");
				} catch (ClassCastException e) {
					Log.e(ImageContentActivity_.class.getSimpleName(),
							"Could not cast extra to expected type, the field is left to its default value",
							e);
				}
			}
			if (extras.containsKey("channelId")) {
				try {
					channelId = (java.lang.Integer) extras.get("channelId");
				} catch (ClassCastException e) {
					Log.e(ImageContentActivity_.class.getSimpleName(),
							"Could not cast extra to expected type, the field is left to its default value",
							e);
				}
			}
		}
	}

	@Override
	public void setIntent(Intent newIntent) {
		// Re-reading here makes a newer intent's extras replace the fields; keys absent from it
		// keep their earlier values.
		super.setIntent(newIntent);
		readExtras();
	}

	/**
	 * Builds an explicit intent to this activity. Each with-method adds one extra under the key
	 * readExtras reads back.
	 */
	public static class IntentBuilder {
		private Context context_;
		private final Intent intent_;

		public IntentBuilder(Context context) {
			this.context_ = context;
			intent_ = new Intent(context, ImageContentActivity_.class);
		}

		public void start() {
			context_.startActivity(intent_);
		}

		public IntentBuilder withTargetImage(String targetImage) {
			this.intent_.putExtra("targetImage", targetImage);
			return this;
		}

		/**
		 * Stored as a long, read back as Long; withRestContentLoaded and withChannelId likewise
		 * store boolean and int, matching the Boolean and Integer casts in readExtras.
		 */
		public IntentBuilder withNewsId(long newsId) {
			this.intent_.putExtra("newsId", newsId);
			return this;
		}

		public IntentBuilder withRestContentUrl(String restContentUrl) {
			this.intent_.putExtra("restContentUrl", restContentUrl);
			return this;
		}

		public IntentBuilder withKnownImages(ViewPagerImageList knownImages) {
			this.intent_.putExtra("knownImages", knownImages);
			return this;
		}

		public IntentBuilder withRestContentLoaded(boolean restContentLoaded) {
			this.intent_.putExtra("restContentLoaded", restContentLoaded);
			return this;
		}

		public IntentBuilder withChannelId(int channelId) {
			this.intent_.putExtra("channelId", channelId);
			return this;
		}
	}

}
