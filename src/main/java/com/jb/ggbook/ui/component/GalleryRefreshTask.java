/*
 * Requests the cover download again for every gallery slot still holding null or the placeholder,
 * keyed by chapter id with the gallery as receiver, then redraws the adapter. It relies on
 * drawables and items having equal length and matching order, as GalleryAdapter.setData builds
 * them.
 */
package com.jb.ggbook.ui.component;

import android.graphics.drawable.Drawable;

import com.jb.ggbook.api.response.model.ChapterInfo;
import com.jb.ggbook.image.download.ImageDownloadManager;
import com.jb.ggbook.richtext.element.ImageElement;

import java.util.ArrayList;

class GalleryRefreshTask implements Runnable {

	final GalleryExp gallery;

	GalleryRefreshTask(GalleryExp gallery) {
		this.gallery = gallery;
	}

	@Override
	public void run() {
		ArrayList list = gallery.adapter.drawables;
		ArrayList infoList = gallery.adapter.items;
		Drawable draw;
		ChapterInfo chapterInfo;
		ImageElement imageElement;
		int size = list.size();
		for (int i = 0; i < size; i++) {
			draw = (Drawable) list.get(i);
			// The identity check skips slots that already received a downloaded image.
			if (null == draw || draw == GalleryExp.galleryItembg) {
				chapterInfo = (ChapterInfo) infoList.get(i);
				imageElement = (ImageElement) chapterInfo.getExtra();
				if (null != imageElement) {
					ImageDownloadManager.getInstance().requestDownload(String.valueOf(chapterInfo.getId()), imageElement.getImageId(), gallery);
				}
			}
		}
		gallery.adapter.notifyDataSetChanged();
	}

}
