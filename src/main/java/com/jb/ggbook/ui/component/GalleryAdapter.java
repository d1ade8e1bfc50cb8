/*
 * Feeds an endlessly looping banner gallery of recommended chapters. setData refills two parallel
 * lists: items holds the ChapterInfo entries, and drawables starts each slot as the shared
 * placeholder. It also asks ImageDownloadManager for each cover, with the gallery as receiver;
 * other tasks later swap downloaded images into drawables by index. getCount reports
 * Integer.MAX_VALUE once data exists, and getView and onItemClick fold any position back with
 * modulo. A click either adds a page through the gallery controller or opens the chapter link.
 */
package com.jb.ggbook.ui.component;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.jb.ggbook.api.response.RecListResponse;
import com.jb.ggbook.api.response.model.ChapterInfo;
import com.jb.ggbook.image.download.ImageDownloadManager;
import com.jb.ggbook.mini.tool.R;
import com.jb.ggbook.richtext.element.ImageElement;
import com.jb.ggbook.settings.SettingsStore;
import com.jb.ggbook.ui.PageManager;
import com.jb.ggbook.ui.ReaderSettings;
import com.jb.ggbook.ui.task.UrlHelper;
import com.jb.net.NetRequest;

import java.util.ArrayList;

public class GalleryAdapter extends BaseAdapter implements AdapterView.OnItemClickListener{
	
	final GalleryExp gallery;

	Context context;
	LayoutInflater inflater;
	ArrayList drawables ;
	ArrayList items = null;
	
	public GalleryAdapter(GalleryExp gallery,Context context) {
		super();
		this.gallery = gallery;
		if(null == drawables){
			drawables = new ArrayList();
		}
		if(null == items){
			items = new ArrayList();
		}
		this.context = context;
		inflater = LayoutInflater.from(context);
		
		// The placeholder drawables are static on GalleryExp, loaded by the first adapter and
		// shared afterwards; GalleryRefreshTask recognises unloaded slots by identity with
		// galleryItembg.
		if(GalleryExp.galleryItembg == null){
			GalleryExp.galleryItembg = context.getResources().getDrawable(
					R.drawable.recom_place_default_bg);
			GalleryExp.recomPlaceBg = context.getResources().getDrawable(
					R.drawable.recom_place_bg);
		}
	}
	
	public int getDrawableCount(){
		return drawables.size();
	}
	
	public void setData(Object data){
		if(null != data ){
			if(data instanceof RecListResponse){
				RecListResponse recListResponse = (RecListResponse)data;
				// Both lists and the gallery's images are cleared before refilling so their
				// indexes stay aligned. For data of any other type nothing is replaced, but the
				// listener still gets the current size and the view is still refreshed.
				drawables.clear();
				gallery.releaseImg();
				items.clear();
				ArrayList recList = (ArrayList) recListResponse.getRecs();
				ChapterInfo item ;
				ImageElement imageElement;
				for(int i=0; i<recList.size(); i++){
					item = (ChapterInfo)recList.get(i);
					imageElement = (ImageElement) item.getExtra();
					drawables.add(GalleryExp.galleryItembg);
					items.add(item);
					if(null != imageElement){
						ImageDownloadManager.getInstance().requestDownload(String.valueOf(item.getId()), imageElement.getImageId(), gallery);
					}
				}
			}
			if(null != gallery.listener){
				gallery.listener.onAdapterDataBack(items.size());
			}
			notifyDataSetChanged();
		}
	}

	@Override
	public int getCount() {
		// A nonempty list reports Integer.MAX_VALUE so the gallery can keep scrolling; real
		// indexes come from the position modulo the drawable count.
		if(null == drawables){
			return 0;
		}else if (drawables.size() == 0) {
			return drawables.size();
		}else
			return Integer.MAX_VALUE;
	}

	@Override
	public Object getItem(int index) {
		// A wrapped position at or past the drawable count returns null here rather than being
		// folded.
		return (null != drawables && index < drawables.size())? drawables.get(index) : null;
	}

	@Override
	public long getItemId(int index) {
		return index;
	}

	@Override
	public View getView(int position, View reuseableView, ViewGroup parent) {
		View view = reuseableView;
		// Near the end of the virtual range the selection jumps back to the middle.
		if(position >= Integer.MAX_VALUE-1){
			gallery.setSelection(Integer.MAX_VALUE/2);
		}
		int size = drawables.size();
		Drawable drawable = null;
		ChapterInfo chapterInfo = null;
		// Example: with 3 images, position 7 becomes 7 % 3 = 1.
		if(position>= drawables.size()&& drawables.size()>0){
			position = position%drawables.size();
		}
		if(position >= 0 && position < size){
			drawable = (Drawable) drawables.get(position);
			chapterInfo = (ChapterInfo) items.get(position);
		}
		GalleryViewHolder holder;
		if(null == reuseableView || null == reuseableView.getTag()){
			holder = new GalleryViewHolder(this);
			view = (RelativeLayout) inflater.inflate(R.layout.book_recom_item_layout, null);
			holder.imageView = (ImageView) view.findViewById(R.id.imageitem);
			// Each image spans the screen width minus 2, at the gallery's height.
			FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams((int)DisplayScaler.screenWidth - 2,
					gallery.galleryHeight);
			holder.imageView.setPadding(2, 0, 2, 0);
			holder.imageView.setLayoutParams(lp);
			view.setTag(holder);
		}else{
			holder = (GalleryViewHolder) view.getTag();
		}
		holder.imageView.setBackgroundDrawable(drawable);
		holder.position = position;
		return view;
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int index, long id) {
		if(index>=items.size() && items.size()!=0){
			index = index%items.size();
		}
		if(index >= 0 && index < items.size()){
			ChapterInfo chapterInfo = (ChapterInfo) items.get(index);
			// rType 1 adds page -1013 through the controller only while isClick is false, then
			// sets isClick so repeat taps are ignored. Any other type opens the chapter href with
			// a pver query parameter. Each branch bumps its own counter in SettingsStore.
			if (chapterInfo.getRType() == 1) {
				if (!gallery.isClick) {
					gallery.controller.addPage(-1013, chapterInfo);
					gallery.isClick = true;
					int addCount = SettingsStore.getInstance().getRecomAd();
					addCount = addCount + 1;
					SettingsStore.getInstance().setRecomAd(addCount);
				}
			} else {
				NetRequest netRequest = new NetRequest(chapterInfo.getHref());
				netRequest.setUrl(UrlHelper.putQueryParam(netRequest.getUrl(),
						"pver", (Object) ReaderSettings.protocolVersion));
				PageManager.getInstance().open(netRequest);
				int addCount = SettingsStore.getInstance().getActivityAd();
				addCount = addCount + 1;
				SettingsStore.getInstance().setActivityAd(addCount);
			}
		}
	}
}
