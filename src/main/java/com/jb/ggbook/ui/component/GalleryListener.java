package com.jb.ggbook.ui.component;

/**
 * Gallery callbacks. onAdapterDataBack receives the item count after each setData.
 */
public interface GalleryListener {

	void onAdapterDataBack(int size);

	/**
	 * 滚动回调接口
	 * @param index 当前滚动触发的索引位置
	 */
	void onGallerymove(long index);

}
