/*
 * Renders a shared list of MatchDetail items as tennis score rows: a title, then home and guest
 * lines, each with a score, a player name and five set columns m1 to m5. findHighlightIndex scans
 * only the home side's set values for the first "-" and picks which column pair gets a tag image.
 * getView hides all ten tags, fills the texts, then shows at most one host/guest tag pair, so
 * recycled rows never carry stale tags. The highlightedSet field holds the result only for the
 * duration of a single getView call.
 */
package com.evrotia.app.broadcastroom.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrotia.app.broadcastroom.R;
import com.evrotia.app.broadcastroom.model.MatchDetail;

import java.util.ArrayList;

public class TennisScoreAdapter extends BaseAdapter {
  private ArrayList<MatchDetail> games;

  public TennisScoreAdapter(ArrayList<MatchDetail> games) {
    this.games = games;
  }

  @Override
  public int getCount() {
    return games.size();
  }

  @Override
  public Object getItem(int position) {
    return games.get(position);
  }

  @Override
  public long getItemId(int position) {
    // Row ids are positions, so they change when items are inserted or removed.
    return position;
  }

  /**
   * Instance field that getView overwrites on every call; it holds no value that outlives a single
   * bind.
   */
  private int highlightedSet = 0;

  // number of sets before the first unplayed ("-") one, 5 if none is unplayed
  private int findHighlightIndex(MatchDetail game) {

    // Only the home side is checked, and the first "-" wins: m2 = "-" with m4 = "6" still returns
    // 1. trim() makes " - " count as unplayed.
    if ("-".equals(game.home.m1.trim())) {
      return 0;
    } else if ("-".equals(game.home.m2.trim())) {
      return 1;
    } else if ("-".equals(game.home.m3.trim())) {
      return 2;
    } else if ("-".equals(game.home.m4.trim())) {
      return 3;
    } else if ("-".equals(game.home.m5.trim())) {
      return 4;
    }

    return 5;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    // Reset on entry, although the later assignment overwrites it before the switch reads it.
    highlightedSet = 0;
    TennisScoreHolder holder;
    if (convertView == null) {
      holder = new TennisScoreHolder();
      convertView = View.inflate(parent.getContext(), R.layout.tennis_score_item, null);
      holder.gameTitle = (TextView) convertView.findViewById(R.id.tennis_game_title);
      holder.hostScore = (TextView) convertView.findViewById(R.id.tennis_host_score);
      holder.hostPlayerName = (TextView) convertView.findViewById(R.id.tennis_host_player_name);
      holder.hostM1 = (TextView) convertView.findViewById(R.id.tennis_host_m1);
      holder.hostM2 = (TextView) convertView.findViewById(R.id.tennis_host_m2);
      holder.hostM3 = (TextView) convertView.findViewById(R.id.tennis_host_m3);
      holder.hostM4 = (TextView) convertView.findViewById(R.id.tennis_host_m4);
      holder.hostM5 = (TextView) convertView.findViewById(R.id.tennis_host_m5);
      holder.hostM1Tag = (ImageView) convertView.findViewById(R.id.tennis_host_m1_tag);
      holder.hostM2Tag = (ImageView) convertView.findViewById(R.id.tennis_host_m2_tag);
      holder.hostM3Tag = (ImageView) convertView.findViewById(R.id.tennis_host_m3_tag);
      holder.hostM4Tag = (ImageView) convertView.findViewById(R.id.tennis_host_m4_tag);
      holder.hostM5Tag = (ImageView) convertView.findViewById(R.id.tennis_host_m5_tag);
      holder.guestScore = (TextView) convertView.findViewById(R.id.tennis_guest_score);
      holder.guestPlayerName = (TextView) convertView.findViewById(R.id.tennis_guest_player_name);
      holder.guestM1 = (TextView) convertView.findViewById(R.id.tennis_guest_m1);
      holder.guestM2 = (TextView) convertView.findViewById(R.id.tennis_guest_m2);
      holder.guestM3 = (TextView) convertView.findViewById(R.id.tennis_guest_m3);
      holder.guestM4 = (TextView) convertView.findViewById(R.id.tennis_guest_m4);
      holder.guestM5 = (TextView) convertView.findViewById(R.id.tennis_guest_m5);
      holder.guestM1Tag = (ImageView) convertView.findViewById(R.id.tennis_guest_m1_tag);
      holder.guestM2Tag = (ImageView) convertView.findViewById(R.id.tennis_guest_m2_tag);
      holder.guestM3Tag = (ImageView) convertView.findViewById(R.id.tennis_guest_m3_tag);
      holder.guestM4Tag = (ImageView) convertView.findViewById(R.id.tennis_guest_m4_tag);
      holder.guestM5Tag = (ImageView) convertView.findViewById(R.id.tennis_guest_m5_tag);
      convertView.setTag(holder);
    } else {
      holder = (TennisScoreHolder) convertView.getTag();
    }
    MatchDetail game = games.get(position);
    holder.gameTitle.setText(game.title);

    // The result counts played sets (0 to 5), and is 5 when none is "-". The switch tags column n for
    // result n, the last played set. For m1="6", m2="3", m3="-", the result is 2 and the second
    // column is tagged. 0 tags nothing.
    highlightedSet = findHighlightIndex(game);

    // All ten tags are hidden before the switch shows at most one pair, clearing any tag left on a
    // recycled row.
    holder.hostM1Tag.setVisibility(View.GONE);
    holder.hostM2Tag.setVisibility(View.GONE);
    holder.hostM3Tag.setVisibility(View.GONE);
    holder.hostM4Tag.setVisibility(View.GONE);
    holder.hostM5Tag.setVisibility(View.GONE);
    holder.guestM1Tag.setVisibility(View.GONE);
    holder.guestM2Tag.setVisibility(View.GONE);
    holder.guestM3Tag.setVisibility(View.GONE);
    holder.guestM4Tag.setVisibility(View.GONE);
    holder.guestM5Tag.setVisibility(View.GONE);
    holder.hostScore.setText(game.home.score);
    holder.hostPlayerName.setText(game.home.playerName);
    holder.hostM1.setText(game.home.m1);
    holder.hostM2.setText(game.home.m2);
    holder.hostM3.setText(game.home.m3);
    holder.hostM4.setText(game.home.m4);
    holder.hostM5.setText(game.home.m5);
    holder.guestScore.setText(game.guest.score);
    holder.guestPlayerName.setText(game.guest.playerName);
    holder.guestM1.setText(game.guest.m1);
    holder.guestM2.setText(game.guest.m2);
    holder.guestM3.setText(game.guest.m3);
    holder.guestM4.setText(game.guest.m4);
    holder.guestM5.setText(game.guest.m5);

    // Result 0 (no home set played) and any value outside 1 to 5 match no case, so every tag stays
    // hidden.
    switch (highlightedSet) {
      case 1:
        holder.hostM1Tag.setVisibility(View.VISIBLE);
        holder.guestM1Tag.setVisibility(View.VISIBLE);
        break;
      case 2:
        holder.hostM2Tag.setVisibility(View.VISIBLE);
        holder.guestM2Tag.setVisibility(View.VISIBLE);
        break;
      case 3:
        holder.hostM3Tag.setVisibility(View.VISIBLE);
        holder.guestM3Tag.setVisibility(View.VISIBLE);
        break;
      case 4:
        holder.hostM4Tag.setVisibility(View.VISIBLE);
        holder.guestM4Tag.setVisibility(View.VISIBLE);
        break;
      case 5:
        holder.hostM5Tag.setVisibility(View.VISIBLE);
        holder.guestM5Tag.setVisibility(View.VISIBLE);
        break;
    }

    return convertView;
  }

  /**
   * Caches the title, the two score/name lines, the ten set texts and the ten tag images for one
   * row.
   */
  private class TennisScoreHolder {
    public TextView gameTitle;
    public TextView hostPlayerName;
    public TextView guestPlayerName;
    public TextView hostScore;
    public TextView hostM1;
    public TextView hostM2;
    public TextView hostM3;
    public TextView hostM4;
    public TextView hostM5;
    public ImageView hostM1Tag;
    public ImageView hostM2Tag;
    public ImageView hostM3Tag;
    public ImageView hostM4Tag;
    public ImageView hostM5Tag;
    public TextView guestScore;
    public TextView guestM1;
    public TextView guestM2;
    public TextView guestM3;
    public TextView guestM4;
    public TextView guestM5;
    public ImageView guestM1Tag;
    public ImageView guestM2Tag;
    public ImageView guestM3Tag;
    public ImageView guestM4Tag;
    public ImageView guestM5Tag;
  }
}
