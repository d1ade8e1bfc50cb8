/*
 * Shows finance quotes in a rotating bar. Making the bar visible fetches a quote list, parses it
 * into items, binds the current and following entry into the two views of a ViewSwitcher and
 * starts rotation. Tapping a view opens that quote's page in an in-app browser. The switcher, item
 * views and wrapper are assigned by a subclass, as FinanceBarInflated does after inflating, before
 * any load result or tap arrives. currentIndex, items and playing are shared by loading, rotation
 * and taps.
 */
package com.evrotia.app.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.ViewSwitcher;

import com.evrotia.app.data.CombiningRequestBuilder;
import com.evrotia.app.data.NetworkCallback;
import android.text.TextUtils;
import com.evrotia.app.news.BrowserActivity_;
import com.evrotia.app.news.R;
import com.evrotia.app.view.FinanceItemView.FinanceItemData;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FinanceBar extends RelativeLayout {

  protected ViewSwitcher switcher;
  protected FinanceItemView currentItem;
  protected FinanceItemView nextItem;
  protected View wrapper;

  private CombiningRequestBuilder requester;

  private int currentIndex = 0;

  /**
   * Never cleared here, so once rotation starts, later reloads only rebind the views instead of
   * starting a second loop.
   */
  private boolean playing = false;
  private ArrayList<FinanceItemView.FinanceItemData> items;

  public FinanceBar(Context context, AttributeSet attrs) {
    super(context, attrs);
    init();

  }

  private void init() {
    requester = new CombiningRequestBuilder(this);
    items = new ArrayList<FinanceItemData>(3);

  }

  protected void setupTouchFeedback() {

    wrapper.setOnTouchListener(new OnTouchListener() {

      @Override
      public boolean onTouch(View v, MotionEvent event) {
        wrapper.setBackgroundColor(getResources().getColor(R.color.finance_bar_item_touch));
        // Returning false lets the click listeners still run after the touch colour is set.
        return false;
      }
    });
  }

  /**
   * Wraps around: 3 items with currentIndex 2 gives 0. An empty list also gives 0, so callers
   * check for items first.
   */
  private int nextIndex() {
    int size = items.size();
    int nextIndex = currentIndex + 1;
    return nextIndex >= size ? 0 : nextIndex;
  }

  protected void openCurrentItem() {
    if (items.size() == 0)
      return;
    wrapper.setBackgroundColor(getResources().getColor(R.color.finance_bar_item_click));
    FinanceItemData data = items.get(currentIndex);
    openBrowser(data.code);
  }

  protected void openNextItem() {

    if (items.size() == 0)
      return;
    wrapper.setBackgroundColor(getResources().getColor(R.color.finance_bar_item_click));
    FinanceItemData data = items.get(nextIndex());
    openBrowser(data.code);
  }

  private void openBrowser(String nm) {
    Log.v("FinanceBar", "open browser: " + nm);
    Context context = getContext();
    Intent intent = new Intent(context, BrowserActivity_.class);

    intent.putExtra("title", "财经指数");
    intent.putExtra("url", "file:///android_asset/news/finance.html?nm=" + nm);

    context.startActivity(intent);

  }

  @Override
  public void setVisibility(int visibility) {
    // Making the bar visible only starts a load; the callback calls the superclass once at least
    // one quote has been parsed.
    if (visibility == View.VISIBLE) {
      loadItems();
    } else {
      // Pushes the content far up before hiding; the success path restores zero padding.
      this.setPadding(0, -9999, 0, 0);
      super.setVisibility(visibility);
    }

  }

  private void loadItems() {

    NetworkCallback<String> callback = new NetworkCallback<String>(getContext()) {

      @Override
      public void onSuccess(String url, String json) throws JSONException {
        if (TextUtils.isEmpty(json)) {
          return;
        }
        Log.v("FinanceBar", json);
        JSONObject jsonObject;
        try {
          // Drops one character at each end of the body before parsing. A two-character body
          // leaves an empty string, which throws and is logged below.
          jsonObject = new JSONObject(json.substring(1, json.length() - 1));
          JSONArray jsonArray = jsonObject.getJSONArray("d");
          Log.v("FinanceBar", "jsonArray size()=" + jsonArray.length());

          ArrayList<JSONObject> validItems = new ArrayList<JSONObject>(jsonArray.length());
          for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject quotation;
            try {
              quotation = jsonArray.getJSONObject(i);
            } catch (Exception e) {
              continue;
            }
            if (quotation != null) {
              validItems.add(quotation);
            }
          }

          Log.v("FinanceBar", "validItems size()=" + validItems.size());

          // Old item objects are overwritten by position and new ones appended. A missing key
          // makes getString throw, which ends the update with earlier entries already changed and
          // no trimming done.
          for (int i = 0; i < validItems.size(); i++) {
            JSONObject jitem = validItems.get(i);

            FinanceItemData item;
            boolean exists = items.size() > i;
            if (exists) {
              item = items.get(i);
            } else {
              item = new FinanceItemData();
            }

            item.code = jitem.getString("i");
            item.type = jitem.getString("tp");
            item.change = jitem.getString("c");
            item.changeRate = jitem.getString("cp");

            if (!exists) {
              items.add(item);
            }
          }

          // Trims surplus old entries, e.g. 5 old and 3 new leaves indices 0 to 2.
          while (items.size() > validItems.size()) {
            items.remove(items.size() - 1);
          }

          Log.v("FinanceBar", "dataSource size()=" + items.size());

        } catch (JSONException e) {
          Log.e("FinanceBar", e.toString());
          return;
        }

        if (items.size() > 0) {
          // A shorter list can leave currentIndex past the end, e.g. 4 with 3 items, so it
          // restarts at 0.
          if (currentIndex >= items.size())
            currentIndex = 0;
          setPadding(0, 0, 0, 0);
          currentItem.bind(items.get(currentIndex));
          nextItem.bind(items.get(nextIndex()));
          switcher.setDisplayedChild(0);
          startAutoScroll();
          superSetVisibility(View.VISIBLE);
        }

      }
    };

    requester.load("http://quotes.example/IClientindex.php", String.class, callback);

  }

  protected void advance() {

    // With two or more items it moves currentIndex on, rebinds both views, resets to child 0 and
    // steps forward so every change animates alike. The closing call goes through any override,
    // and FinanceBarInflated runs it five seconds later, which makes a timed loop.
    if (items.size() > 1) {
      currentIndex = nextIndex();
      currentItem.bind(items.get(currentIndex));
      nextItem.bind(items.get(nextIndex()));
      switcher.setDisplayedChild(0);
      switcher.showNext();
      advance();
    }
  }

  protected void startAutoScroll() {
    if (!playing) {
      Log.v("FinanceBar", "play");
      if (items.size() > 1) {
        playing = true;
        switcher.showNext();
        advance();
      }
    }
  }

  private void superSetVisibility(int visibility) {
    super.setVisibility(visibility);
  }

}
