/*
 * One entry in a comment list: it shows author, text, approve and oppose counts and a panel of
 * quoted replies, and it handles voting and replying. A vote sends a request to the URL given by
 * setApproveUrl or setOpposeUrl through the row's loader, raises the visible count at once and
 * flashes an icon. reply packs the reply URL, text and replies into a CommentReference, parks it
 * on the TextEditPanel and tells the hosting context that the editor opened. onNightModeChanged
 * switches the reply panel and option menu between day and night drawables.
 */
package com.evrotia.app.widgets;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.evrotia.app.data.CombiningRequestBuilder;
import com.evrotia.app.data.ThemeHelper;
import com.evrotia.app.data.ViewUtils;
import com.evrotia.app.entity.Comment;
import com.evrotia.app.news.R;
import com.evrotia.app.view.DarkAdaptedText;
import com.evrotia.app.view.NightModeListener;

import java.util.ArrayList;
import java.util.List;

public class CommentItemView extends LinearLayout implements NightModeListener {

    LinearLayout replyPanel;

    ImageView replyArrow;

    TextView username;

    TextView content;

    TextView approveText;

    TextView opposeText;

    /**
     * The count is raised locally without waiting for the server: text "3" becomes "4", and null
     * text starts at 1. callback only logs the request's result.
     */
    void approve() {
        loader.load(approveUrl, String.class, callback);
        CharSequence seq = approveText.getText();
        int count = seq == null ? 1 : Integer.parseInt(seq.toString()) + 1;
        approveText.setText(String.valueOf(count));
        animateFlash(approveAdd);
    }

    void oppose() {
        loader.load(opposeUrl, String.class, callback);
        CharSequence txt = opposeText.getText();
        int count = txt == null ? 1 : Integer.parseInt(txt.toString()) + 1;
        opposeText.setText(String.valueOf(count));
        animateFlash(opposeAdd);
    }

    LinearLayout optionMenu;

    ImageView approveAdd, opposeAdd;

    Animation voteAnimation;

    /**
     * Every "more" icon created by addMoreImage, kept so applyTheme can switch their drawable with
     * the theme.
     */
    private List<ImageView> moreImages;

    /**
     * Translucent black, used as the day text color for quoted reply rows.
     */
    static private int overlayColor = Color.parseColor("#99000000");

    /**
     * Snapshot of a comment taken when replying. It travels as the TextEditPanel's pending data
     * and comes back through TextEditCallback.onSubmit.
     */
    public static class CommentReference {
        private String replyUrl, content;
        private List<Comment> comments;

        public CommentReference(String replyUrl, String content, List<Comment> comments) {

            this.replyUrl = replyUrl;
            this.content = content;
            this.comments = comments;
        }

        public String getReplyUrl() {
            return replyUrl;
        }

        public String getContent() {
            return content;
        }

        public List<Comment> getComments() {
            return comments;
        }
    }

    /**
     * Requires setTextEditFrame to have been called and the view's context to implement
     * TextEditPanel.TextEditCallback.
     */
    public void reply() {
        CommentReference ref = new CommentReference(getReplyUrl(), getContent(), getComments());
        textEditFrame.setPendingData(ref);
        ((TextEditPanel.TextEditCallback)getContext()).onReplyOpened();
    }

    private String approveUrl, opposeUrl, replyUrl;
    private final CombiningRequestBuilder loader;

    public void setReplyUrl(String replyUrl) {
        this.replyUrl = replyUrl;
    }

    public String getReplyUrl() {
        return replyUrl;
    }

    private TextEditPanel textEditFrame;

    public void setTextEditFrame(TextEditPanel textEditFrame) {
        this.textEditFrame = textEditFrame;
    }

    public void setUsername(String username) {
        this.username.setText(username);
    }

    /**
     * String.valueOf turns a null text into the string "null".
     */
    public String getContent() {
        return String.valueOf(content.getText());
    }

    public void setContent(String content) {
        this.content.setText(content);
    }

    public void setApproveCount(int approver) {
        approveText.setText(String.valueOf(approver));
    }

