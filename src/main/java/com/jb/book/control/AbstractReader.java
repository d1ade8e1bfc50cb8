/*
 * Base class for reader controllers. It holds the buffered chapter pages, the renderer and a queue
 * of pending byte actions, and it answers page-flip queries using the ReaderControl it was built
 * with and a paused flag. Static helpers convert between two layouts: ReadingHost keeps one flat
 * line list (pages2 plus currentIndex), while PageManager keeps grouped line lists (lines
 * addressed by curLine and curIndex). The helpers also set each line's vertical position and find
 * the line that a saved offset or page index points to. Subclasses supply rendering, paging and
 * bookmarks through the abstract methods, and canPrepend and canAppend lock on the reader while
 * they read the page list.
 */
package com.jb.book.control;

import android.os.Message;

import com.jb.book.readerui.PageFlipStateListener;
import com.jb.book.render.BookRenderer;
import com.jb.book.render.model.BookPosition;
import com.jb.book.render.model.ChapterData;
import com.jb.book.settings.ReaderConfig;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * 阅读器控制类抽象基类
 * 
 */
public abstract class AbstractReader implements PageFlipStateListener
{
    /**
     * Controller consulted for busy state, book id and scheduled checks; it is set once, by the
     * constructor.
     */
    ReaderControl position = null;
    BookRenderer renderer;
    /**
     * Buffered ChapterData in reading order: index 0 is read by canPrepend and checkStartEdge, and
     * the last entry by canAppend and checkEndEdge.
     */
    List pages = new LinkedList();
    int state;
    /**
     * While this is true, isPageLocked reports locked and canTurnNext refuses; resume is the only
     * method here that clears it.
     */
    protected boolean paused = false;
    /**
     * Boxed Byte actions, each value queued at most once; addAction fills it and dispatchActions
     * drains it.
     */
    protected ArrayList pendingActions = new ArrayList();
    
    public AbstractReader(ReaderControl position)
    {
        this.position = position;
    }
    
    /**
     * Returns the index of the first item whose [startOffset, endOffset) range holds start, or that begins
     * at or after start. Positions past the last item fall back to the page break that holds the
     * last item.
     */
    private static final int findItemIndex(List list, int start)
    {
        //列表为空时返回0
        if(list.size() <= 0)
        {
        	return 0;
        }

        // Offsets before the last item's end are searched in order, and the first item that
        // contains start or begins at or after it wins. With items [0,10) and [10,20), start 12
        // returns 1, and start 10 also returns 1 because 10 is not below the first item's end.
        if(start < ((PageItem)list.get(list.size() - 1)).endOffset)
        {
            for(int j = 0; j < list.size(); j++)
            {
                PageItem temp = (PageItem)list.get(j);
                if(start >= temp.startOffset && start < temp.endOffset || start <= temp.startOffset)
                {
                    return j;
                }
            }
            // If no item matched, the search falls back to the first item.
            return 0;
        }
        else
        {
            return findPageBreak(list, list.size() - 1);
        }
    }

    /**
     * Adds up each item's height plus the small text spacing and starts a new page when the next
     * item would pass viewHeight. It returns the first index of the page whose range [prevStart,
     * end) holds start; otherwise it returns the first index of the last page begun. Example:
     * viewHeight 100, spacing 0, heights 40, 40, 40: item 2 overflows (80+40>100), so start 1
     * returns 0 and start 2 returns 2.
     */
    private static final int findPageBreak(List list, int start)
    {
        int prevStart = 0, end = 0; 
        float H = TextLayout.getInstance().viewHeight;
        float height = 0.0F;
        
        for(int i = 0; i < list.size(); i++)
        {
            PageItem state = (PageItem)list.get(i);
            if(height + state.height > H)
            {
                prevStart = end;
                end = i;
                if(start >= prevStart && start < end)
                {
                    return prevStart;
                }
                // After a break, the new page's height starts with the item that overflowed plus
                // the spacing.
                height = state.height + ReaderConfig.smallTextSize;
            } else
            {
                height += state.height + ReaderConfig.smallTextSize;
            }
        }

        return end;
    }

    /**
     * A page index, when the data has one, takes precedence; otherwise the line is found from
     * offset plus readOffset.
     */
    static int findIndex(List list, ChapterData ds)
    {
        if(ds.hasPageIndex())
        {
            return findIndexByStart(list, ds.pageIndex);
        } else
        {
            return findItemIndex(list, ds.offset + ds.readOffset);
        }
    }

