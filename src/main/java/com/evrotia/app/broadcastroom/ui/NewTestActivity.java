/*
 * Lists the rooms from MatchTable.secondaryTable and opens the activity that
 * BroadcastConfig.newActivityClasses gives for the tapped room's type. A tap posts the room to the
 * Handler, with its type as the message code. The Handler copies the room's id, audio flag, type,
 * emcee and status into intent extras and starts that activity.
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

import com.evrotia.app.broadcastroom.R;
import com.evrotia.app.broadcastroom.adapter.GameAdapter;
import com.evrotia.app.broadcastroom.match.BroadcastConfig;
import com.evrotia.app.broadcastroom.match.MatchTable;
import com.evrotia.app.broadcastroom.model.Room;

import java.util.ArrayList;
import java.util.Collections;

public class NewTestActivity extends Activity {
	private ArrayList<Room> games = new ArrayList<Room>();
	private ListView gamesList;
	private Handler handler;
	
	public NewTestActivity() {
		super();
		final Activity activity = this;
		// Built in the constructor, so the Handler is bound to the looper of the thread that
		// creates the activity.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// msg.what is the room type, used to pick the activity class
				Intent intent = new Intent();
				intent.putExtra("gameId", ((Room) msg.obj).id);
				intent.putExtra("hasAudio", ((Room) msg.obj).hasAudio);
				intent.putExtra("roomType", ((Room) msg.obj).roomType);
				intent.putExtra("emcee", ((Room) msg.obj).emcee);
				intent.putExtra("gameSt", ((Room) msg.obj).status);
				intent.setClass(activity, BroadcastConfig.newActivityClasses.get(msg.what));
				activity.startActivity(intent);
			}
		};
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		
		// Filled before the adapter is set, so the list shows every room when it is first drawn.
		Collections.addAll(games, MatchTable.secondaryTable);
		
		gamesList = (ListView) findViewById(R.id.games_list);
		gamesList.setAdapter(new GameAdapter(games));
		
		gamesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The position indexes games directly because the adapter was given the same list
				// in the same order.
				handler.obtainMessage(games.get(position).roomType, games.get(position)).sendToTarget();
			}
		});
	}
}
