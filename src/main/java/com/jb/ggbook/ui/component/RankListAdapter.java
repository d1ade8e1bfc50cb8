/*
 * Fills a ranking ListView with book rows and drives a footer that loads further pages.
 * replaceItems loads the first BookList and records totalPages, and appendItems adds later pages.
 * A tap on the footer in onItemClick requests page currentPage + 1 through requester.
 * setLoadingState, showRetry and hideFooter switch the footer between progress, "more" and hidden.
 * A tap on a book row hands its BookDetail to requester.addPage, guarded by busy, which
 * onRequestStarted clears. pageLoader is asked to load cover images after each fill.
 */
package com.jb.ggbook.ui.component;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jb.ggbook.mini.tool.R;
import com.jb.ggbook.api.response.BookList;
import com.jb.ggbook.api.response.model.BookDetail;
import com.jb.ggbook.ui.ReaderSettings;
import com.jb.ggbook.ui.task.BasePage;
import com.jb.ggbook.ui.task.UrlHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 排行榜列表Adapter，管理{@link ListView}中的列表子项及底部“更多”栏。
 */
public class RankListAdapter extends BaseAdapter implements
        AdapterView.OnItemClickListener {

    /**
     * Page number of the most recent BookList. It is compared with totalPages to decide whether
     * the footer stays.
     */
    int currentPage;

    /**
     * Rows in display order. The footer is not in this list, so the footer's adapter position
     * equals items.size().
     */
    private ArrayList items = null;

    Context context = null;

    LayoutInflater inflater = null;

    ProgressBarExp progressBar;

    /**
     * Set once a row click has opened a page, so further row clicks are ignored until
     * onRequestStarted resets it.
     */
    public boolean busy = false;

    /**
     * True while a next-page request is pending. onItemClick checks it so a second footer tap does
     * not send a duplicate request.
     */
    private boolean footerLoading = false;

    // 用于load缩略图资源
    ImageLoadingAdapterHelper pageLoader = null;

    ListView listView;

    LinearLayout footerView;

    ImageView moreIcon;

    TextView moreText;

    LinearLayout progressView;

    BasePage requester;

    /**
     * Assigned only in replaceItems, so appendItems compares against the total from the first
     * page.
     */
    int totalPages;

    /**
     * Sent as the pty query parameter when loading more pages.
     */
    int rankId;

    /**
     * @param rankId
     *            排行榜类型，加载更多时作为请求参数pty
     */
    public RankListAdapter(Context context, BasePage requester, int rankId,
            ListView listView) {
        // The footer is attached with addFooterView here. On older Android versions that call must
        // precede ListView.setAdapter, so this adapter should be built before it is attached.
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.rankId = rankId;
        this.requester = requester;
        this.listView = listView;
        if (null == this.items) {
            this.items = new ArrayList();
        }
        footerView = new LinearLayout(context);

        footerView.setOrientation(LinearLayout.HORIZONTAL);
        footerView.setGravity(Gravity.CENTER);
        // createProgressLayout runs again at progressView below and discards this result. After
        // that second call, progressBar points at the bar inside progressView.
        createProgressLayout(context);
        moreIcon = new ImageView(context);

        moreIcon.setBackgroundDrawable(ReaderSettings.moreIconDrawable);
        moreText = new TextView(context);

        moreText.setHeight(ReaderSettings.moreTextHeight);

        moreText.setText(context.getResources().getString(R.string.moretext));

        moreText.setTextSize(ReaderSettings.moreTextSize);

        moreText.setTextColor(0xFF616161);

        moreText.setVisibility(View.VISIBLE);

        moreText.setGravity(Gravity.CENTER_VERTICAL);

        progressView = createProgressLayout(context);

        footerView.addView(progressView);
        footerView.addView(moreIcon);
        footerView.addView(moreText);
        footerView.setBackgroundResource(R.drawable.listview_style_one_item_selector);
        listView.addFooterView(footerView);

        // The image helper receives this adapter and the items list. ScrollStateListener2 is given
        // this adapter as its scroll owner.
        this.pageLoader = new ImageLoadingAdapterHelper(false, this, 1, 8, 1, 0, this.items);
        listView.setOnScrollListener(new ScrollStateListener2(this));
    }

    /**
     * Builds a centered row with a spinner and a gray text label, hidden at first. It also
     * overwrites the progressBar field with the new spinner.
     */
    private LinearLayout createProgressLayout(Context context) {
        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        linearLayout.setGravity(Gravity.CENTER);
        progressBar = new ProgressBarExp(context);
        TextView progressTextView = new TextView(context);
        progressTextView.setText(R.string.progressbar_text);
        progressTextView.setTextSize(16);
        progressTextView.setTextColor(context.getResources().getColor(
                R.color.text_gray));
        linearLayout.addView(progressBar);
        linearLayout.addView(progressTextView);
        linearLayout.setVisibility(View.GONE);
        return linearLayout;
    }

    public int resolvePosition(String url, Object data, byte type) {
        return 0;
    }

    /**
     * Collapses progressBar to zero height, hides the footer and all its children, and clears
     * footerLoading, so the footer stays hidden until setLoadingState or showRetry shows it again.
     */
    public void hideFooter() {
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT, 0);
        progressBar.setLayoutParams(lp);
        footerView.setVisibility(View.GONE);
        moreIcon.setVisibility(View.GONE);
        moreText.setVisibility(View.GONE);
        progressView.setVisibility(View.GONE);
        footerLoading = false;
    }

    /**
     * With null data nothing changes and no refresh occurs. Data that is not a BookList clears the
     * rows and refreshes to an empty list.
     */
    public void replaceItems(Object data) {
        if (null != data) {
            this.items.clear();
            if (data instanceof BookList) {
                BookList bookList = (BookList) data;
                totalPages = bookList.getTotalPage();
                currentPage = bookList.getCurrentPage();
                // Hidden once currentPage reaches totalPages, e.g. page 5 of 5.
                if (currentPage >= totalPages) {
                    footerView.setVisibility(View.GONE);
                    hideFooter();

                }

                // getItems must return an ArrayList, or the cast throws ClassCastException.
                List list = bookList.getItems();
                ArrayList realList = (ArrayList) list;
                String titleStr = bookList.getTitle();

                for (int i = 0; i < realList.size(); i++) {
                    BookDetail book = (BookDetail) realList.get(i);

                    ListItem listItem = new ListItem(this);
                    listItem.number = book.getBookId();
                    listItem.title = book.getBookName();
                    // The ListItem fields are filled crosswise: summary holds the author, author
                    // holds the book type, and price holds the list title. getView shows summary
                    // in authorView and author in priceView.
                    listItem.summary = book.getAuthor();
                    listItem.author = book.getType();
                    listItem.price = titleStr;
                    book.getExtra();
                    listItem.readCount = book.getReadAllCount();
                    listItem.tag = book.getNewestTime();
                    // For example, a newest id of 120 yields "最新章节:第120章".
                    listItem.subtitle = "最新章节:" + "第" + book.getNewestId() + "章";
                    int count = book.getStatus();
                    // Status 2 marks the row selected, which getView shows through dateView.
                    if (count == 2) {
                        listItem.selected = true;
                    } else {
                        listItem.selected = false;
                    }
                    listItem.drawable = ReaderSettings.defaultCoverDrawable;
                    listItem.bookInfo = book;
                    this.items.add(listItem);
                }
                // Called after the rows are added, so the image helper can see the new entries.
                this.pageLoader.loadAround();
            }
            this.notifyDataSetChanged();
        }
    }

    /**
     * Both branches make the footer visible, so a caller that wants it hidden must call hideFooter
     * afterwards, as appendItems does.
     */
    public void setLoadingState(boolean loading) {
        if (loading) {
            footerView.setVisibility(View.VISIBLE);
            progressView.setVisibility(View.VISIBLE);
            moreIcon.setVisibility(View.GONE);
            moreText.setVisibility(View.GONE);

            footerLoading = true;
        } else {
            footerView.setVisibility(View.VISIBLE);
            progressView.setVisibility(View.GONE);
            moreIcon.setVisibility(View.VISIBLE);
            moreText.setVisibility(View.VISIBLE);

            footerLoading = false;
        }
    }

    /**
     * Shows the network-failure text in moreText. appendItems puts the "more" text back when
     * further pages remain. footerLoading is left unchanged here.
     */
    public void showRetry() {
        footerView.setVisibility(View.VISIBLE);

        moreIcon.setVisibility(View.VISIBLE);
        moreText.setVisibility(View.VISIBLE);
        String str = context.getResources().getString(R.string.netfail_refresh);
        moreText.setText(str);

        progressView.setVisibility(View.GONE);
        // Scrolls so the footer is near view: with 20 rows, selection moves to row 14.
        if (null != this.items && this.items.size() > 6) {
            this.listView.setSelection(this.items.size() - 6);
        }
    }

    public void appendItems(Object data) {
        // Resets the footer to its "more" state before deciding whether the last page has been
        // reached, so the hideFooter call below wins when it runs.
        setLoadingState(false);
        if (null != data) {
            if (data instanceof BookList) {
                BookList bookList = (BookList) data;

                List tempList = bookList.getItems();
                ArrayList realList = (ArrayList) tempList;
                String titleStr = bookList.getTitle();
                currentPage = bookList.getCurrentPage();
                if (currentPage >= totalPages) {
                    footerView.setVisibility(View.GONE);
                    hideFooter();
                } else {
                    moreText.setText(context.getResources().getString(
                            R.string.moretext));
                }

                for (int i = 0; i < realList.size(); i++) {
                    BookDetail book = (BookDetail) realList.get(i);

                    ListItem listItem = new ListItem(this);
                    listItem.number = book.getBookId();
                    listItem.title = book.getBookName();
                    listItem.summary = book.getAuthor();
                    listItem.author = book.getType();
                    listItem.price = titleStr;
                    listItem.readCount = book.getReadAllCount();
                    listItem.tag = book.getNewestTime();
                    listItem.subtitle = "最新章节:" + "第" + book.getNewestId() + "章";
                    int count = book.getStatus();
                    // Here status 2 marks the row only when the price is above 0; replaceItems
                    // checks the status alone.
                    if (count == 2) {
                        if (0 < book.getPrice()) {
                            listItem.selected = true;
                        } else {
                            listItem.selected = false;
                        }
                    } else {
                        listItem.selected = false;
                    }
                    book.getExtra();
                    listItem.drawable = ReaderSettings.defaultCoverDrawable;
                    listItem.bookInfo = book;
                    this.items.add(listItem);
                }
                this.pageLoader.loadAround();
            }
            this.notifyDataSetChanged();
        }
    }

    public int size() {
        return (null != this.items ? this.items.size() : 0);
    }

    /**
     * Re-enables row clicks and posts RefreshRunnable on the list's queue to run 300 ms later.
     */
    public void onRequestStarted(Object key) {
        this.busy = false;
        this.listView.postDelayed(new RefreshRunnable(this), 300);
    }

    /**
     * Restores the footer to its "more" state, then calls release and onScrollStart on pageLoader,
     * in that order.
     */
    public void onLoadError(Object splittedFrame) {
        setLoadingState(false);
        this.pageLoader.release();
        this.pageLoader.onScrollStart();
    }

    /**
     * 清空列表数据。
     * 
     * @return 列表原本非空时返回true
     */
    public boolean clearAll() {
        boolean accomplished = false;
        if (0 != this.getCount()) {
            this.pageLoader.onScrollStart();
            this.items.clear();
            System.gc();
            accomplished = true;
        }
        return accomplished;
    }

    @Override
    public int getCount() {
        return (null != this.items ? this.items.size() : -1);
    }

    @Override
    public Object getItem(int position) {
        // Any position at or beyond items.size(), such as the footer's, yields null.
        return (null != this.items && position < this.items.size() ? this.items.get(position)
                : null);
    }

    @Override
    public long getItemId(int position) {
        // The bound is <=, so the footer position items.size() also gets its own position as id.
        long itemId = (null != this.items && position <= this.items.size() ? position
                : -1);
        return itemId;
    }

    @Override
    public View getView(int position, View oldView, ViewGroup parent) {
        View result = oldView;
        ListItem resultItem = (ListItem) getItem(position);
        ItemViewHolder holder = null;
        // A recycled view is reused only if it carries an ItemViewHolder tag. Otherwise the row
        // layout is inflated and its holder is stored as the tag.
        if (null == oldView || null == oldView.getTag()) {
            holder = new ItemViewHolder(this);
            RelativeLayout view = (RelativeLayout) this.inflater.inflate(
                    R.layout.book_rank_listview_item_layout, null);
            holder.rootLayout = (RelativeLayout) view
                    .findViewById(R.id.rank_listview_item);
            holder.badgeView = (ImageView) view
                    .findViewById(R.id.default_cover);
            holder.titleView = (TextView) view
                    .findViewById(R.id.bookcover_hot_tv);
            holder.iconView = (ImageView) view.findViewById(R.id.bookcover);
            holder.subtitleView = (TextView) view.findViewById(R.id.bookname);
            holder.authorView = (TextView) view.findViewById(R.id.bookauthor);
            holder.priceView = (TextView) view.findViewById(R.id.bookcategory);
            holder.tagView = (TextView) view.findViewById(R.id.read_count_tv);
            holder.countView = (TextView) view
                    .findViewById(R.id.rank_newest_time_tv);
            holder.dateView = (TextView) view.findViewById(R.id.end_tv);

            result = view;
            result.setTag(holder);
        } else {
            holder = (ItemViewHolder) oldView.getTag();
        }
        // The first ten rows get a rank label "No.1" to "No.10". Position 0 uses no1, position 1
        // uses no2, and positions 2 to 9 share no3.
        if (0 <= position && position <= 9) {
            holder.titleView.setText("No." + (position + 1) + "");
            holder.titleView.setVisibility(View.VISIBLE);
            if (position == 0) {
                holder.titleView.setBackgroundDrawable(context.getResources()
                        .getDrawable(R.drawable.no1));
            } else if (position == 1) {
                holder.titleView.setBackgroundDrawable(context.getResources()
                        .getDrawable(R.drawable.no2));
            } else {
                holder.titleView.setBackgroundDrawable(context.getResources()
                        .getDrawable(R.drawable.no3));
            }
        } else {
            holder.titleView.setVisibility(View.GONE);
        }
        // Even and odd positions alternate between two background selectors.
        if (position % 2 == 0) {
            holder.rootLayout
                    .setBackgroundResource(R.drawable.listview_style_one_item_selector);
        } else {
            holder.rootLayout
                    .setBackgroundResource(R.drawable.listview_style_two_item_selector);
        }
        holder.position = position;
        if (null != resultItem) {
            // 阅读数达到一万时以“万”为单位显示
            String countStr = resultItem.readCount + "";
            try {
                int count = resultItem.readCount;
                // Integer division truncates: 25000 shows "2万", 19999 shows "1万", and 9999 stays
                // "9999".
                int wCount = resultItem.readCount / 10000;
                if (0 < wCount) {
                    countStr = wCount + "万";
                }
            } catch (Exception e) {
            }
            holder.tagView.setText(countStr);
        }
        holder.countView.setText(resultItem.subtitle);
        if (resultItem.selected) {
            holder.dateView.setVisibility(View.VISIBLE);
        } else {
            holder.dateView.setVisibility(View.GONE);
        }
        holder.iconView.setVisibility(View.VISIBLE);
        if (null != resultItem.drawable) {
            holder.iconView.setBackgroundDrawable(resultItem.drawable);
        } else {
            holder.iconView.setBackgroundDrawable(ReaderSettings.defaultCoverDrawable);
        }

        if (null != resultItem.title) {
            holder.subtitleView.setText(resultItem.title);
        }

        if (null != resultItem.summary) {
            holder.authorView.setText(resultItem.summary);
        }

        if (null != resultItem.author) {
            holder.priceView.setText(resultItem.author);
        }

        return result;
    }

    // --- OnItemClickListener METHODS ---

    public void onItemClick(AdapterView parent, View view, int position,
            long id) {
        // Positions outside 0 to items.size() are ignored. items.size() itself is the footer.
        if (position > this.items.size() || position < 0) {
            return;
        }
        if (position == this.items.size()) {
            // 无加载中时，才无条件激活加载。
            if (this.currentPage < totalPages && !footerLoading) {
                this.setLoadingState(true);
                // 4002 serves as both the URL id and the request type. For example, with rankId 7
                // and currentPage 2 of 5, the query gets pty=7 and pn=3.
                String autoUrl = UrlHelper
                        .buildAutoUrl(4002);
                autoUrl = UrlHelper.putQueryParam(autoUrl, "pty", rankId);
                autoUrl = UrlHelper.putQueryParam(autoUrl, "pn",
                        currentPage + 1);
                this.requester.requestPage(autoUrl,
                        4002, null);
            } else {
                // Also reached while footerLoading is true, so a footer tap during a pending load
                // hides the footer.
                footerView.setVisibility(View.GONE);
                hideFooter();
            }
        } else {
            if (!busy) {
                ListItem listItem = (ListItem) this.items.get(position);
                // busy is set after the page is added, so a row click counts only when busy was
                // false.
                this.requester.addPage(-1013,
                        listItem.bookInfo);
                busy = true;

            }
        }
    }
}
