/*
 * Shows an auto-scrolling Gallery of chapter banners whose images come from the image download
 * manager. onUpdateDateNotify hands data to the adapter or posts a network-error task, and
 * onDownloadEvent fills a matching slot on the UI thread. A Timer auto-scrolls every six seconds
 * between load and unload and pauses while a finger is down. Flings become one-item key steps,
 * with a 1-based location reported to a GalleryListener. Unload and recycle put the shared
 * placeholder back into each slot and recycle the bitmaps.
 */
package com.jb.ggbook.ui.component;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.BaseAdapter;
import android.widget.Gallery;

import com.jb.ggbook.api.response.model.ChapterInfo;
import com.jb.ggbook.image.download.DownloadListener2;
import com.jb.ggbook.image.download.ImageDownloadManager;
import com.jb.ggbook.mini.GGBookMini;
import com.jb.ggbook.mini.tool.R;
import com.jb.ggbook.ui.task.BasePage;

import java.util.ArrayList;
import java.util.Timer;

public class GalleryExp extends Gallery implements DownloadListener2, ComponentCallback {
  /** 默认图片 */
  static Drawable galleryItembg = null;
  Context context = null;
  GalleryAdapter adapter = null;

  static Drawable recomPlaceBg = null;
  GalleryListener listener = null;

  /**
   * 1-based index of the current item, moved by onFling; its value modulo the drawable count goes
   * to the listener.
   */
  long location = 1;

  GalleryAutoScrollTask myTime;

  /**
   * Non-null only while auto-scroll runs, so repeated startTimer calls never stack a second Timer.
   */
  Timer timer;

  BasePage controller;

  int galleryHeight = 0;

  private int sign = 8755;

  private int funid = 0;

  public boolean isClick = false;

  public int getGallerySize() {
    if (null == adapter || null == adapter.items) {
      return 0;
    }
    return adapter.items.size();
  }

  public void setOnGalleryMoveListener(GalleryListener listener) {
    this.listener = listener;
  }

  public GalleryExp(Context context) {
    super(context);
    this.context = context;
    init();
  }

  public GalleryExp(Context context, AttributeSet attrs) {
    super(context, attrs);
    this.context = context;
    init();
  }

  // initilize Gallery
  private void init() {
    adapter = new GalleryAdapter(this, context);
    setAdapter(adapter);
    int position = 1024 * 1024 * 1024 - 1;
    setSelection(position);
    setOnItemClickListener(adapter);

    galleryHeight = context.getResources().getDimensionPixelOffset(R.dimen.gallery_height);
  }

  /**
   * True when the finger moved right, which onFling maps to DPAD_LEFT, a step back to the previous
   * item.
   */
  private boolean isScrollingLeft(MotionEvent e1, MotionEvent e2) {
    return e2.getX() > e1.getX();
  }

  /**
   * First run after 6000 ms, then every 6000 ms at fixed rate.
   */
  private void startTimer() {
    if (null == timer) {
      timer = new Timer();
      myTime = new GalleryAutoScrollTask(this);
      timer.scheduleAtFixedRate(myTime, 6000, 6000);
    }
  }

  /**
   * A cancelled java.util.Timer cannot be rescheduled, so it is dropped and startTimer builds a
   * fresh one.
   */
  private void stopTimer() {
    if (null != timer) {
      timer.cancel();
      timer = null;
    }
  }

  /**
   * Auto-scroll pauses from ACTION_DOWN until ACTION_UP or ACTION_CANCEL; the event is passed on
   * to the Gallery in every case.
   */
  @Override
  public boolean dispatchTouchEvent(MotionEvent ev) {
    int action = ev.getAction();
    switch (action) {
    case MotionEvent.ACTION_DOWN:
      stopTimer();
      break;
    case MotionEvent.ACTION_CANCEL:
    case MotionEvent.ACTION_UP:
      startTimer();
      break;
    default:
      break;
    }
    return super.dispatchTouchEvent(ev);
  }

  /**
   * Slots are replaced in place, so the list keeps its size and slot i still lines up with
   * adapter.items at i.
   */
  final void releaseImg() {
    ArrayList<Drawable> drawables = adapter.drawables;
    int n = drawables.size();
    Drawable dw = null;
    for (int i = 0; i < n; i++) {
      dw = drawables.get(i);
      if (dw != galleryItembg) {
        drawables.remove(i);
        drawables.add(i, galleryItembg);
        if (dw instanceof BitmapDrawable) {
          ((BitmapDrawable) dw).getBitmap().recycle();
        }
        dw = null;
      }
    }
  }

  @Override
  public void onChangeThemeNotify(String changedTag) {

  }

