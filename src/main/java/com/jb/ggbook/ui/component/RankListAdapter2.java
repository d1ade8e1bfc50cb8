/*
 * Backs a paged book-ranking ListView. Each page arrives as a BookList, is turned into RankItem
 * rows appended to items, and is drawn by getView through RankViewHolder. A footer row below the
 * list shows a "more" prompt, a loading row or a retry prompt, or is collapsed once the last page
 * is reached. Tapping the footer requests page currentPage + 1 through the BasePage controller,
 * and onUpdateDateNotify binds replies whose funid is 4004. Cover images come from an
 * ImageLoadingAdapterHelper that shares the items list and is driven by RankScrollListener.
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
import android.widget.Toast;

import com.jb.ggbook.api.response.BookList;
import com.jb.ggbook.api.response.model.BookDetail;
import com.jb.ggbook.mini.tool.R;
import com.jb.ggbook.settings.SettingsStore;
import com.jb.ggbook.ui.ReaderSettings;
import com.jb.ggbook.ui.task.BasePage;
import com.jb.ggbook.ui.task.UrlHelper;
import com.jb.net.NetTaskManager;

import java.util.ArrayList;
import java.util.List;

public class RankListAdapter2 extends BaseAdapter implements AdapterView.OnItemClickListener, ComponentCallback {
    /**
     * Created in createProgressLayout; collapseFooter gives it zero height.
     */
    ProgressBarExp progressBar;
    /**
     * Set by onLoadedNotify and consumed by the next onUpdateDateNotify, which records the elapsed
     * time and resets it to 0.
     */
    private long lastLoadTime;
    private ListView listView = null;
    /**
     * The bty value from the last bound page's href, reused when requesting the next page.
     */
    private int bookType = -1;
    /**
     * Taken from the controller, or else from the first bound BookList; sent as titl in next-page
     * requests.
     */
    private String titleText = "";

    /**
     * currentPage and totalPages come from the last bound BookList. When currentPage >= totalPages
     * there are no more pages, and the footer is collapsed.
     */
    int currentPage = 1;
    int totalPages = 0;
    /**
     * Set when an item click opens a book page. It blocks further item clicks until onLoadedNotify
     * clears it.
     */
    public boolean loading = false;
    /**
     * Tracks whether setFooterLoading last showed the loading row. A footer tap while it is true
     * collapses the footer instead of sending another request.
     */
    private boolean progressVisible = false;
    ImageLoadingAdapterHelper loader = null;
    Context context;
    private ListViewExt listViewHost;
    LayoutInflater inflater;
    /**
     * RankItem rows. Pages are only appended, until recycle clears the list.
     */
    private ArrayList items;
    TopView topView;
    LinearLayout footerLayout;
    ImageView footerImage;
    TextView footerText;
    LinearLayout progressLayout;
    BasePage controller;

    /**
     * Builds the footer row from a loading layout, an icon and a text, and adds it below the
     * host's ListView. onItemClick treats position items.size() as this footer.
     */
    public RankListAdapter2(Context ctx, ListViewExt host, TopView header, BasePage page) {
        context = ctx;
        listViewHost = host;
        inflater = LayoutInflater.from(ctx);
        // items has no initializer, so the list is always created here.
        if (null == items) {
            items = new ArrayList();
        }

        this.topView = header;
        this.footerLayout = new LinearLayout(ctx);
        this.footerLayout.setOrientation(LinearLayout.HORIZONTAL);
        this.footerLayout.setGravity(Gravity.CENTER);
        this.footerImage = new ImageView(ctx);
        this.footerImage.setBackgroundDrawable(ReaderSettings.moreIconDrawable);
        this.footerText = new TextView(ctx);
        this.footerText.setHeight(ReaderSettings.moreTextHeight);
        this.footerText.setText(ctx.getResources().getString(R.string.moretext));
        this.footerText.setTextSize(ReaderSettings.moreTextSize);
        this.footerText.setTextColor(-10395295);
        this.footerText.setVisibility(View.VISIBLE);
        this.footerText.setGravity(Gravity.CENTER_VERTICAL);
        this.progressLayout = createProgressLayout(ctx);
        this.footerLayout.addView(this.progressLayout);
        this.footerLayout.addView(this.footerImage);
        this.footerLayout.addView(this.footerText);
        this.footerLayout.setBackgroundResource(R.drawable.listview_style_one_item_selector);
        listView = listViewHost.getListView();
        listView.addFooterView(this.footerLayout);
        controller = page;
        // The title stays empty when the controller or its title is null; bindPageData fills it
        // from the BookList later.
        if (controller != null && controller.getTitle() != null) {
            titleText = controller.getTitle();
        }

        if (null != topView) {
            topView.text1.setText(this.titleText);
        }
        // The helper receives this same items list, so rows appended in bindPageData are visible
        // to it directly.
        loader = new ImageLoadingAdapterHelper(false, this, 1, 8, 1, 0, items);
        // Scroll callbacks pass the list position and the visible count to loader.
        listView.setOnScrollListener(new RankScrollListener(this));
    }

    /**
     * Builds the loading row (spinner plus text) hidden as GONE, and stores the spinner in
     * progressBar as a side effect.
     */
    private LinearLayout createProgressLayout(Context context) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER);

        progressBar = new ProgressBarExp(context);

        TextView text = new TextView(context);
        text.setText(R.string.progressbar_text);
        text.setTextSize(16.0F);
        text.setTextColor(context.getResources().getColor(R.color.text_gray));
        layout.addView(progressBar);
        layout.addView(text);
        layout.setVisibility(View.GONE);
        return layout;
    }

    /**
     * Hides the whole footer and each of its parts, and gives the spinner zero height. It is used
     * when the last page is reached or when a footer tap finds the loading row already showing.
     */
    public void collapseFooter() {
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, 0);
        progressBar.setLayoutParams(layoutParams);
        this.footerLayout.setVisibility(View.GONE);
        this.footerImage.setVisibility(View.GONE);
        this.footerText.setVisibility(View.GONE);
        this.progressLayout.setVisibility(View.GONE);
    }

    /**
     * Appends one page of BookList results. It updates the paging state and footer, reads bty from
     * the href, fills the title if it is still empty, and turns each BookDetail into a RankItem.
     * It then starts cover loading and notifies the list. For any other type of data it only calls
     * notifyDataSetChanged.
     */
    @SuppressWarnings("unchecked")
    public void bindPageData(Object data) {
        List list = null;
        if (data instanceof BookList) {
            BookList bookList = (BookList) data;
            String href = bookList.getHref();
            totalPages = bookList.getTotalPage();
            this.currentPage = bookList.getCurrentPage();
            // For example, page 3 of 3 collapses the footer, while page 2 of 3 shows the "more"
            // prompt.
            if (this.currentPage >= totalPages) {
                collapseFooter();
            } else {
                setFooterLoading(false);
            }
            bookType = UrlHelper.getIntParam(href, "bty");
            // Restores the "more" text, which showRetry may have replaced with the retry prompt.
            footerText.setText(context.getResources().getString(R.string.moretext));
            if (titleText == null || this.titleText.equals("")) {
                this.titleText = bookList.getTitle();
                if (null != topView) {
                    topView.text1.setText(this.titleText);
                }
            }
            list = bookList.getItems();
            for (int j = 0; j < list.size(); j++) {
                RankItem item = new RankItem(this);
                BookDetail book = (BookDetail) list.get(j);
                item.index = book.getBookId();
                item.author = book.getAuthor();
                item.category = book.getType();
                item.title = book.getBookName();
                item.updateTime = book.getNewestTime();
                item.latestChapter = "最新章节:第" + book.getNewestId() + "章";
                // A status of 2 sets finished; any other status leaves it false.
                if (book.getStatus() == 2) {
                    item.finished = true;
                } else {
                    item.finished = false;
                }
                // The image id goes into subtitleOverride, which RankItem.getTitle returns.
                item.subtitleOverride = book.getExtra().getImageId();
                item.bookInfo = book;
                items.add(item);
                // Each new item starts with the shared default cover. getView compares against
                // this same instance to decide whether a real cover has loaded.
                item.cover = ReaderSettings.defaultCoverDrawable;
            }
            loader.loadAround();
        }
        notifyDataSetChanged();
        // The host list is made visible only when this page brought at least one item.
        if (null != list && list.size() > 0) {
            listViewHost.setListViewVisibility(View.VISIBLE);
        }
    }

    /**
     * true shows the footer with only the loading row; false shows it with the icon and text and
     * no loading row. progressVisible records which one is showing.
     */
    public void setFooterLoading(boolean loadingState) {
        if (loadingState) {
            this.footerLayout.setVisibility(View.VISIBLE);
            this.progressLayout.setVisibility(View.VISIBLE);
            this.footerImage.setVisibility(View.GONE);
            this.footerText.setVisibility(View.GONE);
            progressVisible = true;
        } else {
            this.footerLayout.setVisibility(View.VISIBLE);
            this.progressLayout.setVisibility(View.GONE);
            this.footerImage.setVisibility(View.VISIBLE);
            this.footerText.setVisibility(View.VISIBLE);
            progressVisible = false;
        }
    }


    /**
     * Shows the footer with the retry text in place of the loading row. When there are more than 6
     * items it selects row size - 6, so 20 items selects row 14, bringing the last rows and the
     * footer into view.
     */
    public void showRetry() {
        footerLayout.setVisibility(View.VISIBLE);
        this.footerImage.setVisibility(View.VISIBLE);
        this.footerText.setVisibility(View.VISIBLE);
        String string = context.getResources().getString(R.string.netfail_refresh);
        this.footerText.setText(string);
        this.progressLayout.setVisibility(View.GONE);
        if (null != items && items.size() > 6) {
            listViewHost.getListView().setSelection(items.size() - 6);
        }
    }

    @Override
    public int getCacheType() {
        return 0;
    }

    /**
     * Always returns null; the controller field is not exposed here.
     */
    @Override
    public BasePage getController() {
        return null;
    }

    @Override
    public int getCount() {
        // items is created in the constructor and never set to null in the code shown, so this is
        // the row count; the footer is not counted.
        return null == items ? -1 : items.size();
    }

    @Override
    public int getFunid() {
        return 0;
    }

    @Override
    public Object getItem(int i) {
        // Positions at or past items.size(), such as the footer's, return null.
        return null != items && i < items.size() ? items.get(i) : null;
    }

    @Override
    public long getItemId(int i) {
        return null != items && i <= items.size() ? (long) i : -1L;
    }

    /**
     * A recycled view that carries a tag reuses its holder. Otherwise the row layout is inflated
     * and its child views are cached in a new RankViewHolder stored as the tag.
     */
    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        View itemView = view;
        RankItem item = (RankItem) getItem(i);
        RankViewHolder holder;
        if ((null == view) || (view.getTag() == null)) {
            RelativeLayout tempView = (RelativeLayout) inflater.inflate(R.layout.book_rank_listview_item_layout, null);
            holder = new RankViewHolder(this);
            holder.itemLayout = ((RelativeLayout) tempView.findViewById(R.id.rank_listview_item));
            holder.defaultCover = ((ImageView) tempView.findViewById(R.id.default_cover));
            holder.bookCover = ((ImageView) tempView.findViewById(R.id.bookcover));
            holder.nameText = ((TextView) tempView.findViewById(R.id.bookname));
            holder.authorText = ((TextView) tempView.findViewById(R.id.bookauthor));
            holder.authorText = (TextView) tempView.findViewById(R.id.bookauthor);
            holder.divider = (TextView) tempView.findViewById(R.id.div_tv);
            holder.categoryText = (TextView) tempView.findViewById(R.id.bookcategory);
            holder.timeText = (TextView) tempView.findViewById(R.id.rank_newest_time_tv);
            holder.endText = (TextView) tempView.findViewById(R.id.end_tv);
            ((TextView) tempView.findViewById(R.id.read_tv)).setVisibility(View.GONE);
            itemView = tempView;
            itemView.setTag(holder);
        } else {
            holder = (RankViewHolder) view.getTag();
        }

        // Even rows use the first selector and odd rows the second, which alternates the
        // backgrounds.
        if (i % 2 == 0) {
            holder.itemLayout.setBackgroundResource(R.drawable.listview_style_one_item_selector);
        } else {
            holder.itemLayout.setBackgroundResource(R.drawable.listview_style_two_item_selector);
        }
        // timeText first gets the finished label or the update time, but the latestChapter text
        // set further down replaces it, so the chapter line is what ends up shown.
        if (item.finished) {
            holder.timeText.setText("完结");
        } else {
            String time = item.updateTime;
            if (null != time) {
                holder.timeText.setText(time);
            }
        }

        holder.position = i;
        boolean showDefault = true;
        // A cover counts as loaded when it is not null and not the shared default drawable. The
        // real cover is then shown over a solid placeholder color.
        if (null != item.cover && ReaderSettings.defaultCoverDrawable != item.cover) {
            holder.bookCover.setVisibility(View.VISIBLE);
            holder.bookCover.setBackgroundDrawable(item.cover);
            holder.defaultCover.setBackgroundColor(0xFFC4C9CC);
            showDefault = false;
        }
        // Without a loaded cover, the default cover shows and bookCover is hidden and cleared,
        // which also resets a recycled row.
        if (showDefault) {
            holder.defaultCover.setBackgroundDrawable(ReaderSettings.defaultCoverDrawable);
            holder.bookCover.setVisibility(View.INVISIBLE);
            holder.bookCover.setBackgroundColor(0x0);
        }
        // A null title or author leaves whatever text a recycled row already had.
        if (null != item.title) {
            holder.nameText.setText(item.title);
        }
        if (null != item.author) {
            holder.authorText.setText(item.author);
        }
        holder.divider.setVisibility(View.GONE);
        holder.categoryText.setVisibility(View.GONE);
        holder.timeText.setText(item.latestChapter);
        if (item.finished) {
            holder.endText.setVisibility(View.VISIBLE);
        } else {
            holder.endText.setVisibility(View.GONE);
        }
        return itemView;
    }

    @Override
    public boolean handleBackKeyEvent() {
        return false;
    }

    @Override
    public void onChangeThemeNotify(String s) {

    }

    /**
     * Positions below items.size() open the book's page through controller code -1013, only while
     * loading is false. Position items.size() is the footer. There, the last page collapses the
     * footer and shows a toast, an already showing loading row collapses it, and otherwise the
     * loading row is shown and the next page is requested.
     */
    @Override
    public void onItemClick(AdapterView adaper, View view, int position, long id) {
        if (position < items.size()) {
            if (!loading) {
                RankItem item = (RankItem) getItem(position);
                controller.addPage(-1013, item.bookInfo);
                loading = true;
            }
        } else if (position == items.size()) {
            if (this.currentPage >= totalPages) {
                collapseFooter();
                Toast.makeText(context, " 没有更多显示", Toast.LENGTH_SHORT).show();
            } else if (progressVisible) {
                collapseFooter();
            } else {
                setFooterLoading(true);
                String newUrl;
                String url;
                // The function 4004 URL carries bty, pn = currentPage + 1 and titl, so after page
                // 2 it asks for pn 3.
                url = UrlHelper.putQueryParam(UrlHelper.buildAutoUrl(4004), "bty",
                        Integer.valueOf(bookType));
                newUrl = UrlHelper.putQueryParam(url, "pn", Integer.valueOf(currentPage + 1));
                url = UrlHelper.putQueryParam(newUrl, "titl", (Object) titleText);
                controller.requestPage(url, 4004, null);
            }
        }
    }

    /**
     * Clears loading so item clicks work again, stamps lastLoadTime for the next
     * onUpdateDateNotify, and refreshes covers and rows.
     */
    @Override
    public void onLoadedNotify(Object obj) {
        lastLoadTime = System.currentTimeMillis();
        loading = false;
        loader.loadAround();
        notifyDataSetChanged();
    }

    @Override
    public void onOperationResultNotify(Object obj, byte type) {

    }

    /**
     * Resets the footer to its idle prompt, releases the loader, then calls onScrollStart on it.
     */
    @Override
    public void onUnloadedNotify(Object obj) {
        setFooterLoading(false);
        loader.release();
        loader.onScrollStart();
    }

    /**
     * Returns 1 only when obj is a BookList whose href has funid 4004, after appending that page.
     * Funid 4015, any other funid, other types and null all return 0.
     */
    @Override
    public int onUpdateDateNotify(String href, Object obj, byte type) {
        // When a stamp is set, stores the network type and elapsed milliseconds as "type^ms", so
        // type 1 after 850 ms gives "1^850". The stamp is then cleared, so each load is recorded
        // once.
        if (this.lastLoadTime != 0L) {
            long elapsedTime = System.currentTimeMillis() - this.lastLoadTime;
            int netType = NetTaskManager.getNetworkType();
            SettingsStore.getInstance().setTimeCategoryListLoad(netType + "^" + elapsedTime);
            this.lastLoadTime = 0L;
        }
        int result = 0;
        if (null == obj) {
            result = 0;
        } else {
            if (obj instanceof BookList) {
                String url = ((BookList) obj).getHref();
                int funId = UrlHelper.getIntParam(url, "funid");
                if (funId == 4015) {
                    result = 0;
                } else if (funId == 4004) {
                    bindPageData(obj);
                    result = 1;
                }
            }
        }
        return result;
    }

    /**
     * Returns false when there are no rows. Otherwise it calls onScrollStart on the loader, clears
     * items, notifies the list and returns true. Both paths call System.gc.
     */
    @Override
    public boolean recycle() {
        boolean result = false;
        if (0 == getCount()) {
            System.gc();
            result = false;
        } else {
            loader.onScrollStart();
            items.clear();
            notifyDataSetChanged();
            System.gc();
            result = true;
        }
        return result;
    }

}
