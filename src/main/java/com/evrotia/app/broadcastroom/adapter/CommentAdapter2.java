/*
 * Displays a shared list of MatchInfo items as comment rows, with hostTeam as the author line and
 * guestTeam parsed as the message body. Each bind loads the first [img] block into the image view
 * and strips all such blocks, then renders the remaining text as a JSON flower-gift line or as
 * formatted text with emoji codes replaced. It then appends startTime as "HH:mm". Rows are
 * recycled through a holder stored in the view tag.
 */
package com.evrotia.app.broadcastroom.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrotia.app.broadcastroom.R;
import com.evrotia.app.broadcastroom.data.BroadcastJsonParser;
import com.evrotia.app.broadcastroom.data.MessageTextFormatter;
import com.evrotia.app.broadcastroom.match.BroadcastConfig;
import com.evrotia.app.broadcastroom.model.MatchInfo;
import com.evrotia.app.broadcastroom.ui.ImageViewActivity;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class CommentAdapter2 extends BaseAdapter {
  private ArrayList<MatchInfo> speeches;
  /**
   * Emoji alias to drawable id map built from BroadcastConfig's parallel arrays, used by
   * MessageTextFormatter.replaceEmojis.
   */
  private HashMap<String, Integer> emoticonMap = new HashMap<>();

  public CommentAdapter2(ArrayList<MatchInfo> speeches) {
    this.speeches = speeches;

    for (int i = 0; i < BroadcastConfig.emojiAliases.length; ++i) {
      emoticonMap.put(BroadcastConfig.emojiAliases[i],
          BroadcastConfig.emojiResIds[i]);
    }
  }

  @Override
  public int getCount() {
    return speeches.size();
  }

  @Override
  public Object getItem(int position) {
    return speeches.get(position);
  }

  @Override
  public long getItemId(int position) {
    // Row ids are positions, so they change when items are inserted or removed.
    return position;
  }

  private class CommentHolder {
    public ImageView image;
    public TextView author;
    public TextView content;
  }

  /**
   * Uses only the first [img] block and cuts the 5-character opening and 6-character closing tags,
   * e.g. "[img]a.jpg[/img]" yields "a.jpg"; with no block the image view is hidden so recycled
   * rows drop an old picture.
   */
  private void loadCommentImage(final Context context, CommentHolder holder, String content) {

    Pattern r = Pattern.compile("\\[img\\].*?\\[/img\\]");
    Matcher m = r.matcher(content);
    if (m.find()) {
      holder.image.setVisibility(View.VISIBLE);
      // strip the surrounding [img] and [/img] tags
      final String url = m.group().substring(5, m.group().length() - 6);
      Picasso.with(context).load(url).into(holder.image);
      holder.image.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          Intent intent = new Intent(context, ImageViewActivity.class);
          intent.putExtra("url", url);
          context.startActivity(intent);
        }
      });
    } else {
      holder.image.setVisibility(View.GONE);
    }
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {

    CommentHolder holder;
    if (convertView == null) {
      convertView = View.inflate(parent.getContext(),
          R.layout.broadcast_room_comment_item, null);
      holder = new CommentHolder();
      holder.author = (TextView) convertView
          .findViewById(R.id.comment_author);
      holder.content = (TextView) convertView
          .findViewById(R.id.comment_content);
      holder.image = (ImageView) convertView.findViewById(R.id.comment_image);
      // Set once at inflation and kept on the recycled view, so link spans produced by
      // formatMessage respond to taps.
      holder.content.setMovementMethod(LinkMovementMethod.getInstance());
      convertView.setTag(holder);
    } else {
      holder = (CommentHolder) convertView.getTag();
    }
    MatchInfo speech = speeches.get(position);
    holder.author.setText(speech.hostTeam);
    // The image is taken from the raw guestTeam text before the tags are stripped below.
    loadCommentImage(parent.getContext(), holder, speech.guestTeam);
    String msgContent = speech.guestTeam.replaceAll("\\[img\\].*?\\[/img\\]", "").trim();
    if (msgContent.length() > 0) {
      if (BroadcastJsonParser.isJsonObject(msgContent)) {
        try {
          JSONObject js = new JSONObject(msgContent);
          // A missing "name" or non-integer "val" lands in the catch and leaves the body empty
          // before the time is appended.
          holder.content.setText("向" + js.getString("name") + "赠送了" + js.getInt("val") + "朵鲜花");
        } catch (JSONException e) {
          holder.content.setText("");
        }
      } else {
        holder.content.setText(MessageTextFormatter.formatMessage(parent.getContext(), msgContent));
        Pattern emoticonPattern = Pattern.compile("\\[/.*?\\]");
        Matcher matcher2 = emoticonPattern.matcher(holder.content.getText().toString());
        if (matcher2.find()) {
          holder.content.setText(MessageTextFormatter.replaceEmojis(parent.getContext(), emoticonMap, holder.content.getText().toString()));
        }
      }
      // append keeps the text already set and adds four spaces and the time, e.g. "hello" becomes
      // "hello    20:15".
      holder.content.append("    ");
      holder.content.append(MessageTextFormatter.formatMessage(parent.getContext(),
          android.text.format.DateFormat.format("HH:mm", speech.startTime).toString()));
    } else {
      // With no text left after stripping images, the row shows only the time; setText replaces
      // whatever a recycled row held.
      holder.content.setText(MessageTextFormatter.formatMessage(parent.getContext(),
          android.text.format.DateFormat.format("HH:mm", speech.startTime).toString()));
    }
    return convertView;
  }
}
