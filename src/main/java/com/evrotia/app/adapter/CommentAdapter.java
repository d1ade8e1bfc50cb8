/*
 * Parses a comment-page JSON response into CommentThread rows and renders each one as a
 * CommentItemView. loadComments must run before getView, because it stores the share, up and down
 * URL templates that getView fills in with each root comment's id. Each thread comes from one
 * element's "b" array: the first entry is the root and the rest become replies. Threads build up
 * across calls through ArrayAdapter.add, so each successful call appends one page.
 */
package com.evrotia.app.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.evrotia.app.entity.Comment;
import com.evrotia.app.entity.CommentThread;
import com.evrotia.app.news.R;
import com.evrotia.app.data.ThemeHelper;
import com.evrotia.app.widgets.CommentItemView;
import com.evrotia.app.widgets.TextEditPanel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Utilizing ArrayAdapter to adapt comments to a listview. The array item is
 * CommentThread which includes the first comment and it's replies.
 */
public class CommentAdapter extends ArrayAdapter<CommentThread> {

    /**
     * Obtained once from the constructor's context and reused for every newly inflated row.
     */
    private final LayoutInflater inflater;

    private int total;

    private String commentsUrl;

    private String shareUrl;

    private String upUrl;

    private String downUrl;

    /**
     * Given only to newly inflated rows; recycled rows already hold it.
     */
    private TextEditPanel editFrame;

    /**
     * max only sets the initial capacity of the backing list; more threads than that can still be
     * added.
     */
    public CommentAdapter(Context context, int max, TextEditPanel editFrame) {
        super(context, 0, new ArrayList<CommentThread>(max));

        this.editFrame = editFrame;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Parses the comment at the given position of the JSONArray
     */
    private Comment parseComment(JSONArray commentsJson, int pos)
            throws JSONException {
        // getJSONObject throws if the element is not an object, while the optString and optInt
        // calls fall back to an empty string or 0. A missing field therefore never aborts the
        // parse.
        JSONObject commentJson = commentsJson.getJSONObject(pos);

        Comment comment = new Comment();
        comment.setFloor(commentJson.optString("f"));
        comment.setCommentId(commentJson.optString("id"));
        comment.setSubmitTime(commentJson.optString("ti"));
        comment.setUserName(commentJson.optString("n"));
        comment.setApproveCount(commentJson.optInt("u"));
        comment.setOpposeCount(commentJson.optInt("d"));
        comment.setStatus(commentJson.optString("s"));
        // When isStatusFour holds, the "c" content is discarded for a fixed placeholder text,
        // which getView later matches to mark the row.
        if (comment.isStatusFour()) {
            comment.setContent("该评论已删除");
        } else {
            comment.setContent(commentJson.optString("c"));
        }
        return comment;
    }

    /**
     * Load JSON Data into the CommentAdapter
     * 
     * @param jsonText
     * @return True if there are more comments
     */
    public boolean loadComments(String jsonText) {
        boolean hasMore = false;
        try {
            JSONObject mainJson = new JSONObject(jsonText);

            /* Get total count of all the comments */
            JSONArray rs = mainJson.getJSONArray("r");
            // Index 2 of "r" is the total. An "r" shorter than three entries throws here, and then
            // no threads are added from this response.
            total = rs.getInt(2);

            // A missing URL key throws, leaving the earlier fields from this response set but
            // adding no threads.
            commentsUrl = mainJson.getString("scu");
            shareUrl = mainJson.getString("sbcu");
            upUrl = mainJson.getString("upu");
            downUrl = mainJson.getString("dou");

            JSONArray commentsJson = mainJson.getJSONArray("d");
            // Elements whose "b" array is empty produce no thread, so the row count can be lower
            // than the length of "d".
            for (int i = 0; i < commentsJson.length(); ++i) {
                JSONObject commentJson = commentsJson.getJSONObject(i);
                JSONArray replyCsnJson = commentJson.getJSONArray("b");

                if (replyCsnJson.length() > 0) {
                    CommentThread ct = new CommentThread(parseComment(
                            replyCsnJson, 0));
                    /*
                     * add the remaining comments as replies, from the last
                     * one back to the second
                     */
                    for (int j = replyCsnJson.length() - 1; j > 0; --j) {
                        // For a "b" array [A, B, C, D], A is the root and addReply receives D,
                        // then C, then B.
                        ct.addReply(parseComment(replyCsnJson, j));
                    }
                    // With ArrayAdapter's default notify-on-change setting, each add refreshes
                    // attached views.
                    add(ct);
                }
            }

            rs = mainJson.getJSONArray("r");
            // A value above zero at index 1 of "r" means another page exists. If any earlier step
            // threw, this line is skipped and false is returned, although threads added before the
            // exception stay in the adapter.
            hasMore = rs.getInt(1) > 0;
        } catch (JSONException e) {
            // The full response text is logged as the message, together with the exception.
            Log.e(getClass().getName(), jsonText, e);
        }

        return hasMore;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CommentItemView view = null;
        if (convertView == null) {
            view = (CommentItemView) inflater.inflate(R.layout.comment_item,
                    null);
            view.setTextEditFrame(editFrame);
        } else {
            view = (CommentItemView) convertView;
            // hide the menu, because the view is reused
            view.hideMenu();
        }

        CommentThread ct = getItem(position);
        Comment rootComment = ct.getComment();
        view.setUsername(rootComment.getUserName());
        view.setContent(rootComment.getContent());
        view.setApproveCount(rootComment.getApproveCount());
        view.setOpposeCount(rootComment.getOpposeCount());
        // For comments built by parseComment both checks hold together, because the placeholder
        // text is set whenever isStatusFour is true.
        view.setDeleted(rootComment.isStatusFour() && "该评论已删除".equals(rootComment.getContent()));
        // Replaces the exact "&p=id&" segment with the root's id: with id 42, "...&p=id&x=1"
        // becomes "...&p=42&x=1". A template without that segment is used unchanged.
        view.setReplyUrl(shareUrl.replace("&p=id&", "&p=" + rootComment.getCommentId() + "&"));
        view.setApproveUrl(upUrl.replace("&p=id&", "&p=" + rootComment.getCommentId() + "&"));
        view.setOpposeUrl(downUrl.replace("&p=id&", "&p=" + rootComment.getCommentId() + "&"));
        if (ct.getReplies() != null) {
            view.setComments(ct.getReplies());
        } else {
            view.setComments((List<Comment>) null);            
        }
        
        decorate(view);

        return view;
    }

    private void decorate(CommentItemView view) {
        ThemeHelper.applyTheme(view);
    }

    public String getCommentsUrl() {
        return commentsUrl;
    }

    /**
     * Value from index 2 of "r" in the latest response that got that far; 0 before any load.
     */
    public int getTotal() {
        return total;
    }
}
