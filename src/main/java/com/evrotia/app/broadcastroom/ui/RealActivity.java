/*
 * Shows the list of live rooms and opens the room screen matching the one tapped. onCreate sends a
 * single GET through a Volley queue. GameListListener hands the reply to parseGameList, which
 * appends Room objects to games, and then posts message 0 so refreshHandler redraws the list. A
 * tap posts the Room to launchHandler with its room type as the message code. launchHandler fills
 * the intent extras and picks the activity class from the room id and the BroadcastConfig tables.
 */
package com.evrotia.app.broadcastroom.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.volley.Request;
import com.evrotia.app.broadcastroom.R;
import com.evrotia.app.broadcastroom.adapter.GameAdapter;
import com.evrotia.app.broadcastroom.match.BroadcastConfig;
import com.evrotia.app.broadcastroom.model.Room;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RealActivity extends Activity {

    private ListView gamesList;

    /**
     * Only parseGameList adds to this list, and GameAdapter reads the same list, so new rows show
     * only after a refresh message.
     */
    private ArrayList<Room> games = new ArrayList<Room>();
    private com.android.volley.RequestQueue requestQueue;
    private GameAdapter gamesAdapter;

    /**
     * Created on the main thread, so messages are handled there. Message 0 redraws the list, and
     * only when at least one room was parsed.
     */
    private Handler refreshHandler = new Handler() {

        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    if (games.size() > 0) {
                        gamesAdapter.notifyDataSetChanged();
                    }
                    break;
            }
        }
    };

    /**
     * msg.what carries the room type and msg.obj the Room, as posted by the item click listener.
     */
    private Handler launchHandler = new Handler() {

        public void handleMessage(Message msg) {

            Intent toNext = new Intent();
            toNext.putExtra("gameId", ((Room) msg.obj).id);
            toNext.putExtra("hasAudio", ((Room) msg.obj).hasAudio);
            toNext.putExtra("roomType", ((Room) msg.obj).roomType);
            toNext.putExtra("emcee", ((Room) msg.obj).emcee);
            toNext.putExtra("gameSt", ((Room) msg.obj).status);
            toNext.putExtra("roomName", ((Room) msg.obj).name);

            // The room id picks the table. Ids above 50000 use newActivityClasses, and ids between
            // 20000 and 50000, both excluded, use activityClasses. Each table is keyed by room
            // type and falls back to a general activity. Example: id 60000 with type 3 opens
            // newActivityClasses.get(3), or NewGeneralActivity if that entry is null. Ids of 20000
            // or less, or exactly 50000, set no class, so the component stays null and nothing
            // starts.
            long lid = ((Room) msg.obj).id;
            if (lid > 50000) {
                toNext.setClass(RealActivity.this,
                        BroadcastConfig.newActivityClasses.get(msg.what) == null ? NewGeneralActivity.class
                                : BroadcastConfig.newActivityClasses.get(msg.what));
            } else if (lid > 20000 && lid < 50000) {
                toNext.setClass(RealActivity.this,
                        BroadcastConfig.activityClasses.get(msg.what) == null ? GeneralActivity.class
                                : BroadcastConfig.activityClasses.get(msg.what));
            }
            if (toNext.getComponent() != null) {
                RealActivity.this.startActivity(toNext);
            }
        };
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.real);
        requestQueue = com.android.volley.toolbox.Volley.newRequestQueue(this);

        gamesList = (ListView) findViewById(R.id.real_games_list);

        gamesAdapter = new GameAdapter(games);
        gamesList.setAdapter(gamesAdapter);

        gamesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {

                // The click does not start the activity itself; it goes through launchHandler,
                // with roomType as the message code.
                launchHandler.obtainMessage(games.get(position).roomType,
                        games.get(position)).sendToTarget();
            }
        });

        requestQueue.add(buildGameListRequest());
    }

    @Override
    protected void onDestroy() {
        // The queue is stopped before teardown so its dispatchers process no further requests.
        requestQueue.stop();
        super.onDestroy();
    }

    /**
     * A GET with no request body; only a success listener is supplied.
     */
    private com.android.volley.toolbox.JsonObjectRequest buildGameListRequest() {
        return new com.android.volley.toolbox.JsonObjectRequest(Request.Method.GET,
                "http://live.example:88/goscore/Livedata/LiveChannelList.ashx?v=new&t=0&r=1", (JSONObject) null,
                new GameListListener(), null);
    };

    private class GameListListener implements com.android.volley.Response.Listener<JSONObject> {

        @Override
        public void onResponse(JSONObject response) {
            // Volley delivers the reply on the main thread. The object is turned back into text
            // and parsed again, and then message 0 asks refreshHandler to redraw.
            parseGameList(response.toString());
            refreshHandler
                    .obtainMessage(0).sendToTarget();
        }
    }

    public void parseGameList(String jsonString) {

        try {
            // The rooms sit in the array under key d, inside the object under key d.
            JSONArray dataArray = new JSONObject(jsonString).getJSONObject("d")
                    .getJSONArray("d");

            for (int i = 0; i < dataArray.length(); i++) {
                try {
                    Room game = new Room();
                    JSONObject tmpJsonObject = dataArray.getJSONObject(i);
                    game.id = tmpJsonObject.getLong("id");
                    game.cover = tmpJsonObject.getString("i");
                    game.status = tmpJsonObject.getInt("st");
                    game.type = tmpJsonObject.getString("t");
                    game.name = tmpJsonObject.getString("n");
                    game.emcee = tmpJsonObject.getString("a");
                    game.notice = tmpJsonObject.getString("ti");
                    game.topic = tmpJsonObject.getString("lg");
                    game.maxUsers = tmpJsonObject.getInt("jn");
                    game.userCount = tmpJsonObject.getInt("m");
                    // Any nonzero hasaudio value counts as having audio.
                    game.hasAudio = tmpJsonObject.getInt("hasaudio") == 0 ? false : true;
                    game.roomType = tmpJsonObject.getInt("tp");
                    // Rooms are only appended and the list is never cleared here, so a second
                    // response would add its rooms after the first ones.
                    games.add(game);
                } catch (JSONException e) {
                    // An entry with a missing or mistyped key is skipped.
                    e.printStackTrace();
                }
            }
        } catch (JSONException e) {
            // A missing or mistyped outer key leaves the list as it was.
            e.printStackTrace();
        }
    }
}