    /**
     * Flattens manager.lines into host.pages2 in order and sets host.currentIndex to the flat
     * position of (curLine, curIndex), or leaves it at -1 when that pair is not found. The
     * manager's pages list and renderer are shared with the host, not copied. Example: groups of
     * sizes 2 and 3 with curLine 1 and curIndex 1 give currentIndex 3.
     */
    static void copyFromManager(PageManager manager, ReadingHost host)
    {
        host.pages.clear();
        host.pages2.clear();
        host.currentIndex = -1;
        host.renderer = manager.renderer;
        host.pages = manager.pages;
        int index = 0;
        for(int i = 0; i < manager.lines.size(); i++)
        {
            List list = (List)manager.lines.get(i);
            for(int j = 0; j < list.size(); j++)
            {
                host.pages2.add(list.get(j));
                if(i != manager.curLine || j != manager.curIndex)
                {
                    index++;
                } else
                {
                    host.currentIndex = index;
                }
            }

        }
        if(host.pages2.size() > 0)
        {
            // Lays out the lines top to bottom: the first at y 0, each later one at the previous
            // scaleY plus its height plus the small text spacing. Centering and bookmark marking
            // then run over the whole list. Example: heights 20 and 30 with spacing 5 place the
            // lines at 0 and 25.
            PageItem opageitem = (PageItem)host.pages2.get(0);
            opageitem.scaleY = 0.0F;
            if(0 > 0)
            {
                PageItem optemp = (PageItem)host.pages2.get(0 - 1);
                opageitem.scaleY = optemp.scaleY + optemp.height + ReaderConfig.smallTextSize;
            }
            for(int i = 0 + 1; i < host.pages2.size(); i++)
            {
                PageItem items = (PageItem)host.pages2.get(i);
                items.scaleY = opageitem.scaleY + opageitem.height + ReaderConfig.smallTextSize;
                opageitem = items;
            }

            ReadingHost.centerLinesVertically(host.pages2, 0, host.pages2.size());
            host.markLinesBookmarked(host.pages2, 0, host.pages2.size());
        }
    }

    /**
     * Rebuilds manager.lines by grouping consecutive host lines that share a start value into one
     * inner list. It records the group and slot of host.currentStartLine() as curLine and
     * curIndex, then asks the manager for the previous and next positions. Example: starts 0, 0, 7
     * with currentStartLine 2 give [[a,b],[c]], curLine 1, curIndex 0.
     */
    static void copyToManager(ReadingHost host, PageManager manager)
    {
        manager.renderer = host.renderer;
        // The old pages are kept only when the host shares the same list and has lines; clearing
        // that shared list would empty the pages assigned back to the manager below.
        if(manager.pages != host.pages || host.pages2.size() <= 0)
        {
            manager.pages.clear();
        }
        manager.lines.clear();
        // All six position fields go to -1, so an empty host leaves the manager with no current,
        // previous or next line.
        manager.curLine = -1;
        manager.curIndex = -1;
        manager.prevLine = -1;
        manager.prevIndex = -1;
        manager.nextLine = -1;
        manager.nextIndex = -1;
        if(host.pages2.size() > 0)
        {
            manager.pages = host.pages;
            List list = new LinkedList();
            int index = ((PageItem)host.pages2.get(0)).start;
            for(int i = 0; i < host.pages2.size(); i++)
            {
                PageItem item = (PageItem)host.pages2.get(i);
                // Type 3 items go through restoreBitmap, which recycles their bitmap and turns
                // them back into type 4 with their saved content.
                if(3 == item.type)
                {
                    item.restoreBitmap();
                }
                if(item.start == index)
                {
                    list.add(item);
                } else
                {
                    manager.lines.add(list);
                    list = new LinkedList();
                    list.add(item);
                    index = item.start;
                }
                if(i == host.currentStartLine())
                {
                    // curLine is taken before the current group is added to lines, which equals
                    // the index that group will get.
                    manager.curLine = manager.lines.size();
                    manager.curIndex = list.size() - 1;
                }
            }

            manager.lines.add(list);
            // The previous and next fields stay -1 when the locate calls return null.
            int position[] = manager.locatePosition(manager.curLine, manager.curIndex);
            if(position != null)
            {
                manager.prevLine = position[0];
                manager.prevIndex = position[1];
            }
            position = manager.locateNextPosition(manager.curLine, manager.curIndex);
            if(position != null)
            {
                manager.nextLine = position[0];
                manager.nextIndex = position[1];
            }
        }
    }

    /**
     * Returns the first item whose end equals idx, or 0 when none does, so an unmatched index
     * lands on the first line.
     */
    private static final int findIndexByStart(List list, int idx)
    {
        for(int i = 0; i < list.size(); i++)
        {
            PageItem temp = (PageItem)list.get(i);
            if(temp.end != idx)
            {
                continue;
            } else
            {
                return i;
            }
        }

        return 0;
    }

    /**
     * 执行排队的动作：动作1逐个处理，遇到动作2时只执行它并保留其余动作
     */
    protected void dispatchActions() {
    	// Each action 1 toggles the bookmark and the loop goes on. The first action 2 is removed,
    	// the reader is opened and the loop stops at once, so the iterator is never advanced after
    	// the list changed. Action 1 entries handled before it stay queued, and with no action 2
    	// the whole queue is cleared.
    	if(pendingActions.size() != 0) {
    		boolean clearAll = true;
    		for(Iterator it = pendingActions.iterator(); it.hasNext(); ) {
    			Byte action = (Byte)it.next();
    			if(action.byteValue() == 1) {
    				toggleBookmark();
    				continue;
    			}
    			if(action.byteValue() == 2) {
    				pendingActions.remove(action);
    				onOpen();
    				clearAll = false;
    				break;
    			}
    		}
    		if(clearAll) {
    			pendingActions.clear();
    		}
    	}
    }
    
