/*
 * Binds a list of ChatMessage objects to chat rows that show text, an optional first image, a
 * quoted reply, an audio clip, and support and reply buttons. getView inflates or reuses a row,
 * with its views cached in a ChatHolder stored as the row's tag, and then fills them from the
 * message. A support tap goes to SupportClickListener, which posts a vote on a background thread.
 * An audio tap goes to VoicePlayClickListener and its player listeners. The reply button opens the
 * activity's comment panel and pre-fills a prefix that stripReplyPrefix later removes from the
 * displayed text.
 */
package com.evrotia.app.broadcastroom.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evrotia.app.broadcastroom.R;
import com.evrotia.app.broadcastroom.data.HtmlLinkFormatter;
import com.evrotia.app.broadcastroom.match.BroadcastConfig;
import com.evrotia.app.broadcastroom.model.ChatMessage;
import com.evrotia.app.broadcastroom.ui.BroadcastBaseActivity;
import com.evrotia.app.broadcastroom.ui.ChatFragment;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * ChatAdapter
 */
public class ChatAdapter extends BaseAdapter {
	private ArrayList<ChatMessage> chatList;
	/**
	 * Maps each emoji token text to its drawable resource, pairing BroadcastConfig.emojiTexts and
	 * emojiResIds by index. emojiResIds therefore needs at least as many entries as emojiTexts,
	 * and a repeated text keeps the last resource.
	 */
	private HashMap<String, Integer> emoticonMap = new HashMap<String, Integer>();
	private final String voteUrl = "http://chat.scores.example:88/score/Livedata/UserChatVote.ashx";
	
	private BroadcastBaseActivity chatActivity;
	private ChatFragment fragment;
	
	public ChatAdapter(ChatFragment fragment, ArrayList<ChatMessage> chatList) {
		this.fragment = fragment;
		// The activity is read once here, so the fragment must already be attached and its
		// activity must be a BroadcastBaseActivity.
		this.chatActivity = (BroadcastBaseActivity) fragment.getActivity();
		this.chatList = chatList;
		for (int i = 0; i < BroadcastConfig.emojiTexts.length; i++) {
			emoticonMap.put(BroadcastConfig.emojiTexts[i], BroadcastConfig.emojiResIds[i]);
		}
	}

	@Override
	public int getCount() {
		return chatList.size();
	}

