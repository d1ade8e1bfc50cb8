/*
 * Keeps cover bitmaps only for TabItem rows near the visible position of a BaseAdapter and swaps
 * the rest back to a shared placeholder cover. The owner reports scrolling through setPosition and
 * setVisibleCount; computeRange turns these into a window of item indices widened by padding rows
 * on each side and multiplied by the column count. loadVisible recycles bitmaps outside that
 * window and requests images for placeholder items inside it. onDownloadEvent, called back by
 * ImageDownloadManager, puts each arriving bitmap on its matching item and refreshes the adapter.
 * release unregisters the helper from the download manager.
 */
package com.jb.ggbook.ui.component;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.BaseAdapter;

import com.jb.ggbook.image.download.DownloadListener2;
import com.jb.ggbook.image.download.ImageDownloadManager;
import com.jb.ggbook.ui.ReaderSettings;
import com.jb.ggbook.ui.component.tabitem.TabItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The helper passes itself as the listener on every image request, so all results come back to
 * onDownloadEvent.
 */
public class ImageLoadingAdapterHelper implements DownloadListener2
{

    /**
     * computeRange multiplies position by columns to turn it into an item index.
     */
    private int position;
    private int visibleCount;
    /**
     * Rows loaded beyond each side of the visible rows; a negative value is replaced with
     * visibleCount on the next computeRange.
     */
    private int padding;
    private int columns;
    /**
     * Minimum number of items a range should cover; computeRange resets it to (visibleCount + 2 ×
     * padding) × columns.
     */
    int windowSize;
    /**
     * When true, computeRange shifts both ends of the range back by one row.
     */
    private boolean reverse;
    /**
     * While state is 1, recycleRange does nothing; onScrollStart changes 1 to 2 before recycling.
     */
    private int state;
    /**
     * Selects which placeholder cover replaces a recycled bitmap.
     */
    public int imageMode;
    private List items;
    public BaseAdapter adapter;

    /**
     * 加载图片辅助构造类
     * @param reverse  倒序
     * @param adapter 适配器
     * @param columns 列数
     * @param padding 填充
     * @param imageMode 模式
     * @param state 状态
     * @param items item集合
     */
    public ImageLoadingAdapterHelper(boolean reverse, BaseAdapter adapter, int columns, int padding, int imageMode, int state,
            List items)
    {
        this.padding = 10;
        this.columns = 1;
        this.windowSize = 30;
        this.reverse = false;
        this.state = 0;
        this.imageMode = 1;
        this.items = null;
        this.reverse = reverse;
        this.adapter = adapter;
        this.columns = columns;
        this.imageMode = imageMode;
        this.padding = padding;
        this.state = state;
        this.items = items;
        // columns below 1 would make the range products zero or negative, so it is raised to 1; an
        // imageMode outside 1 to 4 falls back to 1.
        if (this.columns < 1)
        {
            this.columns = 1;
        }
        if (this.imageMode <= 0 || this.imageMode > 4)
        {
            this.imageMode = 1;
        }
    }

    /**
     * Clamps the range to the list, widens it at either end to windowSize, then requests an image
     * for every item in it that still shows a placeholder or has no icon.
     */
    private void loadRange(int start, int end)
    {
        if (this.items != null)
        {
            final int len = this.items.size();
            /**
             * 开始游标
             */
            if (start < 0)
            {
                start = 0;
            }
            if (end > len)
            {
                end = len;
            }
            final int rangeSize = end - start;
            // Edge widening example: size 100, windowSize 25, range 0 to 12 becomes 0 to 25; range
            // 90 to 100 becomes 75 to 100. The clamps that follow cover lists shorter than the
            // window.
            if (rangeSize < this.windowSize && (start == 0 || end == len))
            {
                final int expand = this.windowSize - rangeSize;
                if (start == 0)
                {
                    end += expand;
                }
                else if (end == len)
                {
                    start -= expand;
                }
            }
            if (start < 0)
            {
                start = 0;
            }
            if (end > len)
            {
                end = len;
            }
            final List isRemote = new ArrayList();
            final List ids = new ArrayList();
            final List titles = new ArrayList();
            int curPos = -1;
            for (int i = start; i < end; ++i)
            {
                final TabItem item = (TabItem) this.items.get(i);
                final Drawable drawable = item.getIcon();
                // Items that already hold a loaded cover are skipped, so they are not fetched
                // again.
                if (isPlaceholder(drawable) || drawable == null)
                {
                    // curPos keeps the index equal to position, or -1 if that item is outside the
                    // range or already loaded; it is passed to requestImages.
                    if (this.position == i)
                    {
                        curPos = i;
                    }
                    else if (this.position + this.visibleCount == i)
                    {
                    }
                    // View type 1 items are looked up by key and description; all others by id and
                    // title. Each request also appends one entry to each of the three lists,
                    // keeping them index-aligned.
                    if (1 != item.getViewType())
                    // 网络图片
                    {
                        final String rid = item.getTitle();
                        ImageDownloadManager.getInstance().requestDownload(String.valueOf(item.getId()), rid, this);
                        isRemote.add(true);
                        ids.add(String.valueOf(item.getId()));
                        titles.add(item.getTitle());
                    }
                    else
                    // 本地图片
                    {
                        final String bookPath = item.getKey();
                        final String rid = item.getDescription();
                        ImageDownloadManager.getInstance().requestCached(bookPath, rid, this);
                        isRemote.add(false);
                        ids.add(item.getKey());
                        titles.add(item.getDescription());
                    }
                }
            }
            // Called even when no item needed an image, with all three lists empty.
            ImageDownloadManager.getInstance().requestImages(isRemote, ids, titles, this, true, curPos, end);
        }
    }

