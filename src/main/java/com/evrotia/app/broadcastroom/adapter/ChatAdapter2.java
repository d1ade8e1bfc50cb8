/*
 * Binds a shared list of Chat items to recycled chat rows, caching each row's child views in a
 * holder stored as the view tag. Each bind loads the first [img] block into the image view, strips
 * all such blocks, and shows the rest either as a flower-gift line built from a JSON object or as
 * formatted text with emoji codes swapped for drawables. It also shows the author, time and
 * support count, and a quoted parent comment fetched through ReplyLoader when parentId is not 0.
 * Row buttons change shared state: support bumps the Chat's count in place, and reply opens the
 * host activity's comment panel aimed at this chat.
 */
package com.evrotia.app.broadcastroom.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evrotia.app.broadcastroom.R;
import com.evrotia.app.broadcastroom.data.BroadcastJsonParser;
import com.evrotia.app.broadcastroom.data.MessageTextFormatter;
import com.evrotia.app.broadcastroom.data.ReplyLoader;
import com.evrotia.app.broadcastroom.match.BroadcastConfig;
import com.evrotia.app.broadcastroom.model.Chat;
import com.evrotia.app.broadcastroom.ui.BaseActivity;
import com.evrotia.app.broadcastroom.ui.CommentFragment;
import com.evrotia.app.broadcastroom.ui.ImageViewActivity;
import com.evrotia.app.broadcastroom.view.ReplyView;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatAdapter2 extends BaseAdapter {
    private CommentFragment fragment;
    /**
     * Cast once at construction, so the fragment must already be attached to a BaseActivity when
     * the adapter is built; reply clicks later use its comment panel fields.
     */
    private BaseActivity chatPanel;
    /**
     * Held by reference, not copied, so rows always read the caller's current list contents.
     */
    private ArrayList<Chat> chats;
    /**
     * A single loader serves every row that has a quoted parent comment.
     */
    private final ReplyLoader replyLoader = new ReplyLoader();

    /**
     * Maps each emoji alias to a drawable resource id for MessageTextFormatter.replaceEmojis;
     * filled once in the constructor.
     */
    private HashMap<String, Integer> emoticonMap = new HashMap<>();

    public ChatAdapter2(CommentFragment fragment, ArrayList<Chat> chats) {
        this.fragment = fragment;
        this.chatPanel = (BaseActivity) fragment.getActivity();
        this.chats = chats;

        // The two config arrays are read as parallel arrays, so emojiResIds needs at least as many
        // entries as emojiAliases; a repeated alias keeps the later id.
        for (int i = 0; i < BroadcastConfig.emojiAliases.length; ++i) {
            emoticonMap.put(BroadcastConfig.emojiAliases[i],
                    BroadcastConfig.emojiResIds[i]);
        }
    }

    @Override
    public int getCount() {
        return chats.size();
    }

    @Override
    public Object getItem(int position) {
        return chats.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Unlike the other adapters here, the row id is the chat's own id, not its position.
        return chats.get(position).id;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ChatHolder chatHolder = null;

        if (convertView == null) {
            chatHolder = new ChatHolder();

            convertView = View.inflate(parent.getContext(),
                    R.layout.new_broadcast_room_chat_item, null);
            chatHolder.chatText = (TextView) convertView
                    .findViewById(R.id.new_chat_content);
            chatHolder.replyView = (ReplyView) convertView
                    .findViewById(R.id.reply_session);
            chatHolder.audioContainer = (RelativeLayout) convertView
                    .findViewById(R.id.new_audio_chat_content_container);
            chatHolder.audioText = (TextView) convertView
                    .findViewById(R.id.new_audio_chat_content);
            chatHolder.audioPlaying = (ImageView) convertView
                    .findViewById(R.id.new_audio_chat_playing);
            chatHolder.chatImage = (ImageView) convertView
                    .findViewById(R.id.new_chat_image);
            chatHolder.author = (TextView) convertView
                    .findViewById(R.id.new_chat_author);
            chatHolder.timestamp = (TextView) convertView
                    .findViewById(R.id.new_chat_timestamp);
            chatHolder.replyButton = (Button) convertView
                    .findViewById(R.id.new_chat_reply);
            chatHolder.supportCount = (TextView) convertView
                    .findViewById(R.id.new_chat_support_count);
            chatHolder.supportButton = (Button) convertView
                    .findViewById(R.id.new_chat_support);

            // Stored on the row so a recycled convertView skips the findViewById lookups.
            convertView.setTag(chatHolder);
        } else {
            chatHolder = (ChatHolder) convertView.getTag();
        }

        final Chat chat = chats.get(position);
        // Anonymous listeners below can only capture final locals.
        final ChatHolder finalHolder = chatHolder;

        // Reads the raw content before the image tags are stripped on the next line.
        loadChatImage(parent.getContext(), chatHolder, chat.content);
        // The reluctant match removes each [img]...[/img] block on its own and keeps any text
        // between blocks, e.g. "hi [img]a.jpg[/img]" becomes "hi"; content that is only an image
        // becomes empty and hides the text view.
        String msgContent = chat.content.replaceAll("\\[img\\].*?\\[/img\\]", "").trim();
        if (msgContent.length() > 0) {
            chatHolder.chatText.setVisibility(View.VISIBLE);
            if (BroadcastJsonParser.isJsonObject(msgContent)) {
                try {
                    JSONObject js = new JSONObject(msgContent);
                    // Builds a sentence from the gift recipient's name and the integer flower
                    // count; a missing "name" or a non-integer "val" throws and leaves the text
                    // empty.
                    chatHolder.chatText.setText("向" + js.getString("name") + "赠送了" + js.getInt("val") + "朵鲜花");
                } catch (JSONException e) {
                    chatHolder.chatText.setText("");
                }
            } else {
                chatHolder.chatText.setText(MessageTextFormatter.formatMessage(parent.getContext(), msgContent));
                // Looks for an emoji code of the form "[/...]"; only when one exists is the second
                // pass run, and that pass starts from the plain characters of the already
                // formatted text.
                Pattern emoticonPattern = Pattern.compile("\\[/.*?\\]");
                Matcher matcher2 = emoticonPattern.matcher(chatHolder.chatText.getText().toString());
                if (matcher2.find()) {
                    chatHolder.chatText.setText(MessageTextFormatter.replaceEmojis(parent.getContext(), emoticonMap, chatHolder.chatText.getText().toString()));
                }
            }
        }else{
            chatHolder.chatText.setVisibility(View.GONE);
        }
        chatHolder.author.setText(chat.nickname);
        chatHolder.timestamp.setText(formatTime(chat.time));
        chatHolder.supportCount.setText(Integer.toString(chat.supports));

        // A parentId of 0 means there is no quoted comment. Both branches set visibility because the
        // row may be recycled.
        if (chat.parentId == 0) {
            chatHolder.replyView.hide();
        } else {
            chatHolder.replyView.show();
            replyLoader.load("http://comments.example/comment/" + chat.parentId, chatHolder.replyView);
        }
        // Both listeners are replaced on every bind so a recycled row acts on its current chat,
        // not one it showed earlier.
        chatHolder.supportButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The pre-increment writes to the Chat in the shared list, so the new count is
                // still shown when the row is rebound later.
                finalHolder.supportCount.setText(Integer.toString(++chat.supports));
            }
        });
        chatHolder.replyButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Hides the send button, shows the comment panel, toggles the soft keyboard,
                // clears the edit box, and sets a reply hint with the author's nickname. Last, it
                // records this chat's id in the activity's parentId.
                fragment.sendButton.setVisibility(View.GONE);
                chatPanel.showCommentPanel();
                InputMethodManager imm = (InputMethodManager) fragment.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                // toggleSoftInput flips the keyboard's state, so it hides the keyboard if it is
                // already showing.
                imm.toggleSoftInput(0,
                        InputMethodManager.HIDE_NOT_ALWAYS);
                chatPanel.commentEdit.setText("");
                chatPanel.commentEdit.setHint("回复" + chat.nickname);
                chatPanel.commentPanel.requestFocus();
                chatPanel.parentId = chat.id;
            }
        });
        return convertView;
    }

    /**
     * Uses only the first [img] block. substring(5, length - 6) drops the 5-character "[img]" and
     * the 6-character "[/img]", e.g. "[img]a.jpg[/img]" (16 chars) gives substring(5, 10) =
     * "a.jpg", which Picasso loads and the click passes to ImageViewActivity as "url".
     */
    private void loadChatImage(final Context context, ChatHolder holder, String content) {
        Pattern r = Pattern.compile("\\[img\\].*?\\[/img\\]");
        Matcher m = r.matcher(content);
        if (m.find()) {
            holder.chatImage.setVisibility(View.VISIBLE);
            // strip the surrounding [img] and [/img] tags
            final String url = m.group().substring(5, m.group().length() - 6);
            Picasso.with(context).load(url).into(holder.chatImage);
            holder.chatImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, ImageViewActivity.class);
                    intent.putExtra("url", url);
                    context.startActivity(intent);
                }
            });
        } else {
            // Hidden when the content has no image, since a recycled row may still show an earlier
            // row's picture.
            holder.chatImage.setVisibility(View.GONE);
        }
    }

    /**
     * Formats epoch milliseconds as 24-hour "HH:mm" in the device's default time zone; a new
     * formatter is made per call.
     */
    private CharSequence formatTime(long mills) {
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.CHINA);
        return sdf.format(new Date(mills));
    }

    /**
     * Caches one row's child views; created once per inflated row and reused through the view tag.
     */
    private class ChatHolder {
        public TextView chatText;
        public ImageView chatImage;
        public TextView author;
        public TextView timestamp;
        public Button replyButton;
        public TextView supportCount;
        public Button supportButton;
        public RelativeLayout audioContainer;
        public TextView audioText;
        public ImageView audioPlaying;
        public ReplyView replyView;
    }
}
