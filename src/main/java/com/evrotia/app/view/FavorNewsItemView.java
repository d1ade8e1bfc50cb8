/*
 * One ranked favorite-news row with a title, a comment count and an icon chosen by rank; a
 * subclass assigns the fields.
 */
package com.evrotia.app.view;

import android.content.Context;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrotia.app.entity.NewsSummary;
import com.evrotia.app.news.R;

public class FavorNewsItemView extends LinearLayout {
    TextView titleView;
    TextView commentCountView;
    ImageView favorIcon;

    public FavorNewsItemView(Context context) {
        super(context);
    }

    public void bind(NewsSummary news, int index) {
        titleView.setText(news.getTitle());
        // String.valueOf turns the count into text, because TextView.setText with an int argument
        // takes a resource id.
        commentCountView.setText(String.valueOf(news.getCommentCount()));
        // Positions 0 to 2 get the top icon; position 3 and later get the regular one.
        favorIcon.setImageResource(index < 3 ? R.drawable.top_favor_news : R.drawable.favor_news);
    }
}