	@Override
	public Object getItem(int position) {
		return chatList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return chatList.get(position).id;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ChatHolder holder;
		// Rows are recycled, so every visibility and listener below is set on each bind; otherwise
		// state from an earlier message would remain visible.
		if (convertView == null) {			
			convertView = View.inflate(parent.getContext(), R.layout.broadcast_room_chat_item, null);
			holder = new ChatHolder();
			holder.content = (TextView) convertView.findViewById(R.id.chat_content);
			holder.replyContainer = (RelativeLayout) convertView.findViewById(R.id.chat_reply_container);
			holder.replyContent = (TextView) convertView.findViewById(R.id.chat_reply_content);
			holder.replyAuthor = (TextView) convertView.findViewById(R.id.chat_reply_author);
			holder.audioContainer = (RelativeLayout) convertView.findViewById(R.id.audio_chat_content_container);
			holder.audioContent = (TextView) convertView.findViewById(R.id.audio_chat_content);
			holder.audioPlaying = (ImageView) convertView.findViewById(R.id.audio_chat_playing);
			holder.chatImage = (ImageView) convertView.findViewById(R.id.chat_image);
			holder.author = (TextView) convertView.findViewById(R.id.chat_author);
			holder.timestamp = (TextView) convertView.findViewById(R.id.chat_timestamp);
			holder.replyCount = (TextView) convertView.findViewById(R.id.chat_reply_count);
			holder.replyButton = (Button) convertView.findViewById(R.id.chat_reply);
			holder.supportCount = (TextView) convertView.findViewById(R.id.chat_support_count);
			holder.supportButton = (Button) convertView.findViewById(R.id.chat_support);
			convertView.setTag(holder);
		} else {
			holder = (ChatHolder) convertView.getTag();
		}
		
		final ChatMessage chat = chatList.get(position);
		// The stripped text is written back into the message itself, so later binds and other
		// holders of the list see content without the reply prefix.
		chat.content = stripReplyPrefix(chat.content);
		loadFirstImage(parent.getContext(), holder, chat.content);
		// Image tags are dropped from the shown text because the first image goes to chatImage
		// instead; loadFirstImage parses the raw content with its tags.
		holder.content.setText(HtmlLinkFormatter.formatMessage(parent.getContext(), 
				chat.content.replaceAll("<img.*?>", "").trim()));
		
		if (chat.content.length() == 0) {
			holder.content.setVisibility(View.GONE);
		} else {
			holder.content.setVisibility(View.VISIBLE);
			// Emoji replacement runs only when a "[" appears, and it works on the already
			// formatted text converted to a plain string.
			if (chat.content.contains("[")) {
				holder.content.setText(HtmlLinkFormatter.replaceEmojis(parent.getContext(), emoticonMap, 
						holder.content.getText().toString()));
			}
		}
		
		// The reply block is hidden when the reply is blank or the literal text "null";
		// replyContent must not be null because trim is called on it.
		if (chat.replyContent.trim().length() == 0 ||
				chat.replyContent.equals("null")) {
			holder.replyContainer.setVisibility(View.GONE);
		} else {
			holder.replyContainer.setVisibility(View.VISIBLE);
			if (chat.replyContent.contains("[")) {
				holder.replyContent.setText(HtmlLinkFormatter.replaceEmojis(
						parent.getContext(), emoticonMap, chat.replyContent));
			} else {
				holder.replyContent.setText(chat.replyContent);
			}
			holder.replyAuthor.setText(chat.replyAuthor);
		}
		
		holder.audioContent.setText(chat.audioText);
		holder.author.setText(chat.author);
		holder.timestamp.setText(chat.timestamp);
		holder.supportCount.setText(Integer.toString(chat.supportCount));
		holder.replyCount.setText(Integer.toString(chat.replyCount));
		
		// A new listener is attached on every bind, replacing the one a recycled row held for an
		// earlier message.
		holder.supportButton.setOnClickListener(new SupportClickListener(this, holder, chat));
		
		holder.replyButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Hides the fragment's reply button, opens the comment panel and toggles the soft
				// keyboard. It then fills the edit box with 回复, the author and a full-width colon,
				// for example 回复Tom：, leaving the cursor after it.
				fragment.replyButton.setVisibility(View.GONE);
				chatActivity.showCommentPanel();

				InputMethodManager inputManager = (InputMethodManager) fragment.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
				chatActivity.commentEdit.setText("");
				chatActivity.commentEdit.append("回复" + chat.author + "：");
				chatActivity.commentEdit.requestFocus();
			}
		});
		
		holder.audioContent.setOnClickListener(new VoicePlayClickListener(this, holder, chat));
		
		// An audioType of 0 means no audio; any other value shows the audio row.
		if (chat.audioType == 0) {
			holder.audioContainer.setVisibility(View.GONE);
		} else {
			holder.audioContainer.setVisibility(View.VISIBLE);
		}
		return convertView;
	}

	private String stripReplyPrefix(String content) {
		// Only a prefix at the very start is removed, up to the first colon, full-width (as the
		// reply button writes it) or ASCII. For example, "回复A：hi" and "回复A:hi" become "hi".
		return content.replaceAll("^回复.*?[:：]", "").trim();
	}

	/**
	 * Parses the raw HTML with Jsoup and loads only the first img element's src into chatImage
	 * through Picasso; with no img the image view is hidden.
	 */
	private void loadFirstImage(Context appContext, ChatHolder holder, String content) {
		Document doc = Jsoup.parse(content);
		Elements elements = doc.getElementsByTag("img");
		if (elements.first() != null) {
			holder.chatImage.setVisibility(View.VISIBLE);
			Element element = elements.first();
			Picasso.with(appContext).load(element.attr("src")).into(holder.chatImage);
		} else {
			holder.chatImage.setVisibility(View.GONE);
		}
	}
	
	/**
	 * View cache for one row, kept as its tag and handed to the support and voice listeners so
	 * they can update this row's count, audio text and animation.
	 */
	class ChatHolder {
		public TextView author;
		public TextView timestamp;
		public TextView content;
		public ImageView chatImage;
		
		public RelativeLayout replyContainer;
		public TextView replyContent;
		public TextView replyAuthor;
		
		public TextView replyCount;
		public TextView supportCount;
		
		public RelativeLayout audioContainer;
		public TextView audioContent;
		public ImageView audioPlaying;
		
		public Button replyButton;
		public Button supportButton;
	}
}
