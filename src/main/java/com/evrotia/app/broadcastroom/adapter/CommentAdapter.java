/*
 * Binds SortableComment objects to comment rows showing a name, text with emojis and links, an
 * optional image that opens full screen on tap, and a formatted time after the text. Fields are
 * used as the code finds them: text fills the name view, author holds the HTML body, and avatarUrl
 * is what formatTime receives. getView recycles rows through a CommentHolder tag, and
 * loadCommentImage takes the image from the same HTML body.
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
import com.evrotia.app.broadcastroom.data.HtmlLinkFormatter;
import com.evrotia.app.broadcastroom.match.BroadcastConfig;
import com.evrotia.app.broadcastroom.model.SortableComment;
import com.evrotia.app.broadcastroom.ui.ImageViewActivity;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * CommentAdapter
 */
public class CommentAdapter extends BaseAdapter
{
    private ArrayList<SortableComment> comments;
    private HashMap<String, Integer> emoticonMap = new HashMap<String, Integer>();
    
    public CommentAdapter(ArrayList<SortableComment> comments)
    {
        this.comments = comments;
        for (int i = 0; i < BroadcastConfig.emojiTexts.length; i++) {
            emoticonMap.put(BroadcastConfig.emojiTexts[i], BroadcastConfig.emojiResIds[i]);
        }        
    }
    
    @Override
    public int getCount() {
        return comments.size();
    }

    @Override
    public Object getItem(int position) {
        return comments.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The comment's time serves as the row id, so two comments with the same time share an id.
        return comments.get(position).time;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CommentHolder holder;
        if (convertView == null) {
            convertView = View.inflate(parent.getContext(), R.layout.broadcast_room_comment_item, null);
            holder = new CommentHolder();
            holder.name = (TextView) convertView.findViewById(R.id.comment_author);
            holder.content = (TextView) convertView.findViewById(R.id.comment_content);
            holder.image = (ImageView) convertView.findViewById(R.id.comment_image);
            // Set once per inflated row so that links inside the content can be tapped; recycled
            // rows keep it.
            holder.content.setMovementMethod(LinkMovementMethod.getInstance());
            convertView.setTag(holder);
        } else {
            holder = (CommentHolder) convertView.getTag();
        }
        
        final SortableComment comment = comments.get(position);
        holder.name.setText(comment.text);
        loadCommentImage(parent.getContext(), holder, comment.author);
        holder.content.setText(HtmlLinkFormatter.formatMessage(parent.getContext(), 
        		comment.author.replaceAll("<img.*?>", "").trim()));
        
        if (comment.author.contains("[")) {
        	holder.content.setText(HtmlLinkFormatter.replaceEmojis(parent.getContext(), emoticonMap, 
        			holder.content.getText().toString()));
        }
                
        
        // Four spaces separate non-empty text from the time, while an image-only comment gets the
        // time alone. Because setText above replaced the whole text, this append does not build up
        // across binds.
        if (holder.content.getText().length() > 0) {        	        	
        	holder.content.append("    ");        	
        }
        
        holder.content.append(HtmlLinkFormatter.formatTime(parent.getContext(), comment.avatarUrl));

        return convertView;
    }

    /**
     * Loads the first img src from the body into the image view. On each bind it sets a click
     * listener that opens ImageViewActivity with that src under the "url" extra, so a recycled row
     * opens its current image. With no img the view is hidden.
     */
    private void loadCommentImage(final Context appContext, CommentHolder holder, String content) {
		Document doc = Jsoup.parse(content);
		Elements imgs = doc.getElementsByTag("img");
		if (imgs.first() != null) {
			holder.image.setVisibility(View.VISIBLE);
			final Element imgElement = imgs.first();
			Picasso.with(appContext).load(imgElement.attr("src")).into(holder.image);
			holder.image.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(appContext, ImageViewActivity.class);
					intent.putExtra("url", imgElement.attr("src"));
					appContext.startActivity(intent);
				}
			});
		} else {
			holder.image.setVisibility(View.GONE);
		}
	}

	private class CommentHolder {
        public TextView name;
        public TextView content;
        public ImageView image;
    }
}
