/*
 * Prepares a live-program preview screen from a program passed in the intent, binds its views and
 * click handlers, and moves selected LivePreviewActivity work onto the right threads. onCreate
 * reads the error string and the extra before the parent's onCreate, then setContentView triggers
 * bindViews, which ends in setupViews. dismissProgress and bindProgram are posted to the main
 * thread through handler_, while loadProgramFromDb and saveFavorite run on the background
 * executor. Each returns at once and logs, rather than throws, a runtime exception from the parent
 * code.
 */
package com.evrotia.app.news;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.googlecode.androidannotations.api.BackgroundExecutor;
import com.googlecode.androidannotations.api.SdkVersionHelper;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.evrotia.app.entity.Feedback;
import com.evrotia.app.entity.LiveGame;
import com.evrotia.app.view.AutofitTextView;
import com.evrotia.app.widgets.TextEditPanel;

public final class LivePreviewActivity_ extends LivePreviewActivity {
	/**
	 * Built while the activity is constructed on the main thread, so it binds to the main looper
	 * and posted work runs on the UI thread in post order.
	 */
	private Handler handler_ = new Handler();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		loadResources(savedInstanceState);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.live_preview);
	}

	private void loadResources(Bundle savedInstanceState) {
		Resources resources_ = this.getResources();
		errorMessage = resources_.getString(R.string.web_error_tips);
		readExtras();
	}

	/**
	 * Both the cover image and the state text call toggleFavorite, so a tap on either flips the
	 * favorite.
	 */
	private void bindViews() {
		coverImage = ((ImageView) findViewById(R.id.previewImage));
		commentPanel = ((TextEditPanel) findViewById(R.id.textEditFrame));
		loadingView = ((NewsTitleBar) findViewById(R.id.commentToolBar));
		refreshList = ((PullToRefreshListView) findViewById(R.id.listView));
		subtitleView = ((TextView) findViewById(R.id.previewAnchor));
		favoriteButton = ((TextView) findViewById(R.id.state));
		timeView = ((TextView) findViewById(R.id.previewTime));
		titleView = ((AutofitTextView) findViewById(R.id.previewTitle));
		View view = findViewById(R.id.previewShare);
		if (view != null) {
			view.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					shareProgram(view);
				}
			});
		}
		view = findViewById(R.id.previewImage);
		if (view != null) {
			view.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					toggleFavorite();
				}
			});
		}
		view = findViewById(R.id.state);
		if (view != null) {
			view.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					toggleFavorite();
				}
			});
		}
		// The item listener goes on the inner adapter view; each tapped row's adapter item is cast
		// to Feedback and handed to replyTo.
		AdapterView<?> adapterView = refreshList.getRefreshableView();
		if (adapterView != null) {
			adapterView.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					replyTo((Feedback) parent.getAdapter().getItem(position));
				}
			});
		}
		// Runs only after every field and handler above is set.
		setupViews();
	}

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
		if (SdkVersionHelper.getSdkInt() < 5
				&& keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			onBackPressed();
		}
		return super.onKeyDown(keyCode, event);
	}

	private <T> T castExtra(Object object) {
		return (T) object;
	}

	/**
	 * Only the liveInfo key is read; without it, or with a value of another type, program keeps
	 * its prior value.
	 */
	private void readExtras() {
		Intent intent = getIntent();
		Bundle extras = intent.getExtras();
		if (extras != null) {
			if (extras.containsKey("liveInfo")) {
				try {
					program = castExtra(extras.get("liveInfo"));
				} catch (ClassCastException e) {
					Log.e(LivePreviewActivity_.class.getSimpleName(),
							"Could not cast extra to expected type, the field is left to its default value",
							e);
				}
			}
		}
	}

	@Override
	public void setIntent(Intent newIntent) {
		super.setIntent(newIntent);
		readExtras();
	}

	@Override
	public void dismissProgress() {
		handler_.post(new Runnable() {
			@Override
			public void run() {
				try {
					LivePreviewActivity_.super.dismissProgress();
				} catch (RuntimeException e) {
					Log.e(LivePreviewActivity_.class.getSimpleName(),
							"A runtime exception was thrown while executing code in a runnable",
							e);
				}
			}
		});
	}

	@Override
	public void bindProgram() {
		handler_.post(new Runnable() {
			@Override
			public void run() {
				try {
					LivePreviewActivity_.super.bindProgram();
				} catch (RuntimeException e) {
					Log.e(LivePreviewActivity_.class.getSimpleName(),
							"A runtime exception was thrown while executing code in a runnable",
							e);
				}
			}
		});
	}

	@Override
	public void loadProgramFromDb() {
		BackgroundExecutor.execute(new Runnable() {
			@Override
			public void run() {
				try {
					LivePreviewActivity_.super.loadProgramFromDb();
				} catch (RuntimeException e) {
					Log.e(LivePreviewActivity_.class.getSimpleName(),
							"A runtime exception was thrown while executing code in a runnable",
							e);
				}
			}
		});
	}

	@Override
	public void saveFavorite() {
		BackgroundExecutor.execute(new Runnable() {
			@Override
			public void run() {
				try {
					LivePreviewActivity_.super.saveFavorite();
				} catch (RuntimeException e) {
					Log.e(LivePreviewActivity_.class.getSimpleName(),
							"A runtime exception was thrown while executing code in a runnable",
							e);
				}
			}
		});
	}

	public static class IntentBuilder {
		private Context context_;
		private final Intent intent_;

		public IntentBuilder(Context context) {
			this.context_ = context;
			intent_ = new Intent(context, LivePreviewActivity_.class);
		}

		/**
		 * Hands back the intent for the caller to launch; withLiveInfo adds the program under the
		 * key readExtras reads.
		 */
		public Intent build() {
			return intent_;
		}

		public IntentBuilder withLiveInfo(LiveGame liveInfo) {
			this.intent_.putExtra("liveInfo", liveInfo);
			return this;
		}
	}

}
