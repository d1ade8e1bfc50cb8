package com.evrotia.app.news;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.evrotia.app.db.News;

import java.util.ArrayList;
import java.util.List;

// Provide a simple ListView adapter that supports multiple header views
public class HeaderNewsAdapter extends NewsAdapter {
  /**
   * Headers occupy positions 0 to size-1, and news rows follow them.
   */
  private final ArrayList<View> headerViews = new ArrayList<>(2);

  public HeaderNewsAdapter(Activity context, List<News> items) {
    super(context, items);
  }

  /**
   * Counts news rows only; getCount also includes the headers.
   */
  int getNewsCount() {
    return super.getCount();
  }

  void addHeaderView(View v) {
    headerViews.add(v);
  }

  void clearHeaderViews() {
    headerViews.clear();
  }

  /**
   * Returns the last news item, or null if there is none.
   */
  public News getLastNews() {
    int count = super.getCount();
    return count == 0 ? null : super.getItem(count - 1);
  }

  @Override
  public long getItemId(int position) {
    int adapterPosition = position - headerViews.size();
    // Headers get negative ids. With 2 headers, position 0 gives -2 and position 1 gives -1.
    return adapterPosition < 0 ? adapterPosition : super.getItem(adapterPosition).getId();
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    if (position >= headerViews.size()) {
      for (View h : headerViews) {
        // A header view lacks the news row layout, so it must never reach NewsAdapter.getView as a
        // view to reuse.
        if (h.equals(convertView)) {
          // If convertView is a headerView, we should ignore it.
          convertView = null;
          break;
        }
      }
      return super.getView(position - headerViews.size(), convertView, parent);
    } else {
      return headerViews.get(position);
    }
  }

  @Override
  public int getCount() {
    return super.getCount() + headerViews.size();
  }

  @Override
  public void onItemClick(AdapterView<?> l, View v, int position, long id) {
    // With 2 headers and 5 news items, positions 2 to 6 map to news items 0 to 4.
    int adapterPosition = position - headerViews.size();
    // Minus header list item. 0 is the first item
    // The last allowed item is (count - 1)
    if (adapterPosition >= 0 && adapterPosition < super.getCount()) {
      super.onItemClick(l, v, adapterPosition, id);
    }
  }
}