    /**
     * Frees items 0 to start and end to size before loading start to end, so only the window keeps
     * real bitmaps.
     */
    public void loadVisible()
    {
        if (this.items != null)
        {
            final int[] range = this.computeRange();
            final int start = range[0];
            final int end = range[1];
            this.recycleRange(0, start);
            this.recycleRange(end, this.items.size());
            this.loadRange(start, end);
        }
    }

    public void setPosition(final int pos)
    {
        this.position = pos;
    }

    /**
     * 回收指定范围
     * @param start 开始
     * @param end 结束
     */
    public void recycleRange(int start, final int end)
    {
        // A negative start or state 1 stops all recycling; an end past the list size is cut off by
        // the loop condition.
        if (this.items != null && start >= 0 && 1 != this.state)
        {

            final int len = this.items.size();
            for (int i = start; i < end && i < len; ++i)
            {
                final Drawable drawable = ((TabItem) this.items.get(i)).getIcon();
                // The placeholder covers are shared by many items (and all share one bitmap), so
                // only other bitmaps are recycled.
                if (!isPlaceholder(drawable) && drawable instanceof BitmapDrawable)
                {
                    if (1 == this.imageMode)
                    {
                        ((TabItem) this.items.get(i)).setIcon(ReaderSettings.defaultCoverIcon);
                    }
                    else if (2 == this.imageMode)
                    {
                        ((TabItem) this.items.get(i)).setIcon(ReaderSettings.coverIconStyleTwo);
                    }
                    else if (3 == this.imageMode)
                    {
                        ((TabItem) this.items.get(i)).setIcon(ReaderSettings.coverIconStyleThree);
                    }
                    else if (4 == this.imageMode)
                    {
                        ((TabItem) this.items.get(i)).setIcon(ReaderSettings.coverIconStyleFour);
                    }
                    else
                    {
                        ((TabItem) this.items.get(i)).setIcon(ReaderSettings.defaultCoverIcon);
                    }
                    // The item is switched to its placeholder and the adapter notified before the
                    // bitmap is recycled, so the item no longer refers to that bitmap.
                    this.notifyAdapter();
                    final Bitmap img = ((BitmapDrawable) drawable).getBitmap();
                    if (!img.isRecycled())
                    {
                        img.recycle();
                    }
                }
            }
        }
    }

    /** The placeholder covers (ReaderSettings) are Drawables of one resource, sharing its bitmap. */
    private static boolean isPlaceholder(final Drawable drawable)
    {
        // A null drawable or one that is not a BitmapDrawable returns false, which is why
        // loadRange also checks for null on its own.
        return drawable instanceof BitmapDrawable
                && ((BitmapDrawable) drawable).getBitmap() == ((BitmapDrawable) ReaderSettings.defaultCoverIcon).getBitmap();
    }