  @Override
  public void onDownloadEvent(final int id, String key,String imageURL, final Bitmap bitmap) {
      boolean hasAdd = false;
	  // The loop below reads adapter.items with the same index as drawables, so items must be at
	  // least as long as drawables.
	  if(null == bitmap||null == key||null == imageURL){
		  if(null != bitmap){
			  bitmap.recycle();
			  
		  }
          return;
	  }
      final ArrayList<Drawable> drawables = adapter.drawables;
      int n = drawables.size();
      Drawable cashBitmap = null;
      for (int i = 0; i < n; i++) {
          cashBitmap = drawables.get(i);
          // 按图片地址匹配尚未加载图片的条目
          if(null != ((ChapterInfo) adapter.items.get(i)).getExtra()
                  && imageURL.equals(((ChapterInfo) adapter.items.get(i)).getExtra().getImageId())
                  && (cashBitmap == galleryItembg || null == cashBitmap)){
                  hasAdd = true;
                  // Only the first matching slot that still holds the placeholder or null is
                  // filled, later, on the UI thread.
                  GGBookMini.getInstance().runOnUiThread(
                          new GalleryBitmapTask(this, bitmap, drawables, i));
                  break;
         }
      }
      // A bitmap no slot took, such as a second download for an item already filled, is recycled
      // at once.
      if (!hasAdd) {
          bitmap.recycle();
      }
  }

  @Override
  public boolean onFling(MotionEvent e1, MotionEvent e2, float distanceX,
      float distanceY) {

    // With 5 drawables, a left fling at location 1 gives 0, which wraps to 5; a right fling
    // reaching 100001 folds to (100000 % 5) + 1 = 1.
    int direc = 0;
    if (isScrollingLeft(e1, e2)) {
      direc = KeyEvent.KEYCODE_DPAD_LEFT;
      location--;
      if (0 == location) {
        location = adapter.drawables.size();
      }
    } else {
      direc = KeyEvent.KEYCODE_DPAD_RIGHT;
      location++;
      int num = adapter.drawables.size();
      if (location > 100000 && num > 0) {
        location = (location - 1) % num + 1;
      }
    }
    this.onKeyDown(direc, null);
    int num = adapter.drawables.size();
    if (null != listener && num > 0) {
        // Location 5 of 5 is reported as index 0.
        listener.onGallerymove(location % num);
    }
    return false;
  }

  @Override
  public void onLoadedNotify(Object target) {
    startTimer();
    if (null != adapter) {
      postDelayed(new GalleryRefreshTask(this), 300);
    }
    isClick = false;
  }


  @Override
  public void onOperationResultNotify(Object obj, byte op) {

  }

  /**
   * Download callbacks stop before bitmaps are released; notifyDataSetChanged makes visible items
   * redraw with the placeholder.
   */
  @Override
  public void onUnloadedNotify(Object target) {
    stopTimer();
    ImageDownloadManager.getInstance().removeListener(this);
    releaseImg();
    adapter.notifyDataSetChanged();
  }

  /**
   * State 2 posts the network-error task to the UI thread and returns 1; otherwise 0 is returned.
   */
  @Override
  public int onUpdateDateNotify(String key, Object target, byte state) {
    if (null == target) {
      return 0;
    }
    if (state == 2) {
      GGBookMini.getInstance().runOnUiThread(new GalleryNetErrorTask(this));
      return 1;
    }
    adapter.setData(target);
    return 0;
  }

  @Override
  public void playSoundEffect(int soundConstant) {
  }

  /**
   * Returns false when nothing is loaded; afterwards both adapter lists are empty, so
   * getGallerySize reports 0.
   */
  @Override
  public boolean recycle() {
    if (0 == adapter.drawables.size()) {
      return false;
    }
    releaseImg();
    adapter.drawables.clear();
    adapter.items.clear();
    System.gc();
    adapter.notifyDataSetChanged();
    return true;
  }

  /**
   * An exception from the Gallery's touch handling is printed and the event counts as handled.
   */
  @Override
  public boolean onTouchEvent(MotionEvent event) {
    try {
      return super.onTouchEvent(event);
    } catch (Exception e) {
      e.printStackTrace();
      return true;
    }
  }

  /**
   * Keeps a typed reference used by the rest of the class; an adapter that is not a GalleryAdapter
   * fails the cast after the Gallery has taken it.
   */
  public void setAdapter(BaseAdapter adapter) {
    super.setAdapter(adapter);
    this.adapter = (GalleryAdapter) adapter;
  }

  @Override
  public BasePage getController() {
    return null;
  }

  public void setController(BasePage controller) {
    this.controller = controller;
  }

  @Override
  public int getFunid() {
    return 0;
  }

  public void setFunid(int funid) {
    this.funid = funid;
  }

  @Override
  public int getCacheType() {
    return 0;
  }

  @Override
  public boolean handleBackKeyEvent() {
    return false;
  }

}
