/*
 * Returns a pooled renderer with the same book id, format and path when one exists. Otherwise it
 * asks BookRenderer.findRenderer for a new one and keeps it only if it is ready or can render.
 */
package com.jb.book.render;

import java.util.ArrayList;
import java.util.List;

/**
 * 渲染器缓存，最多保留3个渲染器，超出时释放最早加入的渲染器。
 */
public class RendererPool {
	private static RendererPool instance;
	private List renderers = new ArrayList(3);
	
	public static RendererPool getInstance() {
		if(null == instance) {
			instance = new RendererPool();
		}
		return instance;
	}
	
	private RendererPool() {
	}
	
	private void addRenderer(BookRenderer renderer) {
		// Releases and drops renderers from the front before adding, so the oldest one leaves
		// first and the pool never holds more than three.
		while(renderers.size()>= 3) {
			BookRenderer r = (BookRenderer)renderers.get(0);
			r.release();
			renderers.remove(0);
		}
		renderers.add(renderer);
	}
	
	/**
	 * 为指定文件获取相应渲染器
	 * @param format 文件类型。若不是有效格式，则根据文件后缀判断。
	 * @param path 指定文件路径
	 * @return 若指定文件无法获取渲染器，返回null，否则返回渲染器。
	 */
	public BookRenderer obtainRenderer(int bookId, int format, String path) {
		BookRenderer r;
		
		// An invalid format is replaced by the code derived from the path's extension before
		// matching.
		if(!BookRenderer.isValidFormat(format)) {
			format = BookRenderer.getFormatFromName(path);
		}
		for(int i = 0; i < renderers.size(); i++) {
			r = ((BookRenderer)renderers.get(i));
			if(r.matches(bookId, format, path)) {
				return r;
			}
		}
		r = BookRenderer.findRenderer(bookId, format, path);
		if(null == r) {
			r = null;
		} else if(r.isReady()) {
			addRenderer(r);
		} else if(r.canRender()) {
			addRenderer(r);
			r.close();
		} else {
			r = null;
		}
		return r;
	}
}
