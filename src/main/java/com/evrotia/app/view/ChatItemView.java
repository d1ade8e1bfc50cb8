/*
 * Shows a chat entry as a nickname title plus a message padded with leading spaces so its text
 * starts past the title; a subclass must bind titleView and contentView before setChat runs.
 */
package com.evrotia.app.view;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrotia.app.entity.Feedback;

public class ChatItemView extends LinearLayout {

    /**
     * Measured once from the first content view's paint and shared by every instance; -1 means not
     * yet measured.
     */
    static int cachedSpaceWidth = -1;

    TextView titleView;

    TextView contentView;

    public ChatItemView(Context context) {
        super(context);
    }

    public void setChat(Feedback chat) {
        String title = chat.getNickname() + ":";
        titleView.setText(title);

        if (cachedSpaceWidth == -1) {
            cachedSpaceWidth = (int) contentView.getPaint().measureText(" ");
        }
        int titleWidth = (int) (titleView.getPaint().measureText(title));
        // Integer division truncates, so one extra space is added: a 50 px title with 4 px spaces
        // gives 50/4+1 = 13 spaces.
        int widthRatio = titleWidth / cachedSpaceWidth + 1;
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < widthRatio; i++) {
            builder.append(" ");
        }
        contentView.setText(builder.toString() + chat.getContent());
    }
}