    /**
     * The item's icon must be null or a BitmapDrawable, or the cast throws ClassCastException; the
     * adapter is notified even when nothing was replaced.
     */
    public void recycleItem(final TabItem item)
    {
        final BitmapDrawable drawable = (BitmapDrawable) item.getIcon();
        if (drawable != null && !isPlaceholder(drawable))
        {
            if (1 == this.imageMode)
            {
                item.setIcon(ReaderSettings.defaultCoverIcon);
            }
            else if (2 == this.imageMode)
            {
                item.setIcon(ReaderSettings.coverIconStyleTwo);
            }
            else if (3 == this.imageMode)
            {
                item.setIcon(ReaderSettings.coverIconStyleThree);
            }
            else if (4 == this.imageMode)
            {
                item.setIcon(ReaderSettings.coverIconStyleFour);
            }
            else
            {
                item.setIcon(ReaderSettings.defaultCoverIcon);
            }
            final Bitmap img = drawable.getBitmap();
            img.recycle();
        }
        this.notifyAdapter();
    }

    /**
     * Loads the window plus one more item without recycling anything; loadRange clamps the extra
     * index to the list size.
     */
    public void loadAround()
    {
        final int[] range = this.computeRange();
        final int start = range[0];
        final int end = range[1];
        this.loadRange(start, end + 1);
    }

    public void setVisibleCount(final int count)
    {
        this.visibleCount = count;
    }

    /**
     * 回收全部列表项的图片
     */
    public void onScrollStart()
    {
        // Moving state from 1 to 2 first is required, since recycleRange ignores calls while state
        // is 1; then every item's bitmap is recycled.
        int len = 0;
        if (null != this.items)
        {
            len = this.items.size();
        }
        if (1 == this.state)
        {
            this.state = 2;
        }
        this.recycleRange(0, len);
    }

    /**
     * Example: visibleCount 5, padding 10, columns 1, position 30, size 100 gives windowSize 25
     * and range 20 to 45 (19 to 44 with reverse). Edge widening can push start below 0 or end past
     * size, e.g. size 10 gives start -15, so callers clamp the result.
     */
    public int[] computeRange()
    {
        int len = 0;
        if (null != this.items)
        {
            len = this.items.size();
        }
        if (this.padding < 0)
        {
            this.padding = this.visibleCount;
        }
        this.windowSize = (this.visibleCount + this.padding * 2) * this.columns;
        int start = (this.position - this.padding) * this.columns;
        if (this.reverse)
        {
            start -= this.columns;
        }
        int end = (this.position + this.visibleCount + this.padding) * this.columns;
        if (this.reverse)
        {
            end -= this.columns;
        }
        if (start < 0)
        {
            start = 0;
        }
        if (end > len)
        {
            end = len;
        }
        final int rangeSize = end - start;
        if (rangeSize < this.windowSize && (start == 0 || end == len))
        {
            final int expand = this.windowSize - rangeSize;
            if (start == 0)
            {
                end += expand;
            }
            else if (end == len)
            {
                start -= expand;
            }
        }
        return new int[] { start, end };
    }

    public void notifyAdapter()
    {
        if (null != this.adapter && this.adapter instanceof BaseAdapter)
        {
            this.adapter.notifyDataSetChanged();
        }
    }

    /**
     * Stops further callbacks into onDownloadEvent.
     */
    public void release()
    {
        ImageDownloadManager.getInstance().removeListener(this);
    }

    /**
     * Searches only the current window for the first placeholder item whose id (or key, for view
     * type 1) equals rid, then sets its icon and title. A bitmap that matches no item, or arrives
     * with a null rid or title, is recycled at once.
     */
    @Override
    public void onDownloadEvent(final int requestId, final String rid, final String title, final Bitmap bitmap)
    {
        if (bitmap != null && title != null && rid != null)
        {
            boolean isSet = false;
            final int len = this.items.size();
            final int[] range = this.computeRange();
            int start = range[0];
            int end = range[1];
            if (start < 0)
            {
                start = 0;
            }
            for (int i = start; i < len && i < end; ++i)
            {
                final TabItem item = (TabItem) this.items.get(i);
                if (null == item.getIcon() || isPlaceholder(item.getIcon()))
                {
                    if (1 != item.getViewType())
                    {
                        if (rid.equals(String.valueOf(item.getId())))
                        {
                            isSet = true;
                        }
                    }
                    else if (rid.equals(item.getKey()))
                    {
                        isSet = true;
                    }
                    if (isSet)
                    {
                        final BitmapDrawable drawable = new BitmapDrawable(bitmap);
                        item.setIcon(drawable);
                        item.setTitle(title);
                        this.notifyAdapter();
                        break;
                    }
                }
            }
            if (!isSet)
            {
                bitmap.recycle();
            }
        }
        else if (bitmap != null)
        {
            bitmap.recycle();
        }
    }

}
