/*
 * Shows a shared list of UserInfo items as single-text rows holding each user's nickname,
 * inflating rows with the context given to the constructor and recycling them through a holder in
 * the view tag.
 */
package com.evrotia.app.broadcastroom.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evrotia.app.broadcastroom.R;
import com.evrotia.app.broadcastroom.model.UserInfo;

import java.util.ArrayList;

public class NicknameAdapter extends BaseAdapter {

  /**
   * Used for inflation in place of the parent's context.
   */
  Context context;
  ArrayList<UserInfo> nicknames;

  public NicknameAdapter(Context context, ArrayList<UserInfo> nicknames) {
    this.context = context;
    this.nicknames = nicknames;
  }

  @Override
  public int getCount() {
    return nicknames.size();
  }

  @Override
  public Object getItem(int position) {
    return nicknames.get(position);
  }

  @Override
  public long getItemId(int position) {
    // Row ids are positions, so they change when items are inserted or removed.
    return position;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {

    NicknameHolder holder;
    if (convertView == null) {
      holder = new NicknameHolder();
      convertView = View.inflate(context, R.layout.nickname_item, null);
      holder.nickname = (TextView) convertView.findViewById(R.id.nickname);
      convertView.setTag(holder);
    } else {
      holder = (NicknameHolder) convertView.getTag();
    }

    // Reads the list on each bind, so list changes appear once the view asks to redraw.
    holder.nickname.setText(nicknames.get(position).nickname);
    return convertView;
  }

  private class NicknameHolder {
    public TextView nickname;
  }
}
