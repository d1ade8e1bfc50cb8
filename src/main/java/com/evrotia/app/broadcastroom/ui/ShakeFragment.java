/*
 * Shake-to-vote panel: the user picks the host or guest side and shakes the phone, and the shaking
 * time becomes votes. The votes are shown as a count that flies to that side's logo, then added to
 * that side's totals and posted to the server. The steps form a chain of callbacks. ShakeDetector
 * calls onShake, which restarts a countdown. When the countdown finishes, detection stops and the
 * hint shake animation plays. Its end computes votes and starts a scale-plus-Bezier flight; the
 * flight's end fades the chosen logo cover, and the fade's end updates the counts and shows the
 * choices again. The fields choice, startTime, votesEarned and started are shared across these
 * callbacks, and many views are borrowed from the hosting BaseActivity.
 */
package com.evrotia.app.broadcastroom.ui;

import android.annotation.SuppressLint;
import android.app.Service;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evrotia.app.broadcastroom.R;
import com.evrotia.app.broadcastroom.adapter.ViewListPagerAdapter;
import com.evrotia.app.broadcastroom.data.CountdownTimer;
import com.evrotia.app.broadcastroom.data.DisplayUtils;
import com.evrotia.app.broadcastroom.input.ShakeDetector;
import com.evrotia.app.broadcastroom.input.ShakeDetector.OnShakeListener;
import com.evrotia.app.broadcastroom.view.BezierAnimation;
import com.evrotia.app.broadcastroom.view.CenterRadioButton;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;

public class ShakeFragment extends Fragment implements OnShakeListener{

	/**
	 * Logo covers for each side, taken from the activity; the chosen one is shown and faded out
	 * after the vote count lands.
	 */
	private View hostResultView;
	private View guestResultView;
	private ShakeDetector shakeManager;
	private TextView timerText;
	
	private View mainView;
	private View voteView;
	private View choicesView;
	public RadioGroup tabGroup;
	private ViewPager viewPager;
	private ImageView hintImage;
	public Button chooseHostButton;
	public Button chooseGuestButton;
	public RelativeLayout hintContainer;

	private ArrayList<View> pages;
	
	private View resultView;
	private View targetView;
	private View indicatorView;

	/**
	 * Chosen side, either hostIndex or guestIndex; those two are constant finals, so they can
	 * serve as case labels in the callbacks' switches.
	 */
	private int choice;
	private final int hostIndex = 0;
	private final int guestIndex = 1;
	
	private Animation shakeAnimation;
	
	private Vibrator vibrator;
	private CountdownTimer countdownTimer;
	/**
	 * startTime is taken at the first shake of a round and endTime when the hint shake animation
	 * ends; their difference drives votesEarned.
	 */
	private long startTime;
	private long endTime;
	/**
	 * True from the first shake until the flight animation ends; it keeps later shakes from
	 * resetting startTime and spans the time the foot tabs are disabled.
	 */
	private boolean started = false;

	private long votesEarned;

	private BaseActivity activity;

	/**
	 * Posts one support vote for a side of game gameId, with the path built from the id and
	 * type[0], which callers pass as host or guest. Each run makes its own HttpClient and shuts
	 * its connection manager down in finally, whether or not execute threw; protocol and IO errors
	 * are only printed.
	 */
	public class SupportVoteTask extends AsyncTask<String, Void, Boolean> {

		long gameId;
		
		public SupportVoteTask(long gameId) {
			this.gameId = gameId;
		}
		
