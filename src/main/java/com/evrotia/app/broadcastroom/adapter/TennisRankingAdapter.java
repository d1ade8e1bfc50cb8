/*
 * Lists PlayerRanking items as table rows showing rank, name, code, score and count. The first
 * three positions get a red indicator image, and rows alternate between a faint white tint and a
 * transparent background. Every bind sets the indicator and the background in both branches, so
 * recycled rows never keep another position's look.
 */
package com.evrotia.app.broadcastroom.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrotia.app.broadcastroom.R;
import com.evrotia.app.broadcastroom.model.PlayerRanking;

import java.util.ArrayList;

public class TennisRankingAdapter extends BaseAdapter {
  private ArrayList<PlayerRanking> players;

  public TennisRankingAdapter(ArrayList<PlayerRanking> players) {
    this.players = players;
  }

  @Override
  public int getCount() {
    return players.size();
  }

  @Override
  public Object getItem(int position) {
    return players.get(position);
  }

  @Override
  public long getItemId(int position) {
    // Row ids are positions, so they change when items are inserted or removed.
    return position;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    RankingHolder holder;
    if (convertView == null) {
      holder = new RankingHolder();
      convertView = View.inflate(parent.getContext(), R.layout.tennis_ranking_data_item, null);
      holder.bestPlayerTag = (ImageView) convertView.findViewById(R.id.tennis_ranking_best_player_tag);
      holder.position = (TextView) convertView.findViewById(R.id.tennis_ranking_player_position);
      holder.playerName = (TextView) convertView.findViewById(R.id.tennis_ranking_player_name);
      holder.area = (TextView) convertView.findViewById(R.id.tennis_ranking_area);
      holder.points = (TextView) convertView.findViewById(R.id.tennis_ranking_points);
      holder.games = (TextView) convertView.findViewById(R.id.tennis_ranking_games);
      convertView.setTag(holder);
    } else {
      holder = (RankingHolder) convertView.getTag();
    }

    PlayerRanking data = players.get(position);
    holder.position.setText(data.rank);
    holder.playerName.setText(data.name);
    holder.area.setText(data.code);
    holder.points.setText(data.score);
    holder.games.setText(data.count);
    // Positions 0, 1 and 2 get the indicator; resource id 0 clears the image for every other row,
    // which a recycled top row would otherwise keep.
    if (position < 3) {
      holder.bestPlayerTag.setImageResource(R.drawable.indicator_red_big);
    } else {
      holder.bestPlayerTag.setImageResource(0);
    }

    // Odd positions get white with alpha 0x08 (8 of 255), a faint tint. Even positions get
    // 0xFFFFFF, whose alpha byte is 0, so they are fully transparent.
    if (position % 2 == 1) {
      convertView.setBackgroundColor(0x08FFFFFF);
    }else{
      convertView.setBackgroundColor(0xFFFFFF);
    }

    return convertView;
  }

  private class RankingHolder {
    public ImageView bestPlayerTag;
    public TextView position;
    public TextView playerName;
    public TextView area;
    public TextView points;
    public TextView games;
  }
}
