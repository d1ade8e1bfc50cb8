/*
 * Runs a shake-to-vote screen: the user picks the host or guest button, shakes the phone, and how
 * long the shaking lasts becomes a point score. Each shake restarts a short countdown, so the
 * countdown ends only once shaking stops; that plays a hint animation whose end computes the
 * points and flies the score toward the chosen side of the room header. The end of that flight
 * fades the side's highlight. The end of the fade adds the points to the on-screen tally, sends
 * the vote in the background and shows the choice buttons again. The fields choiceIndex, points
 * and started carry one vote through this chain of animation callbacks.
 */
package com.evrotia.app.broadcastroom.ui;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.support.v4.app.Fragment;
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
import com.evrotia.app.broadcastroom.view.BezierAnimation;
import com.evrotia.app.broadcastroom.view.CenterRadioButton;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class BroadcastShakeFragment extends Fragment implements ShakeDetector.OnShakeListener {

	private ViewPager viewPager;
	
	public RelativeLayout hintContainer;
	private ImageView hintView;
	public Button hostButton;
	public Button guestButton;
	
	public int[] tabIds;
	public RadioGroup tabGroup;
	
	private View choiceTabView;
	private View votePointer;
	private View votingView;
	private View resultView;
	private View hostView;
	private View guestView;
	private TextView scoreText;
	private View rootView;
	private View choicesView;
	private Animation shakeAnimation;
	private ShakeDetector shakeSensor;
	
	private ArrayList<View> pages;
	private long startTime;
	private long endTime;
	/**
	 * Score of the current vote, set when the hint animation ends and read later by the tally
	 * update and the vote request.
	 */
	private long points;
	/**
	 * Holds hostChoice or guestChoice; set by the button clicks and read by each animation
	 * callback to pick the side.
	 */
	private int choiceIndex;
	final private int hostChoice = 0x0;
	final private int guestChoice = 0x1;
	/**
	 * True from the first shake of a vote until the score's flight ends; it keeps startTime at the
	 * first shake and keeps the footer tabs disabled meanwhile.
	 */
	private boolean started = false;
	private Vibrator vibrator;
	/**
	 * Countdown for the current pause in shaking; replaced on every shake.
	 */
	private CountdownTimer countdown;
	private BroadcastBaseActivity activity;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		activity = (BroadcastBaseActivity) getActivity();
		vibrator = (Vibrator) activity.getApplication().getSystemService(Context.VIBRATOR_SERVICE);

		rootView = inflater.inflate(R.layout.fragment_shake, container, false);
		
		votingView = inflater.inflate(R.layout.shake_voting, null);
		choicesView = votingView.findViewById(R.id.shake_choices);
		
		tabGroup = (RadioGroup) rootView.findViewById(R.id.shake_tabs);
		viewPager = (ViewPager) rootView.findViewById(R.id.shake_views);
		
		hostButton = (Button) votingView.findViewById(R.id.shake_choose_host);
		guestButton = (Button) votingView.findViewById(R.id.shake_choose_guest);
		
		hintContainer = (RelativeLayout) votingView.findViewById(R.id.shake_hint_container);
		hintView = (ImageView) votingView.findViewById(R.id.shake_hint);
		
		// These views belong to the hosting activity, so the fragment relies on being attached to
		// a BroadcastBaseActivity; the cast above fails otherwise.
		resultView = activity.shakeCover;
		hostView = activity.hostLogoCoverLight;
		guestView = activity.guestLogoCoverLight;
		scoreText = activity.shakeVotesText;

		choiceTabView = activity.roomHeadView;
		
		votePointer = activity.roomHeadTitles;
		
		pages = new ArrayList<View>();
		pages.add(votingView);
		
		// A position in this array is the page index used by both listeners below.
		tabIds = new int[] { R.id.shake_voting, R.id.shake_ranking };
		
		// Waits until both button labels are available, then sets them on the UI thread.
		Runnable r = new Runnable() {
			
			@Override
			public void run() {

				// Polls the activity's names off the UI thread; the buttons are only changed
				// through the handler, because views may only be touched on the UI thread.
				while(true) {
					if(activity.hostName.trim().length() > 0 && activity.guestName.trim().length() > 0) {
						break;
					}
				}
				handler.obtainMessage(0x0).sendToTarget();
			}
		};
		Thread t = new Thread(r);
		t.start();
		
		viewPager.setAdapter(new ViewListPagerAdapter(pages));
		
		
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			// Keeps the tab row in step when the user swipes between pages.
			@Override
			public void onPageSelected(int position) {
				((CenterRadioButton) rootView.findViewById(tabIds[position])).setChecked(true);
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {	}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {	}
		});
		
		tabGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				viewPager.setCurrentItem(indexOfTab(checkedId), true);
			}

			// Maps a checked tab id to its page index; an unknown id falls back to page 0.
			public int indexOfTab(int checkedId) {
				for ( int i = 0; i < tabIds.length; i++) {
					if(tabIds[i] == checkedId) {
						return i;
					}
				}
				return 0;
			}
		});
		
		// Only creates a detector when none exists; onResume may later replace it.
		if(null == shakeSensor) {
			Context context = getActivity();
			shakeSensor= new ShakeDetector(context);
			shakeSensor.setShakeListener(this);
		}
	
		hostButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				// Hides the choices and shows the shake hint; the vote then waits for the first
				// shake reported to onShake.
				choiceIndex = hostChoice;
				
				choicesView.setVisibility(View.GONE);
				hintContainer.setVisibility(View.VISIBLE);
				hintView.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.tiny_shake));
				
				shakeSensor.start();
			}
		});
		
		guestButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				choiceIndex = guestChoice;
				
				choicesView.setVisibility(View.GONE);
				hintContainer.setVisibility(View.VISIBLE);
				hintView.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.tiny_shake));
				
				shakeSensor.start();
			}
		});
		
		((RadioButton)tabGroup.getChildAt(0)).setChecked(true);
		
		shakeAnimation = AnimationUtils.loadAnimation(activity, R.anim.shake);
		shakeAnimation.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {}
			
			@Override
			public void onAnimationRepeat(Animation animation) {}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				
				// Runs once the countdown has played the hint animation, that is, after the user
				// stopped shaking.
				vibrator.vibrate(800);
				// Points are whole seconds of shaking plus one, times 1.5, then truncated. For
				// example, 3200 ms gives 3200/1000 = 3, +1 = 4, ×1.5 = 6 points. Under one second
				// still gives 1.5, truncated to 1.
				endTime = System.currentTimeMillis();
				// Points grow with the shaking time in whole seconds.
				points = (long)( (Math.round(endTime - startTime) / 1000 + 1) * 1.5f);
				
				activity.shakeVotesText.setText(points+"");
				hintContainer.setVisibility(View.GONE);
				
				FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
				params.gravity = Gravity.CENTER_HORIZONTAL;
				// Centres the score text horizontally and places it vertically at the middle of
				// the voting page, measured below the header and the tab row.
				params.topMargin = activity.roomHeadView.getHeight() + tabGroup.getHeight() + votingView.getHeight()/2 - (int)scoreText.getTextSize()/2;
				scoreText.setLayoutParams(params);
				
				resultView.setVisibility(View.VISIBLE);
				
				AnimationSet set = new AnimationSet(true);
				
				// Shrinks the score to nothing over 2000 ms while it moves.
				set.addAnimation(createScaleAnimation(1, 0, 1, 0));
				
				// Larger scores get a larger horizontal offset, 48 dp instead of 24 dp, added to
				// the flight's end point.
				int y = points > 10 ? 48 : 24;
				
				switch (choiceIndex) {
					case hostChoice:
						// Ends one eighth across the header, measured from its centre, at the
						// title's vertical centre. For example, an 800 px header gives x = 100 -
						// 400 = -300 px plus the dp offset.
						set.addAnimation(createMoveAnimation(0, choiceTabView.getWidth()/8 - choiceTabView.getWidth()/2 + DisplayUtils.dpToPx(getActivity(), y), 0, choiceTabView.getHeight()/2 - votePointer.getHeight()/2 - params.topMargin));
						break;
						
					case guestChoice:
						// Same flight toward seven eighths of the header width: for an 800 px
						// header, x = 700 - 400 = 300 px plus the dp offset.
						set.addAnimation(createMoveAnimation(0, choiceTabView.getWidth()/8*7 - choiceTabView.getWidth()/2 + DisplayUtils.dpToPx(getActivity(), y), 0, choiceTabView.getHeight()/2 - votePointer.getHeight()/2 - params.topMargin));
						break;
						
					default:
						break;
				}
				
				scoreText.startAnimation(set);
			}
			
		});
		
		return rootView;
	}
	
    /**
     * Built as a field, so it runs on the looper of the thread that constructs the fragment;
     * message 0 is sent once both names are known.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 0x0:
            	hostButton.setText(activity.hostName);
            	guestButton.setText(activity.guestName);
                break;
            default:
                break;
            }
        };
    };
	
	private ScaleAnimation createScaleAnimation(float fx, float tx, float fy, float ty) {
		ScaleAnimation s = new ScaleAnimation(fx, tx, fy, ty);
		s.setDuration(2000);
		return s;
	}

	/**
	 * Fades a side's highlight out over 500 ms; the end of the fade applies the vote.
	 */
	private AlphaAnimation createAlphaAnimation(float fx, float tx) {
		AlphaAnimation a = new AlphaAnimation(fx, tx);
		a.setDuration(500);
		a.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {}
			
			@Override
			public void onAnimationRepeat(Animation animation) {}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				
				switch (choiceIndex) {
					case hostChoice:
						hostView.setVisibility(View.GONE);
						// The tally text must hold an integer or parseInt throws; the new tally is
						// the old one plus points, e.g. 12 + 6 = 18.
						activity.hostSupportUsersText.setText(Integer.parseInt(activity.hostSupportUsersText.getText().toString()) + points + "");
						// Host and guest send different parameter-name pairs, together with the
						// activity's vote id for that side.
						new SendVoteTask(activity.hostVotes).execute("vn1", "v1");
						break;
						
					case guestChoice:
						guestView.setVisibility(View.GONE);
						activity.guestSupportUsersText.setText(Integer.parseInt(activity.guestSupportUsersText.getText().toString()) + points + "");
						new SendVoteTask(activity.guestVotes).execute("vn2", "v2");
						break;
				}
				
				activity.updateVoteBars(Integer.parseInt(activity.hostSupportUsersText.getText().toString()), Integer.parseInt(activity.guestSupportUsersText.getText().toString()));
				
				hintContainer.setVisibility(View.GONE);
				// Showing the choices again ends this vote; the next button click starts a new
				// one.
				choicesView.setVisibility(View.VISIBLE);
			}
		});
		
		return a;
	}

	/**
	 * Moves the score text over 2000 ms; the end of the move starts the highlight fade and
	 * re-enables the footer tabs.
	 */
	private BezierAnimation createMoveAnimation(float fx, float tx, float fy,
			float ty) {
		BezierAnimation t = new BezierAnimation(fx, tx, fy, ty);
		t.setDuration(2000);
		t.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {}
			
			@Override
			public void onAnimationRepeat(Animation animation) {}
			
			@Override
			public void onAnimationEnd(Animation animation) {

				switch (choiceIndex) {
					case hostChoice:
						hostView.setVisibility(View.VISIBLE);
						hostView.startAnimation(createAlphaAnimation(1, 0));
						break;
						
					case guestChoice:
						guestView.setVisibility(View.VISIBLE);
						guestView.startAnimation(createAlphaAnimation(1, 0));
						break;
				}
				
				resultView.setVisibility(View.GONE);
				// Cleared only here, so the first shake of the next vote records a fresh start
				// time.
				started = false;
				DisplayUtils.setGroupEnabled(activity.footTabGroup, true);
			}
		});

		return t;
	}

	@Override
	public void onPause() {
		super.onPause();
		
		// Stops shake reports while the fragment is not in the foreground.
		if(null != shakeSensor) {
			shakeSensor.stop();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		
		// Restarts listening only if a vote was waiting for shakes; otherwise a new detector
		// replaces the old one and is not started here.
		if(null != shakeSensor && hintContainer.getVisibility() == View.VISIBLE) {
			shakeSensor.start();
		}
		else {
			Context context = getActivity();
			shakeSensor = new ShakeDetector(context);
			shakeSensor.setShakeListener(this);
		}
	}
	
	@Override
	public void onShake() {
		
		 // Only the first shake of a vote records the start time and locks the footer tabs.
		 if(!started) {
			 started = true;
			 startTime = System.currentTimeMillis();
			 DisplayUtils.setGroupEnabled(activity.footTabGroup, false);
		 }
		
		 if (countdown != null) {
            countdown.cancel();
         }
				
		 // Restarted on every shake; fires once shaking has stopped.
		 countdown = new CountdownTimer(500, 250) {
			
			@Override
			public void onFinish() {
				// Stopping the detector first keeps further shakes from restarting the countdown
				// during the animation.
				shakeSensor.stop();
				hintView.startAnimation(shakeAnimation);
			}
		};
		
		countdown.start();
	}

	public class SendVoteTask extends AsyncTask<String, Void, Boolean>
	{

		/**
		 * Vote id of the chosen side, sent as the value of the first parameter name.
		 */
		int choiceId;
		
		
		public SendVoteTask(int id) { choiceId = id; }
		
		@Override
		protected Boolean doInBackground(String... params) {
			return requestVote(params);
		}
		
		protected Boolean requestVote( String... params) {

			// The query carries the room id, the first name with the side's vote id and the second
			// name with points; points is read when the task runs, not when it is created.
			String getURL = "http://live.broadcast.example:88/goscore/Livedata/NLEmceeSentenceTimely.ashx?gb=4&lid="+activity.roomId+"&" + params[0]+"="+choiceId+"&" + params[1] + "=" + points;
			HttpGet get = new HttpGet(getURL);
			DefaultHttpClient client = new DefaultHttpClient();
			HttpResponse responseGet;
			try {
				responseGet = client.execute(get);
				responseGet.getStatusLine().getStatusCode();
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				// Releases the client's connections whether the request succeeded or failed;
				// failures are only printed.
				client.getConnectionManager().shutdown();
			}
			
			return null;
		}
	}
	
}
