/*
 * Runs a flower-gifting panel for a broadcast room: a countdown earns one flower each time it
 * ends, up to 99, and the user sends the saved flowers to a chosen host over HTTP. onCreateView
 * inflates two layouts into a sliding container, reads the user and saved timer state from the
 * "app_prefs" preferences, queues the host and ranking requests on the activity's Volley queue and
 * starts the timer. Volley listeners fill the host list and the name-keyed flowerCounts map, and a
 * send's result reaches the Handler, which updates the counters. onPause saves the time left and
 * the unsent count, and onResume reloads both and rebuilds the timer.
 */
package com.evrotia.app.broadcastroom.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.evrotia.app.broadcastroom.R;
import com.evrotia.app.broadcastroom.adapter.EmceeAdapter;
import com.evrotia.app.broadcastroom.adapter.FlowerContributorAdapter;
import com.evrotia.app.broadcastroom.data.BroadcastParser;
import com.evrotia.app.broadcastroom.data.CountdownTimer;
import com.evrotia.app.broadcastroom.model.Host;
import com.evrotia.app.broadcastroom.model.Tag;
import com.evrotia.app.broadcastroom.view.SlideContainerView;
import com.squareup.picasso.Picasso;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class PresentFlowerFragment extends Fragment {
	BroadcastBaseActivity activity;
	private SlideContainerView slideContainer;
	private View emceeListLayout;// 主持人列表
	private View presentFlowerLayout;// 赠送鲜花布局
	private ListView emceeList;
	private TextView emceeNameText;
	private ImageView emceeHeadImage;
	private TextView emceeCountText;
	private ImageView emceeCountBg;
	private TextView flowersSentText;
	private TextView timerText;
	TextView presentText;
	private TextView receivedText;
	private String userName = "";
	private String userId = ""; // 用户id
	private ArrayList<Host> emcees = new ArrayList<Host>();
	private EmceeAdapter emceeAdapter;
	private FlowerContributorAdapter rankAdapter;
	private ArrayList<Tag> rankUsers = new ArrayList<Tag>();
	private ListView rankList;
	/**
	 * Keyed by host name; each value is the id field the parser gives that host, and it is what
	 * the panel shows as the received amount for that name.
	 */
	private HashMap<String, String> flowerCounts = new HashMap<String, String>();// 对应主持关系的名单
	/**
	 * Flowers earned but not yet sent, capped at 99 by the timer callbacks and saved as
	 * "accumulative_flowers" on pause.
	 */
	int flowerCount = 0;
	/**
	 * Total sent since this fragment was created; it is never saved, so it starts again at 0.
	 */
	private int flowersGiven = 0;
	CountdownTimer countdownTimer;
	/**
	 * Milliseconds left on the running countdown, refreshed on every tick so onPause can store
	 * where the timer stopped.
	 */
	private long remainTime;
	/**
	 * Message 0 reports a failed send and message 1 a success; both are posted by the Volley
	 * callbacks of buildPresentRequest.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				Toast.makeText(activity, "抱歉，送花失败，请稍后再试！",
						Toast.LENGTH_SHORT).show();
				break;
			case 1:
				Toast.makeText(
						activity,
						"成功向" + emceeNameText.getText().toString() + "献上"
								+ flowerCount + "朵鲜花！", Toast.LENGTH_SHORT)
						.show();
				// The whole unsent count goes out in one request, so on success it moves into
				// flowersGiven and the counter restarts at 0.
				flowersGiven += flowerCount;
				flowerCount = 0;
				flowersSentText.setText("你已赠TA " + flowersGiven + " 朵鲜花 ");
				presentText.setText("献花(" + flowerCount + ")");
				// Reads the map that PresentResponseListener refilled just before posting this
				// message, so the value reflects the server's reply.
				receivedText.setText(flowerCounts.get(emceeNameText.getText()
						.toString()));
				break;
			default:
				break;
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		activity = (BroadcastBaseActivity) getActivity();
		slideContainer = (SlideContainerView) inflater.inflate(
				R.layout.fragment_present_flowers, container, false);
		emceeListLayout = inflater.inflate(R.layout.flower_emcee_list, null);
		presentFlowerLayout = inflater.inflate(R.layout.flower_present_main,
				null);
		emceeList = (ListView) emceeListLayout
				.findViewById(R.id.present_flower_emcee_list);
		emceeNameText = (TextView) presentFlowerLayout
				.findViewById(R.id.present_flower_emcee_name);
		emceeHeadImage = (ImageView) presentFlowerLayout
				.findViewById(R.id.present_flower_emcee_head);
		emceeCountText = (TextView) presentFlowerLayout
				.findViewById(R.id.present_flower_emcee_count);
		emceeCountBg = (ImageView) presentFlowerLayout
				.findViewById(R.id.present_flower_emcee_count_bg);
		flowersSentText = (TextView) presentFlowerLayout
				.findViewById(R.id.flowers_have_sent);
		timerText = (TextView) presentFlowerLayout
				.findViewById(R.id.present_flower_timer);
		presentText = (TextView) presentFlowerLayout
				.findViewById(R.id.present_flower_now);
		receivedText = (TextView) presentFlowerLayout
				.findViewById(R.id.present_flower_received_amount);
		rankList = (ListView) presentFlowerLayout
				.findViewById(R.id.present_flower_contributor_ranking);

		// Name and id default to "" when not stored and are sent with every gift request.
		userName = getActivity().getSharedPreferences("app_prefs", Context.MODE_PRIVATE)
				.getString("user_name", "");
		userId = getActivity().getSharedPreferences("app_prefs", Context.MODE_PRIVATE).getString("user_id",
				"");

		emceeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Host chosenHost = (Host) parent.getItemAtPosition(position);
				emceeNameText.setText(chosenHost.name);

				receivedText.setText("收到 "
						+ flowerCounts.get(emceeNameText.getText().toString())
						+ " 朵鲜花");
				// Picasso is called only for a non-blank avatar; otherwise the previous host's
				// picture stays in place.
				if (chosenHost.avatar.trim().length() > 0) {
					Picasso.with(activity).load(chosenHost.avatar)
							.error(R.drawable.default_head)
							.into(emceeHeadImage);
				}
			}

		});

		presentText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Arguments are passed in the order buildPresentRequest reads them: room id, host
				// name, count, user name, user id.
				if (flowerCount > 0) {
					activity.requestQueue.add(buildPresentRequest(activity.roomId + "",
							emceeNameText.getText().toString(), flowerCount
									+ "", userName, userId));
				} else {
					Toast.makeText(activity, "请攒点鲜花后再送！", Toast.LENGTH_SHORT)
							.show();
				}

			}
		});
		slideContainer.attachViews(
				new View[] { emceeListLayout, presentFlowerLayout }, 1,
				new MenuSizeCallback(emceeListLayout));
		// 180900 ms is 3 minutes plus 900 ms, the length of a fresh countdown when nothing was
		// saved.
		remainTime = getActivity().getSharedPreferences("app_prefs", Context.MODE_PRIVATE)
				.getLong("remain_time", 180900);
		flowerCount = getActivity().getSharedPreferences("app_prefs", Context.MODE_PRIVATE).getInt(
				"accumulative_flowers", 0);
		presentText.setText("献花(" + flowerCount + ")");
		activity.requestQueue.add(buildEmceeFlowerRequest());
		activity.requestQueue.add(buildRankRequest());
		// Each finished countdown adds one flower (at most 99) and starts a new one
		countdownTimer = new CountdownTimer(remainTime, 100) {

			@Override
			public void onTick(long millisUntilFinished) {
				updateTimer(millisUntilFinished);
			}

			@Override
			public void onFinish() {
				presentText
						.setText("献花("
								+ (flowerCount == 99 ? flowerCount
										: (++flowerCount)) + ")");
				// Reassigning the field keeps onPause cancelling whichever timer is currently
				// running; start() inside this inner timer restarts the same object for every
				// later cycle.
				countdownTimer = new CountdownTimer(180900, 100) {

					@Override
					public void onTick(long millisUntilFinished) {
						updateTimer(millisUntilFinished);
					}

					@Override
					public void onFinish() {
						presentText
								.setText("献花("
										+ (flowerCount == 99 ? flowerCount
												: (++flowerCount)) + ")");
						start();
					}
				};
				countdownTimer.start();
			}
		};

		countdownTimer.start();
		return slideContainer;

	}

	@Override
	public void onPause() {
		super.onPause();
		// Saves before the fragment goes out of view so onResume can continue the countdown from
		// the same point.
		countdownTimer.cancel();
		SharedPreferences.Editor editor = getActivity().getSharedPreferences("app_prefs",
				0).edit();
		editor.putLong("remain_time", remainTime);
		editor.putInt("accumulative_flowers", flowerCount);
		editor.commit();
	}

	private JsonObjectRequest buildEmceeFlowerRequest() {

		return new JsonObjectRequest(
				Request.Method.GET, "http://stream.example:88/interface/livedata/EmceeFlower.ashx?id="
						+ activity.roomId, (JSONObject) null, new EmceeResponseListener(),
				null);
	}

	private class EmceeResponseListener implements
			Response.Listener<JSONObject> {

		@Override
		public void onResponse(JSONObject response) {
			// parse json
			emcees = BroadcastParser.parseEmcees(response.toString());
			// Each host overwrites any earlier entry with the same name, so duplicate names keep
			// only the last id.
			for (Host host : emcees) {
				flowerCounts.put(host.name, host.id);
			}
			// Without a non-empty list and an attached activity the views are left unchanged and
			// the send text is not enabled here.
			if (emcees.size() > 0 && getActivity() != null) {
				emceeAdapter = new EmceeAdapter(getActivity(), emcees);
				emceeList.setAdapter(emceeAdapter);
				// The host picture opens the sliding list only with several hosts; a single host
				// gets no click listener.
				if (emcees.size() == 1) {
					emceeHeadImage
							.setBackgroundResource(R.drawable.emcee_single_head_bg);
				} else {
					emceeHeadImage
							.setBackgroundResource(R.drawable.emcee_multi_head_bg);
					emceeHeadImage.setOnClickListener(new MenuClickListener(
							slideContainer, emceeListLayout, emcees.size()));
				}
				// The first host is selected by default, matching the name and amount set below.
				if (emcees.get(0).avatar.trim().length() > 0) {
					Picasso.with(activity).load(emcees.get(0).avatar)
							.error(R.drawable.default_head)
							.into(emceeHeadImage);
				}
				if (emcees.size() > 1) {
					emceeCountText.setText(emcees.size() + "");
					emceeCountBg.setVisibility(View.VISIBLE);
					emceeCountText.setVisibility(View.VISIBLE);
				}

				emceeNameText.setText(emcees.get(0).name);
				receivedText.setText(emcees.get(0).id + "");
				presentText.setEnabled(true);
			}
		}

	}

	/**
	 * Integer.valueOf on a non-numeric count or an encoding failure is caught and the method then
	 * returns null.
	 */
	private JsonObjectRequest buildPresentRequest(String... params) {
		JsonObjectRequest request = null;
		try {
			request = new JsonObjectRequest(
					Request.Method.GET,
					("http://stream.example:88/interface/livedata/EmceeFlower.ashx?id="
							+ params[0] + "&e="
							+ URLEncoder.encode(params[1], "UTF-8") + "&n="
							+ URLEncoder.encode(encodeCount(Integer
									.valueOf(params[2].toString())), "UTF-8")
							+ "&sid=" + BroadcastBaseActivity.instanceTag
							+ "&userName=" + URLEncoder.encode(params[3], "UTF-8")
							+ "&uid=" + params[4]),
					(JSONObject) null, new PresentResponseListener(),
					new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							handler.obtainMessage(0).sendToTarget();
						}
					});
		} catch (NumberFormatException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return request;
	}

	private class PresentResponseListener implements
			Response.Listener<JSONObject> {

		@Override
		public void onResponse(JSONObject response) {
			// The reply is parsed as a host list, refreshing the counts before the success message
			// is handled.
			emcees = BroadcastParser.parseEmcees(response.toString());
			for (Host host : emcees) {
				flowerCounts.put(host.name, host.id);
			}
			Message success = handler.obtainMessage(1);
			success.sendToTarget();
		}
	}

	private JsonObjectRequest buildRankRequest() {
		return new JsonObjectRequest(
				Request.Method.GET,
				"http://stream.example:88/interface/LiveData/FlowerRankUser.ashx?lid="
						+ activity.roomId, (JSONObject) null, new RankResponseListener(), null);
	}

	private class RankResponseListener implements
			Response.Listener<JSONObject> {

		@Override
		public void onResponse(JSONObject response) {
			// Each reply replaces the ranking list and builds a new adapter for it.
			rankUsers = BroadcastParser.parseContributors(response.toString());
			rankAdapter = new FlowerContributorAdapter(rankUsers);
			rankList.setAdapter(rankAdapter);
		}
	}

	// Encodes the flower count into the form sent as the "n" parameter
	private String encodeCount(int rawCount) {
		// Example with rawCount 30: otherNum 10, alphaNum 4, alpha 4, char 68 'D', giving
		// "%4D$10"; with rawCount 5 the result is "%0E$-15", because alphaNum stays 0 up to 26 and
		// otherNum goes negative below 20.
		int otherNum = rawCount - 20;
		int alphaNum = 0;
		if (rawCount > 26) {
			alphaNum = rawCount - 26;
		}
		int alpha = rawCount % 26;
		char myc = (char) (alpha + 64);
		String nString = "%" + alphaNum + myc + "$" + otherNum;
		return nString;
	}

	/**
	 * Toggles the host list open and closed by scrolling the container; menuOpen starts false, so
	 * the first click scrolls to x 0 and the next to the menu's measured width.
	 */
	private class MenuClickListener implements View.OnClickListener {
		private HorizontalScrollView scrollView;
		private View menu;
		private boolean menuOpen;
		private int count;// 主持人数

		public MenuClickListener(SlideContainerView scrollView, View menu,
				int count) {
			this.menuOpen = false;
			this.scrollView = scrollView;
			this.menu = menu;
			this.count = count;
		}

		@Override
		public void onClick(View v) {
			if (count > 1) {
				int menuWidth = menu.getMeasuredWidth();
				menu.setVisibility(View.VISIBLE);
				if (!menuOpen) {
					scrollView.smoothScrollTo(0, 0);
				} else {
					scrollView.smoothScrollTo(menuWidth, 0);
				}
				menuOpen = !menuOpen;
			}

		}
	}

	/**
	 * Sizes the sliding children: index 0, the host list, takes its own measured width and every
	 * other child takes the full space.
	 */
	private class MenuSizeCallback implements
			SlideContainerView.SizeCallback {
		View menu;
		int menuWidth;

		public MenuSizeCallback(View menu) {
			this.menu = menu;
		}

		@Override
		public void onLayoutStart() {
			// Captured at layout start so computeSize uses a width measured before the children
			// are sized.
			this.menuWidth = menu.getMeasuredWidth();
		}

		@Override
		public void computeSize(int index, int availableWidth,
				int availableHeight, int[] widthHeight) {
			widthHeight[0] = availableWidth;
			widthHeight[1] = availableHeight;
			if (index == 0) {
				widthHeight[0] = this.menuWidth;
			}
		}
	}

	/**
	 * Example: 125000 ms gives 2 minutes and 5 seconds, shown as " 02:05"; seconds under 10 get a
	 * leading zero and the minutes always get one.
	 */
	private void updateTimer(long millisUntilFinished) {
		this.remainTime = millisUntilFinished;
		timerText.setText(" ");
		timerText
				.append("0"
						+ (millisUntilFinished / (1000 * 60))
						+ ":"
						+ (millisUntilFinished % (1000 * 60) / 1000 >= 10 ? millisUntilFinished
								% (1000 * 60) / 1000
								: ("0" + millisUntilFinished % (1000 * 60)
										/ 1000)));// 设置剩余时间
	}

	@Override
	public void onResume() {
		super.onResume();

		// Reloads the state onPause saved, using the same 180900 ms default as onCreateView.
		remainTime = getActivity().getSharedPreferences("app_prefs", Context.MODE_PRIVATE)
				.getLong("remain_time", 180000 + 900);
		flowerCount = getActivity().getSharedPreferences("app_prefs", Context.MODE_PRIVATE).getInt(
				"accumulative_flowers", 0);
		// onCreateView runs before onResume, so the timer started there is cancelled and rebuilt
		// from the saved time.
		if (countdownTimer != null) {
			countdownTimer.cancel();
			countdownTimer = new CountdownTimer(remainTime, 100) {

				@Override
				public void onTick(long millisUntilFinished) {
					updateTimer(millisUntilFinished);
				}

				@Override
				public void onFinish() {
					presentText
							.setText("献花("
									+ (flowerCount == 99 ? flowerCount
											: (++flowerCount)) + ")");
					countdownTimer = new CountdownTimer(180900, 100) {

						@Override
						public void onTick(long millisUntilFinished) {
							updateTimer(millisUntilFinished);
						}

						@Override
						public void onFinish() {
							presentText
									.setText("献花("
											+ (flowerCount == 99 ? flowerCount
													: (++flowerCount)) + ")");
							start();
						}
					};
					countdownTimer.start();
				}
			};
			countdownTimer.start();
		}
	}
}