    abstract float getCurrentProgress();

    public abstract BookPosition currentBookmark();
    
    public abstract void saveBookmark();

    abstract void refreshBookmarks();
    
    /**
     * Asks the controller to schedule a check after each completed flip, and always returns false.
     */
    @Override
    public boolean onFlipFinished() {
    	position.scheduleCheck();
    	return false;
    }
    
    public abstract boolean isAtEnd();
    public abstract boolean isAtStart();
    public abstract boolean isUiIdle();
    
    @Override
    public boolean isPageLoading() {
    	return this.position.isBusy();
    }
    
    /**
     * Turning forward needs both an idle controller and an unpaused reader.
     */
    @Override
    public boolean canTurnNext() {
    	return !this.position.isBusy() && !isPageLocked();
    }
    
    @Override
    public boolean isPageLocked() {
    	return paused;
    }
    
    public abstract boolean isAnimating();
    
    abstract boolean loadPage(ChapterData data);
    
    abstract void onOpen();
    abstract void onClose();
    public abstract void reloadView();
    abstract void clearPages();
    
    abstract void handleImageMessage(Message msg);

	abstract void fillForward();	
	
	abstract void setLinePaddingAt(int index, int padding);

	abstract void setLineTextAt(int index, String text);

	/**
	 * 排队一个动作。只接受动作1和2，同一动作只排队一次。
	 * 
	 * @param action 指定动作类型
	 */
	public void addAction(byte action) {
		// Any value other than 1 or 2 returns before the duplicate scan, so it is never queued.
		switch(action) {
        case 1:
        	break;
        case 2:
        	break;
     default:
			return;
		}
		for(Iterator i = pendingActions.iterator(); i.hasNext();) {
			byte curAction = ((Byte)i.next()).byteValue();
			if(curAction == action) {
				return;
			}
		}
		pendingActions.add(Byte.valueOf(action));
	}
	
    /**
     * Linear scan that returns true as soon as the value is found in the queue.
     */
    public boolean hasAction(byte value) {
    	for(Iterator it = pendingActions.iterator(); it.hasNext(); ) {
    		byte cur = ((Byte)it.next()).byteValue();
    		if(cur == value) {
    			return true;
    		}
    	}
    	return false;
    }
    
    public void resume() {
    	paused = false;
    }
    
	abstract boolean needsPrevPage();
	public abstract void addPageToEnd(ChapterData data);
	public abstract boolean toggleBookmark();
	abstract void prependPage(ChapterData data);
	abstract void appendPage(ChapterData data);
	abstract boolean needsNextPage();
		
	abstract void onStateChanged(int state);
	
	/**
	 * Accepts data from the controller's current book when the buffer is empty, or when
	 * isSamePage(data, first page) holds, that is, when data comes directly before the buffered
	 * head. It synchronizes on the reader, as canAppend does.
	 */
	boolean canPrepend(ChapterData data) {
		synchronized(this) {
			if(null != data && data.bookId == position.bookId) {
				if(pages.size() <= 0) {
					return true;
				}			
				
				return renderer.isSamePage(data, (ChapterData)pages.get(0));
			}
						
			return false;
		}
	}
	/**
	 * Mirror of canPrepend: data must directly follow the last buffered page.
	 */
	boolean canAppend(ChapterData data) {
		synchronized(this) {
			if(null != data && data.bookId == position.bookId) {
				if(pages.size() <= 0) {
					return true;
				}			
				
				return renderer.isSamePage((ChapterData)pages.get(pages.size() - 1), data);
			}
			
			return false;
		}
	}
	
	/**
	 * 判断当前视图是否仍然在缓冲的首页，
	 *@return true 已经是首页
	 * 
	 * */
	boolean checkStartEdge() {
		// An empty buffer counts as being at the edge; otherwise the result is the renderer's
		// canNext for the head page. BookRenderer's own canNext returns false.
		if(pages.size() <= 0) {
			return true;
		}

		ChapterData head = (ChapterData)pages.get(0);
		return null != head && renderer.canNext(head);
	}
		
	/**
	 * 判断当前视图是否仍然在缓冲的末页
	 * @return true 已经是末页
	 */
	boolean checkEndEdge() {
		// An empty buffer counts as being at the end; otherwise the result is the renderer's
		// canPrev for the tail page.
		if(pages.size() <= 0) {
			return true;
		}
		ChapterData tail = (ChapterData)pages.get(pages.size() - 1);
		return null != tail && renderer.canPrev(tail);
	}
	
	/**
	 * Returns the first buffered page whose chapter id and page index both match, or null.
	 */
	ChapterData findPage(int chapterIndex, int pageIndex) {
		for(int i = 0; i < pages.size(); i++) {
			ChapterData c = (ChapterData)pages.get(i);
			if(c.chapterId == chapterIndex && c.pageIndex == pageIndex) {
				return c;
			}
		}
		return null;
	}
}
