/*
 * Base class for format-specific book renderers. It records the book id, format and path, creates
 * a per-book cache directory on construction, and offers static helpers that map a file extension
 * to a format code and build that cache path. Subclasses provide chapter navigation, page
 * location, text and bitmap rendering. The base supplies adjacency through isSamePage, which
 * relies on isLastChapter, and empty or false defaults for the other listener callbacks;
 * RendererPool uses matches to reuse a renderer.
 */
package com.jb.book.render;

import android.graphics.Bitmap;

import com.jb.book.render.model.ChapterData;
import com.jb.book.render.model.ChapterList;
import com.jb.book.render.model.PageSize;
import com.jb.book.settings.AppStorage;

import java.io.File;

/**
 * 渲染器抽象基类。具体实现对象负责解析具体格式文件。
 */
public abstract class BookRenderer implements RenderListener {
	int pageIndex = -1;
	String text = "";
	public int bookId;
	public int format;
	public String path;
	
	/**
	 * Computed once, when the class is initialized, from AppStorage's book directory.
	 */
	protected static final String booksDir = AppStorage.getBookDirectory() + "/books";
	
	/**
	 * 初始化Renderer对象。
	 * 
	 * 初始化过程包括为该文件创建缓存目录。
	 */
	public BookRenderer(int bookId, int format, String path) {
		this.bookId = bookId;
		this.format = format;
		this.path = path;
		// The directory is created only when absent, and a failed mkdirs is ignored, so a renderer
		// can exist without its cache directory.
		if(null != path) {
			File dir = new File(BookRenderer.buildCachePath(bookId, path));
			if(!(dir.exists() && dir.isDirectory())) {
				if(!dir.mkdirs()) {
					// 创建失败时忽略
				}
			}
		}
	}
	
	/**
	 * 根据URL返回其格式类型。
	 * 
	 * 该方法依据文档后缀名确定文档类型，因此要识别分析一个URL必须包含有效的文件后缀名
	 * 
	 * @param url 指定要分析的URL
	 * @return 文档类型，无法识别时返回-1
	 */
	public static int getFormatFromName(String url) {
		int format = -1;
		
		if(null == url) { 
			return format; 
		}
		
		int pos = url.lastIndexOf('.');
		if(pos < 0) {
			return format;
		}
		
		// The extension keeps its dot and is lower-cased, so "Book.EPUB" gives 1. Because the last
		// dot in the whole path is used, "dir.v2/file" yields ".v2/file" and -1.
		String ext = url.substring(pos);
		if(null == ext || ext.length() <= 0) {
			return format;
		}
		
		ext = ext.toLowerCase();
		if(ext.equals(".epub")) {
			format = 1;
		} else if(ext.equals(".txt")) {
			format = 2;
		} else if(ext.equals(".umd")) {
			format = 3;
		} else if(ext.equals(".pdf")) {
			format = 4;
		} else if(ext.equals(".fb2")) {
			format = 5;
		}

		return format;
	}
	
	/**
	 * 为指定文件查找渲染器
	 * 
	 * @param format 指定文件格式
	 * @param path 指定文件路径
	 * @return 当前实现总是返回null
	 */
	public static BookRenderer findRenderer(int bookId, int format, String path) {
		BookRenderer dc = null;
		File file = null;
		if(null != path) {
			file = new File(path);
			if(file.exists() && file.isFile()) {
			}
		} else {
			return null;
		}

		return dc;
	}

	/**
	 * 计算指定文件缓存文件的存储路径
	 * 
	 * @param bookId 书籍编号
	 * @param path 文件路径
	 * @return 若路径为null，返回null；否则返回缓存路径。需要注意的是，返回结果并不保证一定是存在的目录
	 */
	public static String buildCachePath(int bookId, String path) {
		if(null == path) {
			return null;
		}
		
		// Produces booksDir/<name before its last dot>_<bookId>/ with a trailing separator; for
		// example "/sd/Novel.txt" with book 12 gives booksDir + "/Novel_12/". The file name needs
		// a dot, since lastIndexOf returning -1 makes substring throw.
		File file = new File(path);
		String name = file.getName();
		return new StringBuilder().append(booksDir).append(File.separator).
				append(name.substring(0, name.lastIndexOf('.'))).append("_").append(bookId).append(File.separator).toString();
	}
	
	/**
	 * 判断指定格式是否合法（被支持的格式）
	 */
	public static boolean isValidFormat(int format) {
		// Any positive code passes, so -1 from getFormatFromName and 0 are both rejected.
		return format > 0;
	}
		
	public abstract boolean canRender();
	public abstract ChapterList getStatus();
	
	public abstract boolean isReady();	
	
	/** 释放渲染器 */
	public abstract void release();
	
	/** 设置当前页码 */
	public abstract void setPageIndex(int idx);

	/** 定位到指定章节的指定章节页码 */
	public abstract ChapterData locateChapter(int chapterIndex, int pageCount);

	/** 定位到文档百分比位置所在的页 */
	public abstract ChapterData locateChapter(float percent);
	
    public abstract float getScale(int chapterIndex, int pageCount);
	public abstract int[] getPageBounds(float scale);

	public abstract void close();

	public abstract ChapterData getPrevChapter(ChapterData curChapter);

	public abstract ChapterData getNextChapter(ChapterData curChapter);
	public abstract boolean isLastChapter(ChapterData curChapter);
	public abstract boolean isFirstChapter(ChapterData curChapter);

	/** Frees what the renderer keeps for a chapter whose pages left the buffer. */
	public void releaseChapter(int chapterIndex) {
	}
	
	/** 根据指定章节的页码获取其中包含的文本内容 */
	@Override
	public abstract String getText(int chapterIndex, int pageCount);
	
	/** 判断指定文件获取其渲染器是否于当前参数相同 */
	public boolean matches(int bookId, int format, String path) {
		// Paths are compared with equals, and two null paths count as equal.
		return this.bookId == bookId && this.format == format && (this.path == null ? path == null : this.path.equals(path));
	}
		
	@Override
	public boolean isSamePage(ChapterData page1, ChapterData page2) {
		// Both pages must belong to this book. They are adjacent when the second is the next page
		// of the same chapter, or page 0 of the next chapter with isLastChapter(page1) true.
		// Example: (3,4) and (3,5) are adjacent, while (3,9) and (4,0) are adjacent only if
		// isLastChapter says so.
		if(null == page1 || null == page2 || page1.bookId != bookId || page2.bookId != bookId) {
			return false;
		}
		if(page1.chapterId == page2.chapterId && page1.pageIndex + 1 == page2.pageIndex) {
			return true;
		} else if(0 == page2.pageIndex && page1.chapterId + 1 == page2.chapterId) {
			return isLastChapter(page1);
		}
		return false;
	}
	
    public abstract void reload();
	public abstract Bitmap getBitmap();
	
	public abstract Bitmap renderBitmap(PageSize szReq, int width, int halfWidth, int rightHeight, int pageHeight);	
	
	@Override
	public void onUpdate(ChapterData page, boolean hasSamePage, boolean hasMorePages) {
	}
	@Override
	public void onChanged(int chapterIndex) {
	}
	/**
	 * canPrev and canNext both default to false.
	 */
	@Override
	public boolean canPrev(ChapterData page) {
		return false;
	}
	@Override
	public boolean canNext(ChapterData page) {
		return false;
	}
}
