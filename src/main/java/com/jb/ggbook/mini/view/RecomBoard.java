/*
 * Shows up to two recommendation images and opens the matching item on tap. LoadData keeps the
 * response's list and requests images for its first two entries. onDownloadEvent puts each
 * arriving bitmap into the left or right view by matching image ids. onClick opens either a page
 * through the controller or the item's link. Click listeners are attached in onLayout, and
 * setController must supply a page before a type 1 item is tapped.
 */
package com.jb.ggbook.mini.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.jb.ggbook.settings.SettingsStore;
import com.jb.ggbook.image.download.DownloadListener2;
import com.jb.ggbook.image.download.ImageDownloadManager;
import com.jb.ggbook.mini.GGBookMini;
import com.jb.ggbook.mini.tool.R;
import com.jb.ggbook.api.response.RecListResponse;
import com.jb.ggbook.api.response.model.ChapterInfo;
import com.jb.ggbook.richtext.element.ImageElement;
import com.jb.ggbook.ui.PageManager;
import com.jb.ggbook.ui.ReaderSettings;
import com.jb.ggbook.ui.task.BasePage;
import com.jb.ggbook.ui.task.UrlHelper;
import com.jb.net.NetRequest;

import java.util.ArrayList;

public class RecomBoard extends FrameLayout implements View.OnClickListener,
        DownloadListener2 {
    ImageView ivleft = null, ivright = null;
    /**
     * Raw list of ChapterInfo entries from the last RecListResponse; only its first two entries
     * are shown.
     */
    ArrayList recInfoList = null;
    private BasePage controller = null;

    public RecomBoard(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RecomBoard(Context context) {
        super(context);
        init();
    }

    public void LoadData(Object o, byte status) {
        // A non-null result with status 2 shows the network error toast on the UI thread; a
        // RecListResponse is still processed after that.
        if (o != null && status == 2) {
            GGBookMini.getInstance().runOnUiThread(new NetErrorToast(this));
        }
        if (o instanceof RecListResponse) {
            recInfoList = (ArrayList)((RecListResponse)o).getRecs();
            for (int i = 0; i < recInfoList.size(); i++) {
                // Images are requested only for the first two entries, matching the two views;
                // entries without an image element get no request.
                if (i >= 2) {
                    break;
                }
                ChapterInfo ci = (ChapterInfo)recInfoList.get(i);
                ImageElement elm = ci.getExtra();
                if (null != elm) {
                    ImageDownloadManager.getInstance().requestDownload(
                            String.valueOf(ci.getId()), elm.getImageId(), this);
                }
            }
        }
    }

    protected void init() {
        inflate(getContext(), R.layout.recom_img, this);
        ivleft = (ImageView)findViewById(R.id.ivleft);
        ivright = (ImageView)findViewById(R.id.ivright);
    }

    @Override
    public void onClick(View v) {
        int free = 0;
        // ivleft maps to index 0 and ivright to index 1. Taps are ignored until the list holds
        // that many items.
        if (v == ivleft) {
            free = 0;
        } else if (v == ivright) {
            free = 1;
        }
        if (recInfoList == null || free >= recInfoList.size()) {
            return;
        }
        ChapterInfo ci = (ChapterInfo)recInfoList.get(free);
        int rType = ci.getRType();
        // Type 1 entries open page -1013 through the controller, passing the entry. All other
        // entries open the entry's href with the current page version added as "pver". Each path
        // bumps its own counter.
        if (rType == 1) {
            controller.addPage(-1013, ci);
            int advByRecommCount = SettingsStore.getInstance()
                    .getRecomAd() + 1;
            SettingsStore.getInstance().setRecomAd(advByRecommCount);
        } else {
            String href = ci.getHref();
            NetRequest netRequest = new NetRequest(href);
            String url = netRequest.getUrl();
            url = UrlHelper.putQueryParam(url, "pver",
                    ReaderSettings.pageVersion);
            netRequest.setUrl(url);
            PageManager.getInstance().open(netRequest);
            int activityAdCount = SettingsStore.getInstance()
                    .getActivityAd() + 1;
            SettingsStore.getInstance().setActivityAd(activityAdCount);
        }
    }

    @Override
    public void onDownloadEvent(int evtId, String name, String title,
            Bitmap bmp) {
        // Matches the title argument against the image ids of the first two entries. A match at
        // index 0 fills the left view and a match at index 1 fills the right view; a title that
        // matches neither changes nothing.
        for (int i = 0; i < recInfoList.size(); i++) {
            if (i >= 2) {
                break;
            }
            ChapterInfo ci = (ChapterInfo)recInfoList.get(i);
            ImageElement elm = ci.getExtra();
            if (null != elm && elm.getImageId().equals(title)) {
                if (i == 0) {
                    ivleft.setImageBitmap(bmp);
                } else if (i == 1) {
                    ivright.setImageBitmap(bmp);
                }
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Both views get a height of 0.48717 times the left view's width: a width of 390 gives
        // 189.
        int height = (int)(ivleft.getWidth() * 0.48717);
        ivleft.getLayoutParams().height = height;
        ivright.getLayoutParams().height = height;
        // Listeners are set on every layout pass, so taps only work once the board has been laid
        // out.
        ivleft.setOnClickListener(this);
        ivright.setOnClickListener(this);
    }

    public void onUnloadedNotify(Object object) {
        // Stops this board from listening to the shared download manager.
        ImageDownloadManager.getInstance().removeListener(
                this);
    }

    public void setController(BasePage controller) {
        // Page that onClick uses to open type 1 entries.
        this.controller = controller;
    }
}
