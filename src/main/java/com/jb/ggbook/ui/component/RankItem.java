/*
 * List entry for one book in RankListAdapter2. bindPageData fills its fields directly, getView
 * reads them to draw a row, and the TabItem methods expose the id, cover, image id and name.
 */
package com.jb.ggbook.ui.component;

import android.graphics.drawable.Drawable;

import com.jb.ggbook.api.response.model.BookDetail;
import com.jb.ggbook.ui.component.tabitem.TabItem;

public class RankItem implements TabItem {
    int index;
    Drawable cover;
    String title;
    String author;
    String category;
    String updateTime;
    String latestChapter;
    boolean finished;
    BookDetail bookInfo;
    String subtitleOverride;
    final RankListAdapter2 owner;

    public RankItem(RankListAdapter2 adapter) {
        this.owner = adapter;
    }

    @Override
    public int getId() {
        return index;
    }

    @Override
    public void setIcon(Drawable drawable) {
        this.cover = drawable;
    }

    /**
     * setTitle writes subtitleOverride, not title; the book name is what getDescription returns.
     */
    @Override
    public void setTitle(String text) {
        this.subtitleOverride = text;
    }

    @Override
    public String getTitle() {
        // Returns subtitleOverride when it is set, else the book's extra image id, else null.
        // bindPageData sets subtitleOverride to that same image id, so both branches normally give
        // one value.
        return null != this.subtitleOverride ? this.subtitleOverride : (null != this.bookInfo && null != this.bookInfo.getExtra()) ? this.bookInfo.getExtra().getImageId() : null;
    }

    @Override
    public Drawable getIcon() {
        return this.cover;
    }

    @Override
    public String getDescription() {
        return this.title;
    }

    @Override
    public String getKey() {
        // The key is the book id as text; book id 1024 gives "1024".
        return this.index + "";
    }

    @Override
    public int getViewType() {
        // Every rank item reports view type 3.
        return 3;
    }
}
