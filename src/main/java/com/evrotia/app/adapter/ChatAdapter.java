/*
 * Keeps a list of Feedback chat entries for an Android list view, filled from JSON and from live
 * messages. replaceFromJson clears the list and then calls parseChats, which appends only the
 * objects whose "t" field is 0, sorting each parsed batch newest first by submit time. addLiveChat
 * puts a locally built entry at the top. getView binds rows through ChatItemView views, building
 * one from LiveItemView only when no view is given for reuse. parseChats sorts only the batch it
 * adds, so the order across batches follows the order of calls.
 */
package com.evrotia.app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.evrotia.app.entity.Feedback;
import com.evrotia.app.view.ChatItemView;
import com.evrotia.app.view.LiveItemView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatAdapter extends BaseAdapter {
    private ArrayList<Feedback> chats;
    private Context context;

    public ChatAdapter(Context context) {
        chats = new ArrayList<Feedback>();
        this.context = context;
    }

    public void replaceFromJson(JSONArray chatList) throws JSONException {
        chats.clear();
        parseChats(chatList);
    }

    public void parseChats(JSONArray chatList) throws JSONException {
        ArrayList<Feedback> tempChats = new ArrayList<Feedback>();
        int chatLength = chatList.length();
        for (int i = 0; i < chatLength; i++) {
            JSONObject json = chatList.getJSONObject(i);
            // getInt throws when "t" or "id" is missing, which ends the whole parse before addAll
            // runs, so none of the batch is added.
            int type = json.getInt("t");
            if (type == 0) {
                Feedback chat = new Feedback();
                chat.setId(json.getInt("id"));
                chat.setSubmitTime(json.optLong("st", 0));
                chat.setContent(json.optString("c", ""));
                // When "n" is absent, a fixed default nickname is used.
                chat.setNickname(json.optString("n", "网友"));
                tempChats.add(chat);
            }
        }

        // newest chats first
        Collections.sort(tempChats, new Comparator<Object>() {
            @Override
            public int compare(Object object1, Object object2) {
                Feedback g1 = (Feedback) object1;
                Feedback g2 = (Feedback) object2;
                return compareBySubmitTime(g1, g2);
            }

            public int compareBySubmitTime(Feedback g1, Feedback g2) {
                // Compares with comparisons rather than a subtraction, so long times cannot
                // overflow an int. Example: g1 at 100 and g2 at 200 returns 1, which puts the 200
                // entry first.
                return g2.getSubmitTime() > g1.getSubmitTime() ? 1 : (g2.getSubmitTime() < g1.getSubmitTime() ? -1 : 0);
            }
        });
        chats.addAll(tempChats);
    }

    public void addLiveChat(String nickname, String content) {
        Feedback liveChat = new Feedback();
        liveChat.setContent(content);
        liveChat.setSubmitTime(System.currentTimeMillis());
        liveChat.setNickname(nickname);
        // Index 0 places the live entry at the top, in line with the newest-first order.
        chats.add(0, liveChat);
    }

    public int chatCount() {
        return chats.size();
    }

    @Override
    public int getCount() {
        return chats.size();
    }

    @Override
    public Object getItem(int position) {
        return getChat(position);
    }

    public Feedback getChat(int position) {
        if (0 <= position && position < chats.size()) {
            return chats.get(position);
        } else {
            return null;
        }
    }

    @Override
    public long getItemId(int position) {
        Feedback chat = getChat(position);
        // Out-of-range positions yield -1, because getChat returns null for them.
        return chat != null ? chat.getId() : -1;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        ChatItemView chatItemView;
        if (convertView == null) {
            chatItemView = LiveItemView.create(this.context);
        } else {
            chatItemView = (ChatItemView) convertView;
        }
        chatItemView.setChat(getChat(position));
        return chatItemView;
    }

    public int lastChatId() {
        // Returns the id of the last entry, which after a single parse has the earliest submit
        // time, or 0 when the list is empty.
        return (chats.size() > 0) ? chats.get(chats.size() - 1).getId() : 0;
    }

}
