/*
 * One comment row showing the comment text, the item's summary in the user-name field, and the
 * news title wrapped in 《 and 》. A subclass assigns the fields by inflating the layout.
 */
package com.evrotia.app.view;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrotia.app.entity.NewsItem;

public class CommentItemView2 extends LinearLayout {

    DarkAdaptedText commentText;
    DarkAdaptedText userNameText;
    TextView newsTitleText;
    DarkAdaptedImage leftBackground;
    DarkAdaptedImage rightBackground;

    private static String titleOpenMark = "《";
    private static String titleCloseMark = "》";

    public CommentItemView2(Context context) {
        super(context);
    }

    public void bind(NewsItem item) {
        commentText.setText(item.getCommentContent());
        userNameText.setText(item.getSummary());
        // A title of Hello shows as 《Hello》.
        newsTitleText.setText(titleOpenMark + item.getTitle() + titleCloseMark);
    }
}
