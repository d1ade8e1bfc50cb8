/*
 * Debate comment screen: a pull-to-refresh list with a poll header on top and an input bar for
 * posting on one side. init must run first, because it stores the activity and request client and
 * then builds the header and list. A refresh loads the debate info, binds it to the header, and
 * then fetches the first page of comments into a fresh adapter; pulling up or reaching the end
 * appends the next page. Posting sends the text to the chosen side's URL, and on HTTP 200 it adds
 * one vote to that side and puts the new comment at the top.
 */
package com.evrotia.app.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.evrotia.app.adapter.DebateAdapter;
import com.evrotia.app.common.BaseListActivity;
import com.evrotia.app.data.CombiningRequestBuilder;
import com.evrotia.app.data.ThemeHelper;
import com.evrotia.app.entity.SupportOption;
import com.evrotia.app.news.LiveInfo;
import com.evrotia.app.news.PollResultView;
import com.evrotia.app.news.R;
import com.evrotia.app.widgets.TextEditPanel;

import java.net.URLEncoder;

import org.acra.ACRA;
import org.json.JSONException;
import org.json.JSONObject;

public class CommentListView extends BaseNewsListView implements TextEditPanel.TextEditCallback {
  /**
   * Neither constructor assigns these fields, so they must be set before init, since setupViews
   * and the theme methods use them directly.
   */
  PullToRefreshListView listView;
  TextEditPanel inputBar;

  private CombiningRequestBuilder requestClient;

  @Override
  public PullToRefreshListView getListView() {
    return listView;
  }

  private PollResultView headerView;

  /**
   * Holds the last accepted debate info and stays null until the first accepted reply. hasNoData
   * reports that null, and while it lasts handleResponse accepts any reply.
   */
  private LiveInfo commentData;
  /**
   * Every non-appending fetch replaces this with a new instance, and appending fetches add to the
   * current one.
   */
  private DebateAdapter adapter;
  private BaseListActivity activity;

  public CommentListView(Context context) {
    super(context);
  }

  public CommentListView(Context context, AttributeSet atts) {
    super(context, atts);
  }

  @Override
  public void applyNightTheme() {
    // The body is identical to applyDayTheme, so a change that must differ per mode has to be made
    // in both methods.
    ThemeHelper.applyBackgroundColor(headerView);
    ThemeHelper.applyBackgroundColor(listView.getRefreshableView());

    inputBar.applyTheme();
  }

  @Override
  public void applyDayTheme() {
    ThemeHelper.applyBackgroundColor(headerView);
    ThemeHelper.applyBackgroundColor(listView.getRefreshableView());
    inputBar.applyTheme();
  }

  private void setupViews() {
    // The header is inflated with the activity, so init must have stored the activity first.
    headerView = (PollResultView) View.inflate(activity, R.layout.qiang_diao_header, null);
    headerView.setVisibility(View.INVISIBLE);
    // The header is added before setAdapter, because older Android ListView releases reject
    // addHeaderView once an adapter is set.
    listView.getRefreshableView().addHeaderView(headerView);

    // On the first init the adapter is still null here; fetchComments installs a real one later.
    listView.setAdapter(adapter);
    // The list stays INVISIBLE until loadComments accepts a reply.
    listView.setVisibility(View.INVISIBLE);

    listView.setOnRefreshListener((com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2) this);
    listView.setOnLastItemVisibleListener((com.handmark.pulltorefresh.library.PullToRefreshBase.OnLastItemVisibleListener) this);

    // Puts the list into its refreshing state without scrolling it.
    listView.setRefreshing(false);
  }

  @Override
  public void onSubmit(String text, Object supportData) {
    Toast.makeText(activity, R.string.comment_sending, Toast.LENGTH_LONG).show();
    // The cast requires a non-null Boolean; setSupporterMode hands one to the input bar as its
    // pending data.
    final boolean isSupport = (Boolean) supportData;

    // The side's label doubles as the request URL, so commentData must already be loaded; if it is
    // null, this line throws.
    String requestUrl = null;
    if (isSupport) {
      requestUrl = commentData.getSupportLabel();
    } else {
      requestUrl = commentData.getOpposeLabel();
    }

    // Puts the URL-encoded text right after every "c=" in the URL. For example, "...?c=&x=7" with
    // the text "a b" becomes "...?c=a+b&x=7".
    requestUrl = requestUrl.replace("c=", "c=" + URLEncoder.encode(text));

    requestClient.load(requestUrl, JSONObject.class, new com.androidquery.callback.AjaxCallback<JSONObject>() {
      @Override
      public void callback(String url, JSONObject json, com.androidquery.callback.AjaxStatus status) {
        int messageId = R.string.server_error;
        // Only HTTP 200 counts as success, and the reply body is never read.
        if (status.getCode() == 200) {
          messageId = R.string.comment_successfully;
          inputBar.clearText();

          LiveInfo.VoteSide side = null;
          if (isSupport) {
            side = commentData.getSupportSide();
          } else {
            side = commentData.getOpposeSide();
          }

          // The vote bump and the new row are local only, shown without a reload; for example, 12
          // supporting votes become 13 in the header bars.
          side.setVotes(side.getVotes() + 1);
          headerView.updateBars(commentData);

          SupportOption supportOption = new SupportOption();
          supportOption.setLabel(text);
          supportOption.setSupported(isSupport);
          // Position 0 puts the user's own comment at the top of the list.
          adapter.insert(supportOption, 0);
        }
        Toast.makeText(activity, messageId, Toast.LENGTH_SHORT).show();
      }
    });
  }

