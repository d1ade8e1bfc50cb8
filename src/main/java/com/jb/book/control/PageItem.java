/*
 * Represents one laid-out line or image on a reader page: its position, the source range it covers
 * and any link spans within it. The type field decides what content holds. The bitmap constructor
 * and setBitmap store a Bitmap with type 3, the PageSize constructor stores type 4, and the text
 * constructor uses type 1 and keeps the text as the tag. Link spans are TextLine objects in a
 * LinkedList under extras, created on first use; the text constructor fills them from the style's
 * ChapterInfo links, and findLink, removeLink and pickLink look them up by endCol.
 */
package com.jb.book.control;

import android.graphics.Bitmap;

import com.jb.book.render.model.ChapterInfo;
import com.jb.book.render.model.PageSize;
import com.jb.book.render.model.RenderStyle;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class PageItem implements Cloneable
{

    /**
     * Vertical position, written by AbstractReader as a running sum of line heights and spacing.
     */
    public float scaleY;
    /**
     * The content that setBitmap replaced; restoreBitmap puts it back.
     */
    public Object recycledBitmap;
    public Object content; 
    public int type;
    /**
     * copyToManager places consecutive items with equal start in the same group.
     */
    public int start;
    public int end;
    public int startOffset;
    /**
     * Package-private; findItemIndex tests an offset against the range from startOffset to this
     * value.
     */
    int endOffset;
    public float width;
    public float height;
    public float scaleX;
    /**
     * Set by setState and copied by copyFrom.
     */
    public boolean selected;
    public List links;
    private String tag;
    /**
     * Either null or a LinkedList of TextLine link spans.
     */
    private Object extras;

    public PageItem(int offset, int start, Bitmap bitmap, float x, float y, int width)
    {
        scaleX = 0.0F;
        scaleY = 0.0F;
        links = null;
        tag = "";
        extras = null;
        selected = false;
        // Arguments are stored under other names: offset goes to start, start goes to end, and
        // width goes to endOffset.
        PageItem.this.start = offset;
        PageItem.this.end = start;
        type = 3;
        content = bitmap;
        PageItem.this.width = x;
        height = y;
        endOffset = width;
    }

    /**
     * Placeholder image item: it keeps the PageSize as content with type 4, and its offsets stay
     * 0.
     */
    public PageItem(int size, int offset, PageSize ds, float width, float height)
    {
        scaleX = 0.0F;
        scaleY = 0.0F;
        links = null;
        tag = "";
        extras = null;
        selected = false;

        start = size;
        end = offset;
        type = 4;
        content = ds;

        this.width = width;
        this.height = height;
    }

    public PageItem(int start, int end, String text, int type, int size, float height, RenderStyle style, List list)
    {
        scaleX = 0.0F;
        scaleY = 0.0F;
        links = null;
        tag = "";
        extras = null;
        selected = false;
        this.start = start;
        this.end = end;
        // The type argument goes to startOffset, not this.type; startOffset to endOffset is the line's column
        // range, and text becomes the tag.
        this.type = 1;
        startOffset = type;
        endOffset = size;
        this.height = height;
        links = list;
        tag = text;
        applyStyle(style);
    }

    private void applyStyle(RenderStyle info)
    {
        if(info == null || info.links == null)
            return;
        for(int i = 0; i < info.links.size(); i++)
        {
        	ChapterInfo temp = (ChapterInfo)info.links.get(i);
            // Adds the part of each covering link that falls within this line's columns, relative
            // to startOffset and with an inclusive end. With startOffset 10, endOffset 30, pageCount 15 and
            // heightJ 25 this gives columns 5 to 14.
            if(start >= temp.startOffset && start <= temp.endOffset)
                if(temp.startOffset == temp.endOffset)
                {
                    // When the link begins and ends on this line's start value, only columns from
                    // pageCount up to heightJ are covered, clipped to this line's column range.
                    if(startOffset <= temp.pageCount && endOffset > temp.pageCount)
                        if(endOffset <= temp.heightJ)
                            addLink(temp.pageCount - startOffset, endOffset - startOffset - 1, temp.heightK, temp.extra, temp.index);
                        else
                            addLink(temp.pageCount - startOffset, temp.heightJ - startOffset - 1, temp.heightK, temp.extra, temp.index);
                    else
                    if(startOffset > temp.pageCount && startOffset < temp.heightJ)
                        if(endOffset < temp.heightJ)
                            addLink(0, endOffset - startOffset - 1, temp.heightK, temp.extra, temp.index);
                        else
                            addLink(0, temp.heightJ - startOffset - 1, temp.heightK, temp.extra, temp.index);
                } else
                if(start == temp.startOffset && start < temp.endOffset)
                {
                    // On the link's first line, coverage runs from pageCount to the end of this
                    // line.
                    if(startOffset <= temp.pageCount && endOffset > temp.pageCount)
                        addLink(temp.pageCount - startOffset, endOffset - startOffset - 1, temp.heightK, temp.extra, temp.index);
                    else
                    if(startOffset > temp.pageCount)
                        addLink(0, endOffset - startOffset - 1, temp.heightK, temp.extra, temp.index);
                } else
                if(start > temp.startOffset && start == temp.endOffset)
                {
                    // On the link's last line, coverage runs from the line's first column up to
                    // heightJ. A line strictly inside the link's range is covered across all its
                    // columns.
                    if(startOffset < temp.heightJ)
                        if(endOffset <= temp.heightJ)
                            addLink(0, endOffset - startOffset - 1, temp.heightK, temp.extra, temp.index);
                        else
                            addLink(0, temp.heightJ - startOffset - 1, temp.heightK, temp.extra, temp.index);
                } else
                if(start > temp.startOffset && start < temp.endOffset)
                    addLink(0, endOffset - startOffset - 1, temp.heightK, temp.extra, temp.index);
        }

    }

	/**
	 * Uses -1 as the link id, so findLink and removeLink treat every span added this way as the
	 * same id.
	 */
	public TextLine addLink(int index, int offset, int startCol, String text)
    {
        return addLink(index, offset, startCol, text, -1);
    }

	/*
	 * endCol 用于标识链接，供查找和删除使用
	 */
    public TextLine addLink(int index, int offset, int startCol, String text, int endCol)
    {
        if(extras == null)
            extras = new LinkedList();
        // endCol is the link id used by findLink and removeLink.
        TextLine textline = new TextLine(index, offset, startCol, text, endCol);
        ((LinkedList)extras).add(textline);
        return textline;
    }

    /**
     * The previous content moves to recycledBitmap so restoreBitmap can return to it; a second
     * call replaces that saved value with the first bitmap.
     */
    public void setBitmap(Bitmap bitmap)
    {
        recycledBitmap = content;
        content = bitmap;
        type = 3;
    }

    /**
     * Copies every field except links and tag. extras is assigned by reference, so link spans
     * added to one item show up on the other.
     */
    public void copyFrom(PageItem src)
    {
    	endOffset = src.endOffset;
        start = src.start;
        content = src.content;
        height = src.height;
        selected = src.selected;
        extras = src.extras;
        recycledBitmap = src.recycledBitmap;
        end = src.end;
        type = src.type;
        width = src.width;
        scaleX = src.scaleX;
        scaleY = src.scaleY;
        startOffset = src.startOffset;
    }

    public void setExtras(Object extras2)
    {
        extras = extras2;
    }

    /**
     * Marks the line from the reader's state: a non-zero state marks it.
     */
    public void setState(int state)
    {
        selected = 0 != state;
    }

    public boolean isText()
    {
        return 1 == type || 2 == type;
    }

    /*
	 * 删除指定 endCol 的链接
	 */
    public boolean removeLink(int endCol)
    {
        // Removes only the first span with that id and returns at once, so removing by index
        // inside the loop skips nothing. extras goes back to null when its last span is removed.
        if(extras != null)
        {
            LinkedList list = (LinkedList)extras;
            for(int i = 0, size = list.size(); i < size; i++)
            {
            	if(endCol == ((TextLine)list.get(i)).endCol)
            	{
            		list.remove(i);
            		if(list.size() == 0)
            		{
            			extras = null;
            		}
            		return true;
            	}
            }
        }
        return false;
    }
    
    /*
	 * 查找指定 endCol 的链接
	 */
    public TextLine findLink(int endCol)
    {
        if(extras != null)
        {
            LinkedList list = (LinkedList)extras;
            for(int i = 0, size = list.size(); i < size; i++)
            {
            	TextLine line = (TextLine)list.get(i);
            	if(endCol == line.endCol)
            	{
            		return line;
            	}
            }
        }
        return null;
    }
    
    public boolean isImage() { return 3 == type || 4 == type; }

    /**
     * Starts from the first span and replaces the current choice when it has no text or carries
     * the excluded id, or when the candidate has a smaller index, non-empty text and a different
     * id. Example: (index 5, "a", id 1) then (index 2, "b", id 2) with endCol 1 picks the second,
     * because the first has the excluded id.
     */
    public TextLine pickLink(int endCol)
    {
        if(extras == null)
            return null;
        TextLine textline = null;
        for(Iterator it = ((LinkedList)extras).iterator(); it.hasNext();)
        {
            TextLine link = (TextLine)it.next();
            if(textline == null)
                textline = link;
            else
            if(!(textline.text != null && textline.text.length() > 0 && textline.endCol != endCol) || textline.index > link.index && link.text != null && link.text.length() > 0 && link.endCol != endCol)
                textline = link;
        }

        return textline;
    }

    /**
     * Only type 3 items with content are affected; content is set to null, so a repeat call does
     * nothing.
     */
    public void recycle()
    {
        if(3 == type && content != null)
        {
            Bitmap temp = (Bitmap)content;
            if(!temp.isRecycled())
                temp.recycle();
            content = null;
        }
    }

    /**
     * Object.clone makes a shallow copy, so content, links and extras are shared with the clone.
     */
    public Object clone() throws CloneNotSupportedException
    {
        return super.clone();
    }

    /**
     * Recycles the current bitmap, then turns the item into type 4 with recycledBitmap as content;
     * recycledBitmap itself keeps its value.
     */
    public void restoreBitmap()
    {
        if(3 == type && content != null)
        {
            type = 4;
            Bitmap temp = (Bitmap)content;
            if(!temp.isRecycled())
                temp.recycle();
            content = recycledBitmap;
        }
    }

    /**
     * Returns null when there are no spans; otherwise it returns the item's own list, not a copy.
     */
    public LinkedList getLinks()
    {
        return (LinkedList)extras;
    }

    public String getTag()
    {
        return tag;
    }
}
