/*
 * Shows a shared list of Comment items as emcee rows, using each item's author as an avatar image
 * URL and its content as the displayed name. A blank author or a failed load shows the default
 * head drawable. Rows are recycled through a holder stored in the view tag.
 */
package com.evrotia.app.broadcastroom.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrotia.app.broadcastroom.R;
import com.evrotia.app.broadcastroom.model.Comment;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class EmceeAdapter2 extends BaseAdapter {

  ArrayList<Comment> emcees;

  public EmceeAdapter2(Context context, ArrayList<Comment> emcees) {
    this.emcees = emcees;
  }

  @Override
  public int getCount() {
    return emcees.size();
  }

  @Override
  public Object getItem(int position) {
    return emcees.get(position);
  }

  @Override
  public long getItemId(int position) {
    return position;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    EmceeHolder holder;

    if (convertView == null) {
      holder = new EmceeHolder();
      convertView = View.inflate(parent.getContext(), R.layout.flower_emcee_item, null);
      holder.head = (ImageView) convertView.findViewById(R.id.emcee_head);
      holder.name = (TextView) convertView.findViewById(R.id.emcee_name);
      convertView.setTag(holder);
    } else {
      holder = (EmceeHolder) convertView.getTag();
    }

    Comment emcee = emcees.get(position);
    // Whitespace-only authors count as blank and get the default drawable instead of a load
    // attempt.
    if(emcee.author.trim().length()>0){
      Picasso.with(parent.getContext()).load(emcee.author).error(R.drawable.emcee_default_head).into(holder.head);
    } else {
      // Cancels any load still targeting this recycled view, so an earlier row's avatar cannot
      // arrive after the default is set.
      Picasso.with(parent.getContext()).cancelRequest(holder.head);
      holder.head.setImageResource(R.drawable.emcee_default_head);
    }
    holder.name.setText(emcee.content);

    return convertView;
  }

  private class EmceeHolder {
    public ImageView head;
    public TextView name;
  }
}