		@Override
		protected Boolean doInBackground(String... type) {
			HttpPost postPath = new HttpPost("http://broadcast.example/comment/program/"+gameId+"/support/"+type[0]);
			HttpResponse response;
			HttpClient httpClient = new DefaultHttpClient();  
			try {  
				response = httpClient.execute(postPath);
				response.getStatusLine().getStatusCode();
			} catch (ClientProtocolException e) {  
			   e.printStackTrace(); 
			} catch (IOException e) {  
			   e.printStackTrace(); 
			} finally {
				httpClient.getConnectionManager().shutdown();
			}
			return null;
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {

		// The cast requires the host to be a BaseActivity, whose names, views and counters this
		// fragment reads throughout.
		activity = (BaseActivity) getActivity();
		vibrator = (Vibrator) activity.getApplication().getSystemService(Service.VIBRATOR_SERVICE);
		
		mainView = inflater.inflate(R.layout.fragment_shake, container, false);
		// Inflated with no parent so it can be handed to the pager as a page.
		voteView = inflater.inflate(R.layout.shake_voting, null);
		choicesView = voteView.findViewById(R.id.shake_choices);
		tabGroup = (RadioGroup)mainView.findViewById(R.id.shake_tabs);
		viewPager = (ViewPager)mainView.findViewById(R.id.shake_views);
		chooseHostButton = (Button) voteView.findViewById(R.id.shake_choose_host);
		chooseGuestButton = (Button) voteView.findViewById(R.id.shake_choose_guest);
		hintContainer = (RelativeLayout) voteView.findViewById(R.id.shake_hint_container);
		hintImage = (ImageView) voteView.findViewById(R.id.shake_hint);
		
		// These views belong to the activity's layout; timerText is the same view as
		// activity.shakeVotesText.
		resultView = activity.shakeCover;
		hostResultView = activity.hostLogoCover;
		guestResultView = activity.guestLogoCover;
		timerText = activity.shakeVotesText;
		targetView = activity.headView;
		indicatorView = activity.headTitles;

		pages = new ArrayList<View>();
		pages.add(voteView);
		pageIds = new int[]{R.id.shake_voting, R.id.shake_ranking};

		// Wait until both team names are known, then show them on the buttons.
		new Thread(new Runnable() {

			@Override
			public void run() {
				// Both names must be non-null, and because lengths are taken after trim,
				// whitespace-only names keep the loop going. The result goes through handler, so
				// the buttons are updated on the handler's thread rather than this one.
				while (!(activity.hostName.trim().length()>0 && activity.guestName.trim().length() > 0)) {
				}
				handler.obtainMessage(0).sendToTarget();
			}
			
		}).start();

		viewPager.setAdapter(new ViewListPagerAdapter(pages));
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			// Keeps the tab bar in step with swipes by checking the tab whose id sits at the page
			// index.
			@Override
			public void onPageSelected(int index) {
				((CenterRadioButton) mainView.findViewById(pageIds[index])).setChecked(true);
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {}
		});

		tabGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup arg0, int id) {
				// Maps the checked tab id to its position in pageIds; an id that is not found
				// leaves index 0, the first page. It also runs during setup, when the first tab is
				// checked below.
				int index = 0;
				for (int i = 0; i < pageIds.length; i++) {
					if (pageIds[i] == id){
						index = i; 
						break;
					}
				}
				viewPager.setCurrentItem(index, true);
			}
		});
		
		// Fragment fields outlive view recreation, so an existing detector is kept rather than
		// replaced.
		if (shakeManager == null) {
			FragmentActivity activity = getActivity();
			shakeManager = new ShakeDetector(activity);
			shakeManager.setShakeListener(this);
		}
		
		((RadioButton)tabGroup.getChildAt(0)).setChecked(true);
		
		chooseHostButton
		.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Starts a round: records the side, swaps the choice buttons for the shake hint
				// and begins listening for shakes. The guest button does the same with guestIndex.
				choice = hostIndex;
				choicesView.setVisibility(View.GONE);
				hintContainer.setVisibility(View.VISIBLE);
				hintImage.startAnimation(AnimationUtils.loadAnimation(activity, 
						R.anim.tiny_shake));
				shakeManager.start();
			}
		});
		
		chooseGuestButton
		.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				choice = guestIndex;
				choicesView.setVisibility(View.GONE);
				hintContainer.setVisibility(View.VISIBLE);
				hintImage.startAnimation(AnimationUtils.loadAnimation(activity,
						R.anim.tiny_shake));
				shakeManager.start();
			}
		});

		shakeAnimation = AnimationUtils.loadAnimation(activity, R.anim.shake);
		shakeAnimation.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				// Runs once shaking has paused: it buzzes for 800 ms, then turns the elapsed time
				// into votes.
				vibrator.vibrate(800);
				endTime = System.currentTimeMillis();
				// Votes grow with the shaking time in seconds.
				votesEarned = (long) ((Math.round(endTime - startTime) / 1000 + 1L) * 1.5F);
				activity.shakeVotesText.setText(votesEarned+"");
				hintContainer.setVisibility(View.GONE);
				FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
				params.gravity = Gravity.CENTER_HORIZONTAL;
				// Centres the count vertically over the vote page below the header and tabs: with
				// header 200, tabs 100, page 600 and text size 40, the margin is 200+100+300-20 =
				// 580.
				params.topMargin = activity.headView.getHeight() + tabGroup.getHeight() + voteView.getHeight()/2 - (int) timerText.getTextSize() / 2;
				timerText.setLayoutParams(params);
				resultView.setVisibility(View.VISIBLE);
				// With true, the shrink and the flight share one interpolator. The shrink goes
				// from full size to nothing over 2000 ms, pivoting at the view's top-left since no
				// pivot is given.
				AnimationSet animationSet = new AnimationSet(true);
				animationSet.addAnimation(createScaleAnimation(1f, 0, 1f, 0));
				// Horizontal pad passed through DisplayUtils.dpToPx; counts above 10 double it to
				// 48.
				int size = 24;
				if (votesEarned > 10) {
					size = 24 * 2;
				}
				// Flight target: the host side lands at one eighth of targetView's width and the
				// guest side at seven eighths, both measured from its centre. For a width of 800
				// that is -300 or +300, plus the pad. Vertically the count moves from
				// params.topMargin to half the header height minus half the indicator height.
				switch (choice) {
				case hostIndex:
					animationSet.addAnimation(createTranslateAnimation(0, targetView.getWidth()/8-targetView.getWidth()/2+DisplayUtils.dpToPx(getActivity(), size), 0, targetView.getHeight()/2-indicatorView.getHeight()/2-params.topMargin));
					break;
				case guestIndex:
					animationSet.addAnimation(createTranslateAnimation(0, targetView.getWidth()/8*7-targetView.getWidth()/2+DisplayUtils.dpToPx(getActivity(), size), 0, targetView.getHeight()/2-indicatorView.getHeight()/2-params.topMargin));
					break;
				}
				timerText.startAnimation(animationSet);
			}
		});
		
		return mainView;
	}

	private ScaleAnimation createScaleAnimation(float fromX, float toX,
			float fromY, float toY) {
		ScaleAnimation scaleAnimation = new ScaleAnimation(fromX, toX, fromY, toY);
		scaleAnimation.setDuration(2000);
		return scaleAnimation;
	}
	
	/**
	 * Fades the chosen logo cover over 500 ms. Its end is the last step of a round, applying the
	 * votes both locally and remotely.
	 */
	private AlphaAnimation createFadeAnimation(float fromAlpha, float toAlpha) {
		AlphaAnimation alphaAnimation = new AlphaAnimation(fromAlpha, toAlpha);
		alphaAnimation.setDuration(500);
		alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				switch (choice) {
				case hostIndex:
					hostResultView.setVisibility(View.GONE);
					// Adds to the shared static tally, then to the shown total. parseInt runs
					// first and the long is added before the empty string turns the sum into text,
					// so 12 and 6 give 18. The support text must hold a plain integer or parseInt
					// throws.
					BaseActivity.hostTapCount += votesEarned;
					activity.hostSupportText.setText(Integer.parseInt(activity.hostSupportText.getText().toString())+votesEarned+"");
					// One POST per round for the chosen side.
					new SupportVoteTask(activity.gameId).execute("host");
					break;
				case guestIndex:
					guestResultView.setVisibility(View.GONE);
					BaseActivity.guestTapCount += votesEarned;
					activity.guestSupportText.setText(Integer.parseInt(activity.guestSupportText.getText().toString())+votesEarned+"");
					new SupportVoteTask(activity.gameId).execute("guest");
					break;
				}
				// The vote bar is redrawn from both displayed totals, so it includes the side just
				// updated.
				activity.updateVoteBar(Integer.parseInt(activity.hostSupportText.getText().toString()), Integer.parseInt(activity.guestSupportText.getText().toString()));
				hintContainer.setVisibility(View.GONE);
				// The choices reappear, ready for the next round.
				choicesView.setVisibility(View.VISIBLE);
			}
		});
		return alphaAnimation;
	}
	
	/**
	 * A 2000 ms flight matching the shrink; its end reveals the chosen logo cover and starts the
	 * fade.
	 */
	private BezierAnimation createTranslateAnimation(float fromXDelta,
			float toXDelta, float fromYDelta, float toYDelta) {
		BezierAnimation translateAnimation = new BezierAnimation(
				fromXDelta, toXDelta, fromYDelta, toYDelta);
		translateAnimation.setDuration(2000);
		translateAnimation.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation arg0) {
				
			}
			
			@Override
			public void onAnimationRepeat(Animation arg0) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation arg0) {
				switch (choice) {
				case hostIndex:
					hostResultView.setVisibility(View.VISIBLE);
					hostResultView.startAnimation(createFadeAnimation(1f, 0));
					break;
				case guestIndex:
					guestResultView.setVisibility(View.VISIBLE);
					guestResultView.startAnimation(createFadeAnimation(1f, 0));
					break;
				}
				// The round ends here: started resets so the next shake records a fresh startTime,
				// and the foot tabs disabled at the first shake are enabled again.
				resultView.setVisibility(View.GONE);
				started = false;
				DisplayUtils.setGroupEnabled(activity.footTabGroup, true);
			}
		});
		return translateAnimation;
	}
	
	/**
	 * The no-argument Handler uses the looper of the thread that creates the fragment; message 0
	 * comes from the name-polling thread.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				chooseHostButton.setText(activity.hostName);
				chooseGuestButton.setText(activity.guestName);
				break;
			}
		};
	};
	public int[] pageIds;
	
	@Override
	public void onPause() {
		super.onPause();
		if (shakeManager != null) {
			shakeManager.stop();
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// This reads the hint container's visibility flag. The else branch builds a new detector
		// but does not start it.
		if (shakeManager != null && hintContainer.getVisibility() == View.VISIBLE) {
			shakeManager.start();
		}else{
		    shakeManager = new ShakeDetector(getActivity());
		    shakeManager.setShakeListener(ShakeFragment.this);
		}
	}
	
	@Override
	public void onShake() {
		if(!started){
			started = true;
			startTime = System.currentTimeMillis();
			DisplayUtils.setGroupEnabled(activity.footTabGroup, false);
		}
		if (countdownTimer != null) {
			countdownTimer.cancel();
		}
		countdownTimer = new CountdownTimer(500, 250) {

			@Override
			public void onFinish() {
				// Stopping the detector first keeps further shakes from feeding this round while
				// the animation chain runs.
				shakeManager.stop();
				hintImage.startAnimation(shakeAnimation);
			}
		};
		countdownTimer.start();
	}

}
