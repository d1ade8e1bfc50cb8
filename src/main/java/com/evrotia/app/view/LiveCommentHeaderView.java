/*
 * Header for a chat list whose title shows a fixed label and a message count. The count can be
 * set, synced from an adapter or incremented, and each change rewrites the title.
 */
package com.evrotia.app.view;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrotia.app.adapter.ChatAdapter;

public class LiveCommentHeaderView extends LinearLayout {

  TextView titleView;

  private static String chatTitle = "网友聊天";

  private int count = 0;

  /**
   * Constructor
   */
  public LiveCommentHeaderView(Context context) {
    super(context);

  }

  public void setCount(int count) {
    this.count = count;
    refreshTitle();
  }

  public void updateCount(ChatAdapter newsAdapter, boolean append) {
    if (newsAdapter == null) {
      return;
    }
    // In append mode the count only grows, so count 10 with 8 adapter items stays 10. Otherwise
    // the count follows the adapter either way, so it becomes 8.
    if (append && count < newsAdapter.getCount()) {
      this.count = newsAdapter.getCount();
      refreshTitle();
    } else if (!append) {
      if (count != newsAdapter.getCount()) {
        this.count = newsAdapter.getCount();
        refreshTitle();
      }
    }
  }

  /**
   * Factory
   */
  public static LiveCommentHeaderView create(int count, Context context) {

    LiveCommentHeaderView headerView = LiveCommentHeaderInflated.create(context);
    headerView.setCount(count);
    return headerView;

  }

  private void refreshTitle() {
    titleView.setText(chatTitle + "(" + count + ")");
  }

  public void increment() {
    count++;
    refreshTitle();

  }

}
