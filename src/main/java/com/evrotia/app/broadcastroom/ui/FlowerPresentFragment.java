/*
 * Lets the user give accumulated flowers to one of a program's hosts, picked from a slide-out
 * list, and shows each host's received count and a contributor ranking. On creation it starts
 * three loads at once: the host list, then per-host stats through Volley; the ranking; and a PUT
 * whose response supplies a session cookie and the starting flower count. Background results reach
 * the UI as handler message codes. A countdown adds one flower per 180900 ms interval, up to 99,
 * while a self-reposting runnable repeats the PUT. onPause saves the remaining time and the count
 * to shared preferences, onResume restores them once the first PUT has been applied, and onDestroy
 * resets them.
 */
package com.evrotia.app.broadcastroom.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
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
import com.evrotia.app.broadcastroom.R;
import com.evrotia.app.broadcastroom.adapter.EmceeAdapter2;
import com.evrotia.app.broadcastroom.adapter.FlowerContributorAdapter;
import com.evrotia.app.broadcastroom.data.BroadcastJsonParser;
import com.evrotia.app.broadcastroom.data.CancellableRunnable;
import com.evrotia.app.broadcastroom.data.CountdownTimer;
import com.evrotia.app.broadcastroom.data.StringResponseRequest;
import com.evrotia.app.broadcastroom.model.Comment;
import com.evrotia.app.broadcastroom.model.Tag;
import com.evrotia.app.broadcastroom.model.UserProfile;
import com.evrotia.app.broadcastroom.view.SlideContainerView;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FlowerPresentFragment extends Fragment {

    /**
     * Owning activity, cast in onCreateView; its gameId is the program id in every request URL and
     * its requestQueue runs the Volley requests.
     */
    BaseActivity      host;

    private SlideContainerView slideContainer;

    private View               emceeListLayout;
    private View               presentLayout;

    private ListView           emceeListView;
    private ListView           contributorListView;

    private TextView           emceeNameView;
    private ImageView          emceeHeadView;
    TextView                   sendButton;
    private TextView           emceeCountBadge;
    private TextView           flowersSentView;
    private ImageView          emceeCountBg;

    private TextView           receivedAmountView;
    private TextView           timerView;
    private TextView           addDescView;

    private EmceeAdapter2      emceeAdapter;
    private FlowerContributorAdapter
                               contributorAdapter;

    /**
     * Name=value part of the PUT's set-cookie header, stored by message 1; later PUTs send it when
     * non-blank, and the POST is only attempted when it contains "vToken".
     */
    private String             cookie           = "";

    /**
     * Shared POST payload: balance holds the target host id, set by a list click or by the stat
     * callback, and name is filled from preferences at send time.
     */
    private UserProfile        flowerData       = new UserProfile();

    /**
     * Message codes: 0 PUT failed, 1 PUT result as "cookie;json", 3 ranking loaded, 4 POST
     * succeeded, 5 POST failed; no code 2 is handled.
     */
    private Handler            handler          = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                switch ((msg.what)) {
                // Reached when a PUT returns null (non-200 status, not exactly one set-cookie
                // header, or an I/O error), so sending is disabled and the timer texts are
                // blanked.
                case 0:
                    flowersSentView.setText("该场直播不支持献花");
                    timerView.setText("");
                    addDescView.setText("");
                    sendButton.setText("献花(x)");
                    sendButton.setEnabled(false);
                    return;
                case 1:
                    // Only the first parsed PUT result is applied; periodic PUTs after that are
                    // ignored so they cannot reset the accumulated count. Example: obj
                    // "sid=ab;{"c":3}" gives cookie "sid=ab" and flowerCount 3. The countdown
                    // starts here because onResume only starts it when hasSavedState is already
                    // true; a JSON error leaves the flag false so the next PUT can try again.
                    if (!hasSavedState) {
                        cookie = ((String) msg.obj).split(";")[0];
                        try {
                            JSONObject c = new JSONObject(((String) msg.obj).split(";")[1]);
                            flowerCount = c.getInt("c");
                            hasSavedState = true;
                            sendButton.setText("献花(" + flowerCount + ")");
                            sendButton.setEnabled(true);

                            countdownTimer.start();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    return;
                case 3:
                    // The adapter is only replaced when the parsed ranking is non-null and
                    // non-empty, so an empty result keeps whatever list is shown.
                    if (contributors != null && contributors.size() > 0) {
                        contributorAdapter = new FlowerContributorAdapter(contributors);
                        contributorListView.setAdapter(contributorAdapter);
                    }
                    return;
                case 4:
                    // Re-enables sending and credits the current flowerCount to both the running
                    // total and the selected host. Example: 5 flowers to a host showing 12 shows
                    // 17 and "5" sent, then the count returns to 0.
                    sendButton.setEnabled(true);
                    Toast.makeText(host, "成功向" + emceeNameView.getText()
                                                               .toString()
                                        + "献上" + flowerCount + "朵鲜花！", Toast.LENGTH_SHORT)
                         .show();
                    sentCount += flowerCount;
                    emcees.get(selectedEmceeIndex).likes += flowerCount;
                    receivedAmountView.setText(emcees.get(selectedEmceeIndex).likes + "");
                    flowersSentView.setText("你已献出 " + sentCount + " 朵鲜花 ");
                    flowerCount = 0;

                    sendButton.setText("献花(" + flowerCount + ")");
                    return;
                case 5:
                    // The count is kept on failure, so the user can press send again with the same
                    // flowers.
                    sendButton.setEnabled(true);
                    Toast.makeText(host, "抱歉，送花失败，请稍后再试！", Toast.LENGTH_SHORT).show();
                    return;
                }
            }

        };

    /**
     * Set only once the first PUT result parses; it gates both restoring from preferences and
     * starting the countdown in onResume.
     */
    private boolean            hasSavedState    = false;
    /**
     * 180900 ms is one flower interval, about three minutes. onResume, onDestroy, timerTask and both timers
     * use the same literal, so change them all together.
     */
    private long               remainingTime    = 180900;

    /**
     * Flowers available to give: incremented at each countdown finish while below 99, zeroed after
     * a successful send.
     */
    int                        flowerCount      = 0;
    /**
     * Running total given during this fragment instance; held only in memory.
     */
    private int                sentCount        = 0;
    /**
     * Index into emcees of the host currently shown; its default 0 matches the stat callback
     * choosing the first host as the target.
     */
    private int                selectedEmceeIndex
                                                = 0;

    /**
     * Hosts reuse Comment fields: time is the host id, content the name, author the avatar URL,
     * likes the flowers received and replies the "g" stat.
     */
    private ArrayList<Comment> emcees           = new ArrayList<Comment>();
    private ArrayList<Tag>     contributors     = new ArrayList<Tag>();

    /**
     * Replaced in onResume and again by the first timer's onFinish; onPause and onDestroy cancel
     * whichever instance is current.
     */
    CountdownTimer             countdownTimer;

    /**
     * Only runs timerTask's first pass; that pass posts to the handler and returns, so the thread
     * ends at once.
     */
    private Thread             timerThread;

    /**
     * First run happens on timerThread at each resume, so a PUT is issued straight away; later
     * runs come from the handler.
     */
    public CancellableRunnable timerTask        = new CancellableRunnable() {

                                                    @Override
                                                    public void run() {
                                                        if (active) {
                                                            // While active, this reposts itself every interval
                                                            // and issues another PUT. Clearing active in onPause
                                                            // ends the chain at the next run.
                                                            handler.postDelayed(this, 180900);
                                                            new FlowerPutTask().execute(host.gameId);
                                                        }
                                                    }
                                                };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Cast first because the host's gameId and requestQueue are used by the loads started
        // below.
        host = (BaseActivity) getActivity();

        slideContainer = (SlideContainerView) inflater.inflate(R.layout.fragment_present_flowers,
                                                               container, false);
        // The two pages are inflated without a parent and handed to the slide container, which
        // places them itself.
        emceeListLayout = inflater.inflate(R.layout.flower_emcee_list, null);
        presentLayout = inflater.inflate(R.layout.flower_present_main, null);

        emceeListView = (ListView) emceeListLayout.findViewById(R.id.present_flower_emcee_list);

        emceeNameView = (TextView) presentLayout.findViewById(R.id.present_flower_emcee_name);
        emceeHeadView = (ImageView) presentLayout.findViewById(R.id.present_flower_emcee_head);
        emceeCountBadge = (TextView) presentLayout.findViewById(R.id.present_flower_emcee_count);
        emceeCountBg = (ImageView) presentLayout.findViewById(R.id.present_flower_emcee_count_bg);
        flowersSentView = (TextView) presentLayout.findViewById(R.id.flowers_have_sent);
        timerView = (TextView) presentLayout.findViewById(R.id.present_flower_timer);
        addDescView = (TextView) presentLayout.findViewById(R.id.present_flower_add_desc);
        sendButton = (TextView) presentLayout.findViewById(R.id.present_flower_now);
        receivedAmountView = (TextView) presentLayout.findViewById(R.id.present_flower_received_amount);

        contributorListView = (ListView) presentLayout.findViewById(R.id.present_flower_contributor_ranking);

        emceeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent , View view , int position , long id) {
                // Picking a host switches both the POST target id and selectedEmceeIndex, which
                // message 4 uses to credit the flowers.
                Comment emcee = (Comment) parent.getItemAtPosition(position);
                flowerData.balance = emcee.time;
                selectedEmceeIndex = position;

                emceeNameView.setText(emcee.content);
                receivedAmountView.setText(emcee.likes + "");

                // A blank avatar URL leaves the current image; a failed load falls back to the
                // default head drawable.
                if (emcee.author.trim().length() > 0) {

                    Picasso.with(host)
                           .load(emcee.author)
                           .error(R.drawable.default_head)
                           .into(emceeHeadView);
                }
            }

        });

        sendButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Sending needs at least one flower; the button stays disabled until message 4 or
                // 5 re-enables it, which keeps a second POST from starting meanwhile.
                if (flowerCount > 0) {
                    flowerData.name = getActivity().getSharedPreferences("app_prefs", Context.MODE_PRIVATE)
                                         .getString("user_name", "网友");
                    sendButton.setEnabled(false);
                    new FlowerPostTask(flowerData).execute(host.gameId);
                } else {
                    Toast.makeText(host, "请攒点鲜花后再送！", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // The sizer gives the first page, the host list, its measured width and the second page
        // the full container width.
        slideContainer.attachViews(new View[] {
                                           emceeListLayout, presentLayout
                                   }, 1, new SlideMenuSizer(emceeListLayout));

        sendButton.setText("献花(" + flowerCount + ")");

        // The stats request is not queued here: EmceeLoadTask queues it after the hosts are
        // parsed, since stats are only applied when their count matches emcees.
        new EmceeLoadTask().execute(host.gameId);
        new FlowerPutTask().execute(host.gameId);
        host.requestQueue.add(buildRankRequest(host.gameId));

        return slideContainer;
    }

    /**
     * GET of per-host stats; the response goes to StatLoadCallback and no error listener is given.
     */
    private com.android.volley.toolbox.JsonObjectRequest buildStatRequest(long lid) {
        return new com.android.volley.toolbox.JsonObjectRequest(Request.Method.GET, "http://api.example/live/program/" + lid
                                                          + "/stat", (JSONObject) null, new StatLoadCallback(),
                               null);
    }

    private StringResponseRequest buildRankRequest(long lid) {
        // Ranking URL built from the program id; the raw response text is parsed in
        // RankLoadCallback.
        String rankUrl = "http://api.example/comment/program/" + lid + "/rank/20";

        RankLoadCallback cb = new RankLoadCallback();
        return new StringResponseRequest(Request.Method.GET, rankUrl, cb, null);
    }

    /**
     * Formats the remaining time as a leading space, then a "0"-prefixed minute and zero-padded
     * seconds, and stores it for onPause. Example: 180900 ms gives minutes 3 and (900/1000)=0
     * seconds, shown " 03:00"; 125000 ms shows " 02:05".
     */
    private void updateCountdownText(long millisUntilFinished) {
        remainingTime = millisUntilFinished;
        timerView.setText(" ");
        timerView.append("0" + millisUntilFinished / (60 * 1000) + ":"
                                 + ((millisUntilFinished % (60 * 1000) / 1000 >= 10) ? (millisUntilFinished % (60 * 1000) / 1000)
                                                                                    : ("0" + millisUntilFinished % (60 * 1000)
                                                                                                     / 1000)));

    }

    @Override
    public void onResume() {
        super.onResume();
        // With saved state, the remaining time and flower count written by onPause are restored.
        // Otherwise the interval starts over at 180900 ms with no flowers.
        if (hasSavedState) {
            remainingTime = getActivity().getSharedPreferences("app_prefs", Context.MODE_PRIVATE)
                                     .getLong("remain_time", 180900);

            flowerCount = getActivity().getSharedPreferences("app_prefs", Context.MODE_PRIVATE)
                                     .getInt("accumulative_flowers", 0);
        } else {
            remainingTime = 180900;
            flowerCount = 0;
        }

        // The old timer is cancelled before being replaced, otherwise both would keep ticking and
        // each would add flowers.
        if (countdownTimer != null) {
            countdownTimer.cancel();
        }

        // The first timer only covers the remaining part of the interval; its finish adds a flower
        // and switches to a full-interval timer.
        countdownTimer = new CountdownTimer(remainingTime, 100) {

            @Override
            public void onTick(long millisUntilFinished) {
                updateCountdownText(millisUntilFinished);
            }

            @Override
            public void onFinish() {
                // At 99 the count is shown unchanged instead of incremented, capping it. Example:
                // 98 becomes 99, then stays 99 at later finishes.
                sendButton.setText("献花(" + ((flowerCount == 99) ? (flowerCount) : (++flowerCount))
                                           + ")");
                // This timer restarts itself from onFinish, and countdownTimer keeps referring to
                // it, so a later cancel stops the cycle.
                countdownTimer = new CountdownTimer(180900, 100) {

                    @Override
                    public void onTick(long millisUntilFinished) {
                        updateCountdownText(millisUntilFinished);
                    }

                    @Override
                    public void onFinish() {
                        sendButton.setText("献花(" + ((flowerCount == 99) ? (flowerCount)
                                                                             : (++flowerCount))
                                                   + ")");
                        start();
                    }
                };
                countdownTimer.start();
            }
        };

        // Otherwise message 1 starts it once the first PUT succeeds.
        if (hasSavedState) {
            countdownTimer.start();
        }

        // The flag must be set before the thread starts, since onPause cleared it.
        timerTask.active = true;
        timerThread = new Thread(timerTask);
        timerThread.start();
    }

    @Override
    public void onPause() {
        super.onPause();
        // countdownTimer is never null here because onResume always creates one before any pause.
        countdownTimer.cancel();
        // Persists the interval progress and the flower count so that onResume can resume them.
        SharedPreferences.Editor editor = getActivity().getSharedPreferences("app_prefs", Context.MODE_PRIVATE).edit();
        editor.putLong("remain_time", remainingTime);
        editor.putInt("accumulative_flowers", flowerCount);
        editor.commit();
        // Clearing the flag stops a run already in progress from reposting, and removeCallbacks
        // drops the one already queued.
        timerTask.active = false;
        handler.removeCallbacks(timerTask);
        timerThread = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        countdownTimer.cancel();
        SharedPreferences.Editor editor = getActivity().getSharedPreferences("app_prefs", Context.MODE_PRIVATE).edit();
        // Stored values return to a full interval and zero flowers, so they do not carry over past
        // this fragment's life.
        editor.putLong("remain_time", 180900);
        editor.putInt("accumulative_flowers", 0);
        editor.commit();
    }

    /**
     * The PUT's result is either "cookie;body" or null; onSent turns it into message 1 or 0.
     */
    private class FlowerPutTask extends AsyncTask<Long, Long, String> {

        @Override
        protected String doInBackground(Long... params) {
            return sendFlower(params);
        }

        @Override
        protected void onPostExecute(String result) {
            onSent(result);
        }

        protected String sendFlower(Long... params) {
            DefaultHttpClient httpClient = new DefaultHttpClient();
            HttpPut httpPut = new HttpPut("http://api.example/comment/program/" + params[0]
                                                  + "/flower");
            HttpResponse httpResponse;
            try {
                // The first PUT goes without a cookie; later ones send the stored one.
                if (cookie.trim().length() > 0) {
                    httpPut.addHeader("Cookie", cookie);
                }
                httpResponse = httpClient.execute(httpPut);
                int responseCode = httpResponse.getStatusLine().getStatusCode();
                if (responseCode == HttpStatus.SC_OK) {
                    Header[] cookieHeader = httpResponse.getHeaders("set-cookie");
                    // Only the part before the first ';' of the header is kept, dropping
                    // attributes such as path, so the result splits back into cookie and body at
                    // that ';'.
                    if (cookieHeader.length == 1) {
                        return cookieHeader[0].getValue().split(";")[0] + ";"
                               + EntityUtils.toString(httpResponse.getEntity());
                    }
                }
            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // Shutting down in finally releases the client's connections on success, failure
                // and early return alike.
                httpClient.getConnectionManager().shutdown();
            }
            return null;
        }

        protected void onSent(String result) {
            if (result != null) {
                handler.obtainMessage(1, result).sendToTarget();
            } else {
                handler.obtainMessage(0).sendToTarget();
            }
        }

    }

    /**
     * Keeps a reference to the shared flowerData rather than a copy, so the body uses the field
     * values at execution time.
     */
    private class FlowerPostTask extends AsyncTask<Long, Long, String> {
        private UserProfile flowerData;

        @Override
        protected String doInBackground(Long... params) {
            return postFlower(params);
        }

        @Override
        protected void onPostExecute(String result) {
            onPosted(result);
        }

        public FlowerPostTask(UserProfile flowerData){
            this.flowerData = flowerData;
        }

        protected String postFlower(Long... params) {
            // Without a cookie containing "vToken" no request is made and null is returned, which
            // becomes message 5.
            if (cookie != null && cookie.trim().length() > 0 && cookie.contains("vToken") ) {

                // Text fields are quoted and escaped so they cannot break the JSON body.
                String flowerJson = "{\"nickname\":" + JSONObject.quote(String.valueOf(flowerData.name))
                                                       + ",\"mobile\":"
                                                       + JSONObject.quote(String.valueOf(flowerData.phone))
                                                       + ",\"from\":"
                                                       + flowerData.level
                                                       + ",\"content\""
                                                       + ":{\"to\":"
                                                       + flowerData.balance
                                                       + "}"
                                                       + "}";
                DefaultHttpClient httpClient = new DefaultHttpClient();
                HttpPost httpPost = new HttpPost("http://api.example/comment/program/" + params[0]
                                                          + "/flower");
                HttpResponse httpResponse;
                try {
                    httpPost.setEntity(new StringEntity(flowerJson, HTTP.UTF_8));
                    httpPost.addHeader("Content-Type", "application/json");
                    httpPost.addHeader("Cookie", cookie);

                    httpResponse = httpClient.execute(httpPost);

                    // Only 201 Created counts as success; any other status logs the body and falls
                    // through to null.
                    if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_CREATED) {
                        return EntityUtils.toString(httpResponse.getEntity(), HTTP.UTF_8);
                    } else {
                        Log.i("Flower", EntityUtils.toString(httpResponse.getEntity(), HTTP.UTF_8));
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                } catch (ClientProtocolException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    httpClient.getConnectionManager().shutdown();
                }
            }
            return null;
        }

        protected void onPosted(String result) {
            if (result != null) {
                handler.obtainMessage(4).sendToTarget();
            } else {
                handler.obtainMessage(5).sendToTarget();
            }
        }

    }

    /**
     * Supplies page sizes to the slide container; the menu width is read from the host list
     * layout.
     */
    private class SlideMenuSizer implements SlideContainerView.SizeCallback {
        View content;
        int  cacheWidth;

        public SlideMenuSizer(View content) {
            this.content = content;
        }

        @Override
        public void onLayoutStart() {
            // Cached at layout start so computeSize uses the menu's latest measured width; it is 0
            // until the view has been measured.
            cacheWidth = content.getMeasuredWidth();
        }

        @Override
        public void computeSize(int index , int width , int height , int[] result) {
            // result is an output pair of width and height, filled with the container size unless
            // overridden below.
            result[0] = width;
            result[1] = height;

            // The first view (menu) keeps its measured width.
            if (index == 0) {
                result[0] = this.cacheWidth;
            }
        }
    }

    /**
     * Loads the host list off the main thread and queues the stats request once it is parsed.
     */
    private class EmceeLoadTask extends AsyncTask<Long, Long, String> {

        @Override
        protected String doInBackground(Long... params) {
            return fetchEmcees(params);
        }

        @Override
        protected void onPostExecute(String result) {
            parseEmcees(result);
        }

        protected String fetchEmcees(Long... params) {

            HttpGet httpGet = new HttpGet("http://api.example/live/program/" + params[0]
                                                  + "/information");

            DefaultHttpClient httpClient = new DefaultHttpClient();
            try {

                HttpResponse httpResponse = httpClient.execute(httpGet);

                if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                    // Any status other than 200, or an I/O error, yields null, and parseEmcees
                    // then does nothing.
                    return EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
                }

            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                httpClient.getConnectionManager().shutdown();
            }
            return null;
        }

        protected void parseEmcees(String result) {
            if (result == null) {
                return;
            }
            try {
                JSONObject obj = new JSONObject(result);
                // Hosts are read from "h": id, name "n" and avatar path "a" appended to the image
                // base URL. A JSONException part way leaves the hosts added so far and skips the
                // stats request.
                JSONArray hosts = obj.getJSONArray("h");

                for (int i = 0; i < hosts.length(); i++) {
                    Comment tag = new Comment();
                    tag.time = hosts.getJSONObject(i).getLong("id");
                    tag.content = hosts.getJSONObject(i).getString("n");

                    tag.author = "http://images.example/now/"
                                        + hosts.getJSONObject(i).getString("a");
                    emcees.add(tag);
                }

                host.requestQueue.add(buildStatRequest(host.gameId));

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Opens or closes the host list by scrolling the container: scrolling to 0 shows the menu,
     * scrolling to its width hides it.
     */
    private class MenuToggleListener implements View.OnClickListener {
        private HorizontalScrollView scrollView;
        private View               menuView;
        private boolean            expanded = false;
        private int                menuCount;

        public MenuToggleListener(SlideContainerView scrollView,
                View menuView , int count){
            this.scrollView = scrollView;
            this.menuView = menuView;
            this.menuCount = count;
        }

        @Override
        public void onClick(View view) {

            // With one page or fewer clicks do nothing; it is only attached when there is more
            // than one host.
            if (menuCount > 1) {
                int menuWidth = menuView.getMeasuredWidth();
                menuView.setVisibility(View.VISIBLE);

                // expanded starts false, so the first click scrolls to 0 and the next scrolls back
                // by the menu's measured width.
                if (!expanded) {
                    scrollView.smoothScrollTo(0, 0);
                } else {
                    scrollView.smoothScrollTo(menuWidth, 0);
                }
                expanded = !expanded;
            }
        }

    }

    /**
     * Applies the stats and builds the host list UI once both hosts and stats are known.
     */
    private class StatLoadCallback implements com.android.volley.Response.Listener<JSONObject> {

        @Override
        public void onResponse(JSONObject response) {

            try {
                JSONArray stats = response.getJSONArray("h");
                // Stats are matched to hosts by position, so they are only applied when both lists
                // are non-empty and the same length; otherwise the list stays unset.
                if (stats.length() == emcees.size() && stats.length() > 0) {
                    for (int i = 0; i < stats.length(); i++) {
                        emcees.get(i).likes = stats.getJSONObject(i).getInt("f");
                        emcees.get(i).replies = stats.getJSONObject(i).getInt("g");

                    }
                    // The first host is the default POST target, matching selectedEmceeIndex's
                    // initial 0.
                    flowerData.balance = emcees.get(0).time;
                    emceeAdapter = new EmceeAdapter2(getActivity(), emcees);
                    emceeListView.setAdapter(emceeAdapter);

                    // A single host gets its own head background and no toggle; with more, tapping
                    // the head opens the list and a count badge is shown.
                    if (emcees.size() == 1) {
                        emceeHeadView.setBackgroundResource(R.drawable.emcee_single_head_bg);
                    } else {
                        emceeHeadView.setBackgroundResource(R.drawable.emcee_multi_head_bg);

                        emceeHeadView.setOnClickListener(new MenuToggleListener(slideContainer,
                                                                                emceeListLayout,
                                                                                emcees.size()));
                    }
                    if (emcees.get(0).author.trim().length() > 0) {

                        Picasso.with(host)
                               .load(emcees.get(0).author)
                               .error(R.drawable.default_head)
                               .into(emceeHeadView);
                    }
                    if (emcees.size() > 1) {
                        emceeCountBadge.setText(emcees.size() + "");
                        emceeCountBg.setVisibility(View.VISIBLE);
                        emceeCountBadge.setVisibility(View.VISIBLE);
                    }

                    emceeNameView.setText(emcees.get(0).content);
                    receivedAmountView.setText(emcees.get(0).likes + "");

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Replaces contributors with the parsed ranking and leaves updating the list to message 3.
     */
    private class RankLoadCallback implements com.android.volley.Response.Listener<String> {

        @Override
        public void onResponse(String response) {
            contributors = BroadcastJsonParser.parseContributors(response);
            handler.obtainMessage(3).sendToTarget();
        }

    }
}
