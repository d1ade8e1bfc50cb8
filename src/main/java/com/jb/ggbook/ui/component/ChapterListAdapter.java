/*
 * Backs a chapter list in two modes. In mode 1, load() asks DownloadManager for a range of
 * chapters with this adapter as the PageCallback, and onPages hands each result to a
 * PageUpdateTask on the UI thread. Placeholder entries start unloaded and are filled in by
 * setItemCount, fillTitles, fillTypes and markFailed. In mode 0, the list is rebuilt from the
 * static pendingChapters. A header view added in the constructor takes list position 0, so clicks
 * read items[position - 1]. Each ItemData carries a 1-based id, a title, a loaded flag (selected)
 * and an icon type (count).
 */
package com.jb.ggbook.ui.component;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jb.bookdb.BookRecord;
import com.jb.bookdb.BookStore;
import com.jb.ggbook.cache.download.DownloadManager;
import com.jb.ggbook.cache.download.PageCallback;
import com.jb.ggbook.mini.GGBookMini;
import com.jb.ggbook.mini.tool.R;
import com.jb.ggbook.settings.SettingsStore;
import com.jb.ggbook.ui.PageManager;
import com.jb.ggbook.ui.ReaderSettings;
import com.jb.ggbook.ui.task.UrlHelper;
import com.jb.net.NetRequest;
import com.jb.net.NetTaskManager;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ChapterListAdapter extends BaseAdapter implements
        AdapterView.OnItemClickListener, PageCallback {
    /**
     * Holds ItemData entries. In mode 1, index i holds chapter id i + 1.
     */
    public ArrayList items = new ArrayList();
    private Context context = null;
    /**
     * The chapter drawn with the highlight colour, and the first chapter that requestPage asks
     * for. Values below 1 mean none.
     */
    int currentChapterId = -1;
    int pendingIndex = -1;
    private final int pageSize = 1100;
    private final int pageStep = 10;
    /**
     * First visible list position and visible row count. requestMissingPages and loadVisibleRange
     * read them to choose which entries to fetch.
     */
    int currentPosition = -1;
    int visibleCount = 0;
    int lastPosition = -1;
    /**
     * Set by load and consumed once by the next onPages. Zero means no timing is pending.
     */
    private long requestStartTime;
    ListViewFrame listFrame = null;
    ListView listView = null;
    int bookId = 0;
    String bookSource = "";
    RelativeLayout headerView;
    TextView updateChapterView;
    TextView updateTimeView;
    TextView progressTip;
    NetFailShowView netFailView;

    private String errorText = "";

    /**
     * 章节列表模式，1，章节、缓存列表；0，分卷、散读列表
     */
    private int mode;

    private LayoutInflater inflater;
    HideNavTask hideNavTask;
    /**
     * Static values passed as the flph and bktp query parameters when a mode 0 entry is clicked.
     */
    public static String chapterFlag = null;
    public static int bookType;

    /**
     * 最新的章节数据，用于散读
     */
    public static LinkedList pendingChapters = new LinkedList();

    /**
     * The icons are loaded inside try. If loading fails, they stay null and getView draws no
     * purchase icon.
     */
    public ChapterListAdapter(Context context, ListViewFrame viewframe,
                              ListView view, int bookId, String bookSource, int selectMode) {
        super();
        try {
            toBuyIcon = context.getResources().getDrawable(R.drawable.tobuy_icon);
            haveBuyIcon = context.getResources().getDrawable(R.drawable.havebuy_icon);
        } catch (OutOfMemoryError e) {
            ;
        } catch (Exception e) {
        }
        this.context = context;

        inflater = LayoutInflater.from(context);
        mode = selectMode;
        this.listFrame = viewframe;
        this.listView = view;
        this.bookId = bookId;
        this.bookSource = bookSource;
        hideNavTask = new HideNavTask(this);
        headText = context.getResources().getString(R.string.dirheadstring);
        tailText = context.getResources().getString(R.string.dirtailstring);
        errorText = context.getResources().getString(
                R.string.direrrorstring);
        loadingText = context.getResources().getString(
                R.string.dir_loading);

        headerView = (RelativeLayout) LayoutInflater
                .from(context).inflate(R.layout.dir_head_layout, null);
        updateChapterView = (TextView) headerView
                .findViewById(R.id.updatechapter);
        updateTimeView = (TextView) headerView
                .findViewById(R.id.updatetime);
        // The header becomes list position 0, which is why onItemClick reads items at position -
        // 1.
        this.listView.addHeaderView(headerView);
        headerView.setOnClickListener(new PayClickListener(this));

        View tipView = inflater.inflate(R.layout.dir_tip_dialog, null);
        progressTip = (TextView) tipView.findViewById(R.id.progressTip);
        // The tip view is attached to the frame, not the list, and starts hidden.
        viewframe.addView(tipView);
        progressTip.setVisibility(View.GONE);

        listView.setOnScrollListener(new ScrollStateListener(this));

        netFailView = new NetFailShowView(context);
        netFailView.setOnTryAgainClickListener(new ActionClickListener(this));
    }

    /**
     * Only mode 1 resizes to a reported chapter count. Mode 0 keeps the list built from
     * pendingChapters.
     */
    void refreshCount(int newSize) {
        if (1 == mode) {
            setItemCount(newSize);
        }
    }

    /**
     * 根据传入的章节号定位当前章节
     */
    private void applyPageNumber(Object obj) {
        // Only strings of digits are accepted. Mode 0 scrolls to the chapter via a posted
        // runnable, while mode 1 just redraws so the highlight moves.
        if (obj instanceof String) {
            String ids = (String) obj;

            if (isNumeric(ids)) {
                int chapterId = Integer.parseInt(ids);
                if (mode == 0) {
                    this.currentChapterId = chapterId;
                    listView.post(new ListSelectionRunnable(this));
                } else {
                    this.currentChapterId = chapterId;
                    notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * With no current chapter, the range starts at chapter 1. The -1 arguments are passed through
     * unchanged to requestRange.
     */
    public void requestPage() {
        if (this.currentChapterId < 1) {
            DownloadManager.getInstance().requestRange(-1, bookId + "", 1, -1,
                    this);
        } else {
            DownloadManager.getInstance().requestRange(-1, bookId + "",
                    this.currentChapterId, -1, this);
        }
        this.updateProgress();
    }

    /**
     * Grows by appending unloaded placeholders with ids continuing from the current size, or trims
     * from the end. For example, 5 items and itemCount 8 adds ids 6, 7 and 8, while itemCount 3
     * removes the last two. Zero is ignored, so this cannot empty the list.
     */
    public void setItemCount(int itemCount) {
        if (itemCount == 0) {
            return;
        }
        int originalCount = this.items.size();
        int difference = itemCount - originalCount;
        difference = Math.abs(difference);
        for (int i = 0; i < difference; i++) {
            if ((itemCount - originalCount) > 0) {
                ItemData itemData = new ItemData();
                itemData.id = originalCount + i + 1;
                itemData.text = null;
                itemData.selected = false;
                itemData.count = 1;
                items.add(itemData);
            } else {
                items.remove(items.size() - 1);
            }
        }
        this.notifyDataSetChanged();
    }

    /**
     * startIndex is 1-based. When there are entries, or the fail view is already shown, unloaded
     * entries in the range get the text "id - errorText". They stay unloaded, so later range
     * requests still pick them up. With an empty list, the retry view is shown instead.
     */
    public void markFailed(int startIndex, int count) {
        int index = listFrame.indexOfChild(netFailView);
        if (this.getCount() > 0 || index != -1) {
            for (int i = 0; i < count; i++) {
                ItemData itemData = (ItemData) this.getItem(i + startIndex - 1);
                if (null != itemData && !itemData.selected) {
                    itemData.text = itemData.id + " - " + errorText;
                    itemData.selected = false;
                }
            }
            this.notifyDataSetChanged();
        } else {
            listFrame.addView(netFailView);
        }
    }

    /**
     * startIndex is 1-based. For example, startIndex 11 with count 10 fills items[10..19]. Titles
     * beyond the list size or beyond the titles supplied are skipped, and each filled entry is
     * marked loaded.
     */
    public void fillTitles(int startIndex, int count, List titles) {
        if (null == titles) {
            return;
        }
        int startAt = startIndex - 1;
        int endIndex = startAt + count;

        for (int i = 0; i < count; i++) {
            if (i < titles.size() && (i + startAt) < this.items.size()) {
                String title = (String) titles.get(i);
                ItemData itemData = (ItemData) items.get(i + startAt);
                itemData.text = title;
                itemData.selected = true;
            }
        }
        this.notifyDataSetChanged();
    }

    /**
     * The first reply after load records the elapsed time as "networkType^milliseconds" and then
     * zeroes the start time, so only one sample is stored per load.
     */
    @Override
    public void onPages(int pageType, String bid, int appType, int count, int start, List counts, List ids, String append) {
        if (requestStartTime != 0) {
            long usedTime = System.currentTimeMillis() - requestStartTime;
            int networkType = NetTaskManager.getNetworkType();
            SettingsStore.getInstance().setTimeComments(
                    networkType + "^" + usedTime);
            requestStartTime = 0;
        }
        // Replies for other books are dropped. Adapter data and views are changed only on the UI
        // thread via PageUpdateTask.
        if (bid.equals(this.bookId + "")) {
            GGBookMini.getInstance().runOnUiThread(
                    new PageUpdateTask(this, pageType, count, start, appType,
                            append, counts, ids));
        }
    }

    public void load(Object id) {
        requestStartTime = System.currentTimeMillis();
        // Mode 1 positions on the requested chapter before requesting so the range starts there.
        // It then shows the loading overlay with the given background colour.
        if (getMode() == 1) {
            if (null != id && id instanceof String) {
                applyPageNumber(id);
            }

            requestPage();

            listFrame.setProgressBarLoadingVisibility(true, 0xfff3f3f3);
        } else {
            hideHeader();

            if (id instanceof String) {
                String previous = (String) id;

                if (ReaderSettings.isNumeric(previous)) {
                    currentChapterId = Integer.parseInt(previous);
                }
            }

            // Mode 0 rebuilds from pendingChapters. Ids here are 0-based indexes, unlike the
            // 1-based chapter ids of mode 1, and every entry counts as loaded.
            items.clear();
            if (null != pendingChapters) {
                for (int i = 0; i < pendingChapters.size(); i++) {
                    ItemData itemData = new ItemData();
                    itemData.count = 1;
                    itemData.id = i;
                    itemData.text = (String) pendingChapters.get(i);
                    itemData.selected = true;
                    items.add(itemData);
                }
            }
            this.notifyDataSetChanged();
            // Selection runs after a 50 ms delay on the frame's queue, after this method has
            // returned.
            listFrame.postDelayed(new SelectionRunnable(this), 50);

            if (getCount() < 1) {
                listFrame.setNoRecordView(true);
            }
        }
    }


    /**
     * Accepts a non-empty string of ASCII digits only; signs, spaces and decimals fail. The "*" in
     * the pattern matters only for the empty string, which is rejected earlier.
     */
    public boolean isNumeric(String str) {

        if ((null != str) && (!str.equals(""))) {
            Pattern pattern = Pattern.compile("[0-9]*");
            Matcher isNum = pattern.matcher(str);

            return isNum.matches();
        } else {
            return false;
        }
    }

    public int getMode() {
        return mode;
    }

    /**
     * Stores per-entry types in the count field, which getView maps to icons: 2 for the to-buy
     * icon, 3 for the bought icon, and anything else for none. startIndex is 1-based, as in
     * fillTitles.
     */
    public void fillTypes(int startIndex, int length, List types) {
        for (int i = 0; i < length; i++) {
            int appType = startIndex + i - 1;

            if ((appType < items.size()) && (i < types.size())) {
                ItemData itemData = (ItemData) items.get(appType);
                Integer type = (Integer) types.get(i);
                itemData.count = type;
            }
        }
        this.notifyDataSetChanged();
    }

    /**
     * Returns every entry to an unloaded placeholder without changing the list size, and flags
     * that a reload is needed.
     */
    public void reset(Object id) {
        for (int i = 0; i < items.size(); i++) {
            ItemData itemData = (ItemData) getItem(i);
            itemData.selected = false;
            itemData.text = null;
            itemData.count = 1;
        }
        needReload = true;
    }

    public boolean isLoadingMore() {
        return false;
    }

    /**
     * Scans a window from one row above currentPosition to currentPosition + visibleCount. It
     * skips leading loaded or out-of-range entries, then stops at the next loaded entry. For
     * example, with currentPosition 20 and visibleCount 10, the window is 19..30. If entries 19 to
     * 22 are loaded, the request covers 23..30.
     */
    public void requestMissingPages() {
        int firstPosition = this.currentPosition;
        if (firstPosition > 1) {
            firstPosition--;
        }
        int lastPosition = this.currentPosition + visibleCount;
        int currentIndex = firstPosition;

        // 跳过已加载的项，找到第一个未加载的位置
        while ((currentIndex <= lastPosition)
                && (((currentIndex < 0) || (currentIndex >= items.size())) || ((ItemData) this
                .getItem(currentIndex)).selected) && true) {
            currentIndex++;
        }

        for (int i = currentIndex; i < lastPosition; i++) {
            if ((i >= 0) && (i < items.size())
                    && ((ItemData) this.getItem(i)).selected) {
                lastPosition = i;
                break;
            }
        }

        // Nothing is requested when the whole window is loaded. A start at or below 0 is sent as
        // 1.
        if (currentIndex < lastPosition) {
            if (currentIndex <= 0) {
                DownloadManager.getInstance().requestRange(-1, bookId + "", 1,
                        lastPosition, this);
            } else {
                DownloadManager.getInstance().requestRange(-1, bookId + "",
                        currentIndex, lastPosition, this);
            }
        }
    }

    /**
     * Zero-height layout params on both text views, along with GONE, keep the header from taking
     * any room in mode 0.
     */
    public void hideHeader() {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.FILL_PARENT, 0);

        this.updateChapterView.setLayoutParams(params);
        updateTimeView.setLayoutParams(params);

        this.headerView.setVisibility(View.GONE);
    }

    /**
     * The loading spinner is shown only while the app reports it is not drawing.
     */
    public void updateProgress() {
        if (!GGBookMini.getInstance().isDrawing()) {
            listFrame.setProgressBarLoadingVisibility(true);
        } else {
            listFrame.setProgressBarLoadingVisibility(false);
        }
    }

    /**
     * Builds a window from 30 before to 60 after DownloadManager's start index for
     * currentPosition, clamped to the list. For example, a start of 100 in a 500-item list gives
     * 70..160.
     */
    public void loadVisibleRange() {
        int loadingStart = DownloadManager.getInstance().getStartIndex(
                this.currentPosition);
        int loadingEnd = loadingStart + 60;
        loadingStart = loadingStart - 30;

        if (loadingStart < 0) {
            loadingStart = 0;
        }
        if (loadingEnd > this.getCount()) {
            loadingEnd = this.getCount();
        }

        // Entries up to the window start whose type is not 1 are marked unloaded.
        for (int i = 0; i <= loadingStart; i++) {
            ItemData itemData = (ItemData) this.getItem(i);

            if ((null != itemData) && (itemData.count != 1)) {
                itemData.selected = false;
            }
        }

        // Finds the first entry in the window whose type is not 1. If there is none, the index
        // ends at the window end and the request still starts at the window start.
        int index = loadingStart;
        while (index < loadingEnd) {
            ItemData itemData = (ItemData) this.getItem(index);

            if ((null != itemData) && (1 != itemData.count)) {
                loadingStart = index;

                break;
            }
            index++;
        }

        // From that index to the end of the list, every entry is marked unloaded so it will be
        // fetched again.
        for (int i = index; i < this.getCount(); i++) {
            ItemData itemData = (ItemData) this.getItem(i);
            if (null != itemData) {
                itemData.selected = false;
            }
        }

        if (loadingStart < loadingEnd) {
            DownloadManager.getInstance().requestAround(bookId + "",
                    loadingStart, 3, this);
        }
    }

    @Override
    public int getCount() {
        return (null != items) ? items.size() : 0;
    }

    /**
     * Positions at or past the end give null, so callers can probe beyond the list. Negative
     * positions are not checked here.
     */
    @Override
    public Object getItem(int position) {
        return ((null != items) && (position < items.size())) ? items.get(position)
                : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Rows are recycled through the ItemHolder2 stored as the view's tag. A new row is inflated
     * only when the recycled view has no tag.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        ItemData itemData = (ItemData) this.getItem(position);
        ItemHolder2 holder = null;

        if (null != convertView && null != convertView.getTag()) {
            holder = (ItemHolder2) convertView.getTag();
        } else {
            holder = new ItemHolder2(this);

            RelativeLayout layout = (RelativeLayout) inflater.inflate(
                    R.layout.book_directory_listview_item_layout, null);

            holder.icon = (ImageView) layout.findViewById(R.id.img);
            holder.title = (TextView) layout.findViewById(R.id.chaptername);
            view = layout;
            view.setTag(holder);
        }
        holder.index = position;

        if (null != itemData) {
            // Purchase icons appear only in mode 1. Type 1 and unknown types clear the icon.
            if (mode == 1) {
                holder.icon.setVisibility(View.VISIBLE);
                if (itemData.count == 1) {
                    holder.icon.setBackgroundDrawable(null);
                } else if (itemData.count == 2) {
                    holder.icon.setBackgroundDrawable(toBuyIcon);
                } else if (itemData.count == 3) {
                    holder.icon.setBackgroundDrawable(haveBuyIcon);
                } else {
                    holder.icon.setBackgroundDrawable(null);
                }
            } else {
                holder.icon.setVisibility(View.GONE);
            }

            if (getMode() == 1) {
                // In mode 1, an unloaded or empty title shows the chapter id followed by the
                // loading text.
                if (null == itemData.text) {
                    holder.title.setText(itemData.id + loadingText);
                } else {
                    if (itemData.text.equals("")) {
                        holder.title.setText(itemData.id + loadingText);
                    } else {
                        holder.title.setText(itemData.text);
                    }
                }
            } else {
                if (null == itemData.text) {
                    holder.title.setText("");
                } else {
                    holder.title.setText(itemData.text);
                }
            }
            // The current chapter gets a fixed highlight colour. Other rows restore the selector
            // background, because a recycled row may still carry the highlight.
            if (itemData.id == this.currentChapterId) {
                view.setBackgroundColor(0xffbed9e7);
            } else {
                view.setBackgroundResource(R.drawable.listview_style_one_item_selector);
            }
        }
        return view;
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        // Position 0 is the header, and position equals items.size() is still valid because of
        // that one-row offset.
        if (position > items.size() || position < 0) {
            return;
        }
        int bookshelfId;

        // Mode 1 needs a shelf record id. It looks up the book by its "ggbooknet/" path, or
        // obtains an id from getOrAddBookId with value 8 when no record exists.
        if (mode == 0) {
            bookshelfId = this.bookId;
        } else {
            String sourceTitleId = "ggbooknet/" + this.bookId;
            BookRecord bookRecord = BookStore.getInstance().getBookByPath(
                    sourceTitleId);

            if (null != bookRecord) {
                bookshelfId = bookRecord.id;
            } else {
                bookshelfId = BookStore.getInstance()
                        .getOrAddBookId(
                                this.bookId + "", this.bookSource,
                                8);
            }
        }

        if (mode == 1) {
            if (position > items.size() || position <= 0) {
                return;
            }
            // 列表第 0 项为头部视图
            ItemData itemData = (ItemData) this.items.get(position - 1);
            this.currentChapterId = itemData.id;

            // Opens request 4009 with the network book id, the shelf id as bpky, and the chapter
            // id as p. The chapter id also becomes the page's argument.
            NetRequest request = UrlHelper
                    .createHttpRequest(4009);
            String url = request.getUrl();

            url = UrlHelper.putQueryParam(url, "bookid", this.bookId);
            url = UrlHelper.putQueryParam(url, "bpky", bookshelfId);
            url = UrlHelper.putQueryParam(url, "p", itemData.id);
            request.setUrl(url);
            PageManager.getInstance().openPage(request, itemData.id + "");
            // From the reader's contents (-1017) the reader beneath takes the chapter: back to it.
            if (-1017 == PageManager.getInstance().getCurrentController().getFunId()) {
                PageManager.getInstance().goBack();
            }
            listFrame.setProgressBarLoadingVisibility(false);
        } else if (mode == 0) {
            if (position > items.size() || position <= 0) {
                return;
            }

            ItemData itemData = (ItemData) this.items.get(position - 1);
            // Mode 0 opens local request -8 with the chapter's index as cid, along with the static
            // flag and type.
            NetRequest request = UrlHelper.createLocalRequest(-8);
            String url = request.getUrl();

            url = UrlHelper.putQueryParam(url, "bookid", bookshelfId);
            url = UrlHelper.putQueryParam(url, "flph", chapterFlag);
            url = UrlHelper.putQueryParam(url, "bktp", bookType);
            url = UrlHelper.putQueryParam(url, "cid", itemData.id);

            request.setUrl(url);
            PageManager.getInstance().open(request);
            listFrame.setProgressBarLoadingVisibility(false);
        }
    }

    /**
     * These icons may stay null if loading failed in the constructor.
     */
    private Drawable toBuyIcon;
    private Drawable haveBuyIcon;

    private final int padding = 12;
    String headText = null;
    String tailText = null;
    private String loadingText = null;
    /**
     * Starts true and is set true again by reset.
     */
    boolean needReload = true;
}