  public void setSupporterMode(boolean isSupported) {
    // Set tips
    String tips = isSupported ? "#支持正方#" : "#支持反方#";
    inputBar.setTips(tips);
    inputBar.setPendingData(isSupported);
    onReplyOpened();
  }

  public boolean isInputVisible() {
    return inputBar.getVisibility() == View.VISIBLE;
  }

  @Override
  public void onReplyOpened() {
    inputBar.setVisibility(View.VISIBLE);
  }

  @Override
  public void onClose() {
    inputBar.setVisibility(View.INVISIBLE);
  }

  @Override
  public void onPullDownToRefresh(com.handmark.pulltorefresh.library.PullToRefreshBase refreshView) {
    loadComments(false);
  }

  /**
   * showLoading is true only for an explicit refresh; pull-down passes false because the list
   * shows its own indicator.
   */
  private void loadComments(final boolean showLoading) {
    if (showLoading) {
      activity.showLoading();
    }

    requestClient.load("http://news.example/Interface/IHuQiang.ashx", JSONObject.class,
        new com.androidquery.callback.AjaxCallback<JSONObject>() {
      @Override
      public void callback(String url, JSONObject json, com.androidquery.callback.AjaxStatus status) {
        // The pull indicator is stopped on every exit path of this callback; otherwise the list
        // would stay in its refreshing state.
        if (status.getCode() != 200) {
          listView.onRefreshComplete();
          activity.showNetError();
        } else {
          try {
            // handleResponse is true on the first load or when the debate data changed. Otherwise
            // the old header and rows stay, and the loading state ends here.
            if (handleResponse(json)) {
              commentData = new LiveInfo(json);
              headerView.bind(commentData);
              listView.setVisibility(View.VISIBLE);
              // showLoading is passed on so the loading state lasts until the comment page
              // arrives; fetchComments hides it in its callback.
              fetchComments(commentData.getContentUrl(), false, showLoading);
            } else {
              listView.onRefreshComplete();
              activity.hideLoading();
            }
          } catch (Exception e) {
            listView.onRefreshComplete();
            activity.hideLoading();
            ACRA.getErrorReporter().handleException(e);
            Toast.makeText(activity, R.string.server_error, Toast.LENGTH_SHORT).show();
          }
        }
      }
    });
  }

  @Override
  public void onPullUpToRefresh(com.handmark.pulltorefresh.library.PullToRefreshBase refreshView) {
    // There is nothing to append until a first load has set both commentData and an adapter.
    if (commentData == null || adapter == null) {
      return;
    }

    // The n parameter carries adapter.getAgreeCount(); for example, a count of 20 appends "&n=20"
    // to the content URL.
    String url = commentData.getContentUrl() + "&n=" + adapter.getAgreeCount();
    fetchComments(url, true, false);
  }

  private boolean handleResponse(JSONObject json) throws JSONException {
    // Accepts the reply when no data is stored yet, or when LiveInfo.hasChanged finds a difference
    // from the stored data.
    return commentData == null || commentData.hasChanged(json);
  }

  private void fetchComments(final String url, final boolean appending, final boolean showLoading) {
    if (showLoading) {
      activity.showLoading();
    }

    requestClient.load(url, JSONObject.class, new com.androidquery.callback.AjaxCallback<JSONObject>() {
      @Override
      public void callback(String url, JSONObject json, com.androidquery.callback.AjaxStatus status) {
        // The loading and pull indicators end on every reply, before the body is checked.
        activity.hideLoading();
        listView.onRefreshComplete();

        // A null body is treated as a net error and leaves the adapter and the list unchanged.
        if (json == null) {
          activity.showNetError();
        } else {
          // Kept so that a failed non-appending load can put back the adapter the list was already
          // showing.
          final DebateAdapter previous = adapter;
          try {
            if (!appending) {
              adapter = new DebateAdapter(activity);
              listView.setAdapter(adapter);
            }

            // A false result shows lastError and skips notifyDataSetChanged.
            if (!adapter.loadComments(json)) {
              Toast.makeText(activity, lastError, Toast.LENGTH_SHORT).show();
            } else {
              adapter.notifyDataSetChanged();
            }
          } catch (Exception e) {
            ACRA.getErrorReporter().handleException(e);
            Toast.makeText(activity, R.string.server_error, Toast.LENGTH_SHORT).show();
            // Only a non-appending load swaps in a new adapter, so only then is there anything to
            // revert.
            if (adapter != previous) {
              adapter = previous;
              listView.setAdapter(adapter);
            }
          }
        }
      }
    });
  }

  String lastError;

  @Override
  public void onLastItemVisible() {
    // Loads more only when some rows are already loaded and listView.isRefreshing() is false.
    if (adapter != null && adapter.getAgreeCount() > 0 && !listView.isRefreshing()) {
      String url = commentData.getContentUrl() + "&n=" + adapter.getAgreeCount();
      fetchComments(url, true, false);
    }
  }

  @Override
  public void refresh() {
    // An explicit refresh shows the activity's loading state, unlike a pull-down.
    loadComments(true);
  }

  @Override
  public boolean hasNoData() {
    return commentData == null;
  }

  public void init(BaseListActivity activity, CombiningRequestBuilder requestClient) {
    this.activity = activity;
    this.requestClient = requestClient;

    // setupViews runs after both fields are stored because it inflates the header with the
    // activity.
    setupViews();
  }
}