    public void setOpposeCount(int opposer) {
        opposeText.setText(String.valueOf(opposer));
    }

    /**
     * Only toggles the strike-through flag on the text's paint; the text itself is left alone.
     */
    public void setDeleted(boolean deleted) {
        content.getPaint().setStrikeThruText(deleted);
    }

    private final AjaxCallback<String> callback;

    public CommentItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Each row has its own loader, built from the context, which sends the vote requests.
        loader = new CombiningRequestBuilder(context);
        callback = new AjaxCallback<String>() {

            @Override
            public void callback(String url, String json, AjaxStatus status) {
                // Any status other than 200 is only logged with the URL and message; the local
                // count is not rolled back.
                if (status.getCode() != 200)
                    Log.w(getClass().getName(), url + ":"
                            + status.getMessage());
            }
        };
    }

    List<Comment> comments;

    public List<Comment> getComments() {
        return comments;
    }

    /**
     * Swaps the reply arrow icon, the reply panel background and the drawable of every recorded
     * "more" icon. The icon loop is skipped when none were created.
     */
    private void applyTheme(
            int moreIconResId,
            int replyBgResId,
            int imgResId) {
        this.replyArrow.setImageResource(moreIconResId);
        ViewUtils
                .setBackgroundResource(getContext(), this.replyPanel, replyBgResId);
        if (moreImages != null) {
            for (ImageView imageView : moreImages)
                imageView.setImageResource(imgResId);
        }
    }

    /**
     * The list is stored as given. Null or empty hides the panel and arrow; otherwise the panel is
     * rebuilt from scratch.
     */
    public void setComments(List<Comment> comments) {
        this.comments = comments;
        if (comments == null || comments.size() == 0) {
            this.replyPanel.setVisibility(View.GONE);
            this.replyArrow.setVisibility(View.GONE);
        } else {
            this.replyPanel.setVisibility(View.VISIBLE);
            this.replyArrow.setVisibility(View.VISIBLE);

            renderComments(this.replyPanel, comments);
        }

    }

    private void renderComments(final LinearLayout panel, final List<Comment> comments) {
        Context context = getContext();
        // Converts 10 dp to pixels: density 2.0 gives 20.5, truncated to 20, and density 1.5 gives
        // 15.5, truncated to 15.
        int padding = (int) (10 *
                getResources().getDisplayMetrics().density + 0.5f);

        // Cleared first, so repeated setComments calls replace the rows instead of appending.
        panel.removeAllViews();
        LinearLayout.LayoutParams layoutParams;

        layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        final int count = comments.size();
        if (count > 0) {
            // The first entry gets no divider above it and is never hidden.
            Comment masterComment = comments.get(0);
            addCommentRow(panel, context, padding, layoutParams, masterComment
                    .getContent(), masterComment.isStatusFour(), false);

            // With more than five replies, the middle ones start hidden behind an expand row
            for (int i = 1; i < count; i++) {
                // With 7 replies, i runs from 1 to 6: rows 2, 3 and 4 and their dividers start
                // GONE, while 1, 5 and 6 stay visible. With 5 or fewer replies nothing is hidden.
                final int visibility = (count > 5 && i > 1 && i < count - 2) ? View.GONE : View.VISIBLE;
                // Just before the first hidden row, a divider and an expand row are inserted. The
                // click listener sits on the whole panel, not on the expand row.
                if (i == 2 && count > 5) {

                    final ImageView imageView = addDivider(panel, context, layoutParams);
                    final View view1 = addCommentRow(
                            panel, context, padding, layoutParams, "点击展开隐藏楼层", false, true);
                    panel.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // Reveals every child, including the hidden ones, then hides the
                            // expand row and its divider and stops the panel taking further
                            // clicks.
                            for (int j = panel.getChildCount() - 1; j > -1; j--)
                                panel.getChildAt(j).setVisibility(View.VISIBLE);
                            view1.setVisibility(View.GONE);
                            imageView.setVisibility(View.GONE);
                            panel.setClickable(false);
                        }
                    });
                }
                addDivider(panel, context, layoutParams).setVisibility(visibility);
                Comment comment = comments.get(i);
                View view = addCommentRow(panel, context, padding, layoutParams,
                        comment.getContent(), comment.isStatusFour(), false);
                view.setVisibility(visibility);
            }
        }
    }

    private ImageView addDivider(LinearLayout panel, Context context,
            LinearLayout.LayoutParams params) {
        ImageView imageView = new ImageView(context);
        imageView.setImageResource(R.drawable.comment_reply_divider);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        panel.addView(imageView, params);
        return imageView;
    }

    private View addCommentRow(LinearLayout panel, Context context,
            int padding, LinearLayout.LayoutParams layoutParams,
            String content, boolean isDeleted, boolean isMoreImage) {
        View view = createCommentView(context, padding,
                content, isDeleted, isMoreImage);
        // Sets a -4 px top margin on the params object before adding the row. The same object is
        // passed in for the dividers and for every row.
        layoutParams.setMargins(0, -4, 0, 0);
        panel.addView(view, layoutParams);
        return view;
    }

    private View createCommentView(Context context, int padding,
            String content, boolean isDeleted, boolean isMoreImage) {
        View comment;
        // Rows with isMoreImage ignore content and isDeleted and show the "more" icon instead.
        if (isMoreImage)
            comment = addMoreImage(context);
        else {
            DarkAdaptedText textView = new DarkAdaptedText(context);
            textView.setDayNightColors(overlayColor,
                            ThemeHelper.grayColor);
            textView.setPadding(padding, padding, padding, padding);
            textView.setText(content);
            textView.setTextColor(overlayColor);
            // Strikes through only when the row is flagged deleted and its text equals the fixed
            // literal, so a deleted row with other text is not struck.
            textView.getPaint().setStrikeThruText(
                    isDeleted && "该评论已删除".equals(content));
            comment = textView;
        }
        return comment;
    }

    private ImageView addMoreImage(Context context) {
        if (moreImages == null) {
            moreImages = new ArrayList<ImageView>();
        }
        ImageView image = new ImageView(context);
        // New icons start with the day drawable; applyTheme changes them only on the next mode
        // switch.
        image.setImageResource(R.drawable.more_comment);
        moreImages.add(image);
        return image;
    }

    private void animateFlash(final ImageView imageView) {
        // The single shared animation gets a new listener on each call, so its visibility changes
        // follow the icon of the latest vote. The icon shows while the animation plays and goes
        // INVISIBLE at the end.
        voteAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                imageView.setVisibility(View.VISIBLE);
            }
            @Override
            public void onAnimationRepeat(Animation animation) {
            }
            @Override
            public void onAnimationEnd(Animation animation) {
                imageView.setVisibility(View.INVISIBLE);
            }
        });
        imageView.startAnimation(voteAnimation);
    }

    /** 操作选项菜单 */
    public void showMenu() {
        optionMenu.setVisibility(View.VISIBLE);
    }

    /**
     * GONE also removes the menu's space from the layout.
     */
    public void hideMenu() {
        optionMenu.setVisibility(View.GONE);
    }

    public void setApproveUrl(String approveUrl) {
        this.approveUrl = approveUrl;
    }

    public void setOpposeUrl(String opposeUrl) {
        this.opposeUrl = opposeUrl;
    }

    @Override
    public void onNightModeChanged(boolean enabled) {
        Context context = getContext();
        // Night mode picks the night arrow, border and "more" drawables plus the night option-menu
        // background; day mode picks the plain ones.
        if (enabled) {
            this.applyTheme(R.drawable.comment_item_night_reply_down,
                    R.drawable.comment_night_reply_border,
                    R.drawable.more_comment_night);

            ViewUtils.setBackgroundResource(context, optionMenu, R.drawable.comment_option_item_night);
        } else {
            this.applyTheme(R.drawable.comment_item_reply_down,
                    R.drawable.comment_reply_border,
                    R.drawable.more_comment);

            ViewUtils.setBackgroundResource(context, optionMenu, R.drawable.comment_option_item);
        }
    }


}
