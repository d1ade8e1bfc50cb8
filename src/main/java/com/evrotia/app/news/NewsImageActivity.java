/*
 * Full-screen swipeable image viewer with two modes, picked by whether imageKey is set. With a
 * key, the images come from cachedImageList, filled from a news body through collectImages when
 * needed, a tap closes the viewer and finish broadcasts the image last shown. Without a key, the
 * gallery is fetched as JSON by news and channel id, an extra page after the last image shows the
 * galleries passed in the intent, and the comment count is loaded next. loadData is the entry
 * point for a new intent, refresh and retry, and every branch ends in setupImageList, which builds
 * the pager adapter and updates the title, counter and description. Tapping fades the overlay
 * controls out or in, tracked by toolsVisible; the viewer can also save the current image's cached
 * file to external storage and post a comment.
 */
package com.evrotia.app.news;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.evrotia.app.adapter.ImagePagerAdapter;
import com.evrotia.app.data.CombiningRequestBuilder;
import com.evrotia.app.data.IoUtils;
import com.evrotia.app.data.NetworkCallback;
import com.evrotia.app.entity.GridViewImageList;
import com.evrotia.app.entity.NewsItem2;
import com.evrotia.app.entity.NewsLink;
import com.evrotia.app.entity.ViewPagerImageList;
import com.evrotia.app.view.ImagePager;
import com.evrotia.app.view.RefreshStatusView;
import com.evrotia.app.widgets.TextEditPanel;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLEncoder;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;

import org.acra.ACRA;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsImageActivity extends NewsBaseActivity2 implements TextEditPanel.TextEditCallback {
    View toolbar;

    ImagePager imagePager;

    TextView titleView;

    TextView counterView;

    ImageView moreButton;

    TextView descriptionView;

    ImageView downloadButton;

    ImageView closeButton;

    TextView captionView;

    TextView commentCountView;

    TextEditPanel commentPanel;

    String imageUrlFormat;

    String moreImagesUrlFormat;

    long newsId;

    int channelId;

    /**
     * When non-empty, the viewer uses the cached list instead of fetching the gallery, and the
     * pager has no trailing page.
     */
    String imageKey;

    String savedPathPrefix;

    String errorMessage;

    /**
     * Source list for the key mode; collectImages adds the news body's images to it when it must
     * be loaded.
     */
    ViewPagerImageList cachedImageList;

    ViewPagerImageList imageList;

    /**
     * Whether the overlay controls count as shown; it changes when a fade starts, and later
     * updates check it before making a view visible.
     */
    private boolean toolsVisible = true;
    private Animation fadeOutAnimation;

    private Animation fadeInAnimation;

    /**
     * When true, the cached list is used without fetching the news body.
     */
    boolean listLoaded;

    /**
     * Galleries for the trailing page, taken from the intent's "more_images" extra; null when the
     * extra is absent.
     */
    private GridViewImageList moreImages;

    CombiningRequestBuilder requestManager = new CombiningRequestBuilder(this);

    void handleBack() {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    void showComments() {
        commentPanel.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Replaces the stored intent so that loadMoreImages reads the new extras when loading
        // starts again.
        setIntent(intent);
        loadData();
    }

    void prepareCurrentImage() {
        if (imageList != null) {
            int position = imagePager.getCurrentItem();
            if (position < imageList.getImages().size()) {
                // Fetches the current image unless the pager is on the trailing page of the normal
                // mode; the returned item is not kept.
                if (hasImageKey() || !isLastPosition(position)) {
                    imageList.getImage(position);
                }
            }
        }
    }

    void downloadCurrentImage() {
        if (imageList != null && imageList.getImages().size() != 0) {
            int position = imagePager.getCurrentItem();
            // The trailing page has no image to save.
            if (!hasImageKey() && isLastPosition(position)) {
                return;
            }
            NewsLink image = imageList.getImage(position);
            // Only a file already in the request cache can be saved; with none an error toast is
            // shown instead of downloading again.
            File srcFile = requestManager.getCachedFile(image.getUrl());
            if (srcFile == null) {
                showToast(errorMessage);
            } else {
                String destFile = buildDownloadPath(image);
                try {
                    copyFile(srcFile, destFile);
                    showToast(savedPathPrefix + destFile);
                } catch (IOException e) {
                    showToast(errorMessage);
                }
            }
        } else {
            showToast(errorMessage);
        }
    }

    public String buildDownloadPath(NewsLink image) {
        String url = image.getUrl();
        // File name is the text after the last '/', so ".../photos/a.jpg" gives "a.jpg"; with no
        // '/' the whole URL is used, since -1 + 1 = 0.
        String fileName = url.substring(url.lastIndexOf('/') + 1, url.length());
        File dir = new File(Environment.getExternalStorageDirectory(), "3GNews");
        if (!dir.exists()) {
            // Files go into a "3GNews" folder at the external storage root, created on first use.
            dir.mkdir();
        }
        return dir.getPath() + "/" + fileName;
    }

    private void copyFile(File srcFile, String destFile) throws IOException {
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(srcFile);
            out = new FileOutputStream(destFile);
            // Copies in 1 KB chunks until read returns -1 at end of stream.
            byte[] data = new byte[1024];
            while (true) {
                int count = in.read(data);
                if (count <= 0) {
                    break;
                }
                out.write(data, 0, count);
            }
        } finally {
            // Both streams are closed in the finally block, so they are released when the copy
            // fails too.
            IoUtils.closeQuietly(in);
            IoUtils.closeQuietly(out);
        }
    }

    void openComments() {
        Intent intent = new Intent(this, CommentActivity_.class);
        intent.putExtra("queryUrl", imageList.getUrl());
        intent.putExtra("channelId", channelId);
        // The news id is stored as a long here but sent to the comment screen as an int.
        intent.putExtra("newsId", (int) newsId);
        startActivity(intent);
    }

    @Override
    void refresh() {
        loadData();
    }

    private void showToast(final String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    void loadData() {
        findViewById(R.id.imageContentRootView).setBackgroundColor(Color.BLACK);
        if (hasImageKey()) {
            // The key mode hides the toolbar for the whole session.
            toolbar.setVisibility(View.GONE);
        }
        helper.reset();
        helper.setActive(false);
        showProgress();
        // The galleries for the trailing page are read before either branch builds the adapter
        // that shows them.
        loadMoreImages();
        if (hasImageKey()) {
            // Images opened from a news page come from the cached list, filled from the news body when needed
            if (TextUtils.isEmpty(moreImagesUrlFormat) || listLoaded) {
                hideProgress();
                try {
                    setupImageList(null);
                } catch (JSONException e) {
                    ACRA.getErrorReporter().handleException(e);
                }
            } else {
                // This format takes the news id first and the channel id second; the normal-mode
                // gallery URL below uses the same order.
                String url = String.format(moreImagesUrlFormat, newsId, channelId);
                requestManager.load(url, JSONObject.class, new NetworkCallback<JSONObject>(this) {
                    @Override
                    protected void onSuccess(String url, JSONObject json) throws Exception {
                        NewsItem2 newsDetail = new NewsItem2(json, (int) newsId, true);
                        NewsContentBaseActivity.collectImages(NewsImageActivity.this, cachedImageList, newsDetail.getRestContent(),
                                newsDetail.getHttpRelativePath());
                        // json is not used in the key mode, so null is passed once the cached list
                        // is filled.
                        setupImageList(null);
                    }

                    @Override
                    protected void onRequestDone(String url) {
                        hideProgress();
                    }
                });
            }
        } else {
            String url = String.format(imageUrlFormat, newsId, channelId);
            CombiningRequestBuilder loader = requestManager;
            com.androidquery.callback.AjaxCallback<JSONObject> handler = new com.androidquery.callback.AjaxCallback<JSONObject>() {
                @Override
                public void callback(String url, JSONObject json, com.androidquery.callback.AjaxStatus status) {
                    hideProgress();
                    if (json == null) {
                        // A null response means the request failed, and the load error state is
                        // shown.
                        showLoadError();
                    } else {
                        try {
                            setupImageList(json);
                            // Runs only after the list is built, because the count request is
                            // derived from the list's URL.
                            loadCommentCount();
                        } catch (JSONException e) {
                            showToast(errorMessage);
                        }
                    }
                }
            };
            loader.load(url, JSONObject.class, handler);
        }
    }

    private void loadCommentCount() {
        if (imageList != null) {
            if (!TextUtils.isEmpty(imageList.getUrl())) {
                // The count request is the gallery's own URL with "&s=3" appended.
                requestManager.load(imageList.getUrl() + "&s=3", JSONObject.class, new com.androidquery.callback.AjaxCallback<JSONObject>() {
                    @Override
                    public void callback(String url, JSONObject json, com.androidquery.callback.AjaxStatus status) {
                        if (json != null) {
                            // The third entry of "r" holds the comment count
                            JSONArray result = json.optJSONArray("r");
                            if (result != null && result.length() >= 3) {
                                // Example: "r": ["a", "b", "12"] shows "12"; a count of 0 or an
                                // array shorter than three leaves the view as it was.
                                int count = result.optInt(2);
                                if (count > 0) {
                                    commentCountView.setText(result.optString(2));
                                    // If the controls are hidden, the text is set but the view
                                    // stays hidden until the next fade-in.
                                    if (toolsVisible) {
                                        commentCountView.setVisibility(View.VISIBLE);
                                    }
                                }
                            }
                        }
                    }
                });
            }
        }
    }

    private void setupImageList(JSONObject json) throws JSONException {
        if (hasImageKey()) {
            // The key mode reuses the cached list, so json may be null here.
            imageList = cachedImageList;
        } else {
            imageList = new ViewPagerImageList(json);
        }
        ImagePagerAdapter adapter = new ImagePagerAdapter(this);
        // The trailing "more galleries" page exists only when the gallery was fetched.
        adapter.setHasMore(!hasImageKey());
        adapter.setNewsId(newsId);
        adapter.setItems(imageList);
        adapter.setMoreData(moreImages);
        adapter.setRefreshTips((RefreshStatusView) findViewById(R.id.refreshTips));
        bindPagerListeners(adapter);
        imagePager.setAdapter(adapter);
        final int position = imageList.indexOfImage(imageKey);
        // The pager starts at item 0, so only a later position needs to be selected.
        if (position > 0) {
            imagePager.setCurrentItem(position);
        }
        // These read the pager's current item, so they run after the adapter and starting position
        // are set.
        updateDescription();
        updateCounter();
        updateTitle();
    }

    private void bindPagerListeners(ImagePagerAdapter adapter) {
        final NewsImageActivity mainActivity = this;
        adapter.setImageListener(new ImageViewTouch.OnImageViewTouchSingleTapListener() {

            @Override
            public void onSingleTapConfirmed() {
                // A tap on an image passes false; the trailing page's click listener below passes
                // true so the image-only controls stay hidden.
                onImageClick(false);
            }
        });
        adapter.setMoreClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mainActivity.onImageClick(true);
            }
        });
        imagePager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // The trailing page replaces the counter with "更多图片" and hides the controls that
                // belong to a single image.
                if (isLastPosition(position)) {
                    counterView.setText("更多图片");
                    titleView.setVisibility(View.GONE);
                    descriptionView.setVisibility(View.GONE);
                    downloadButton.setVisibility(View.GONE);
                } else {
                    if (toolsVisible) {
                        downloadButton.setVisibility(View.VISIBLE);
                    }
                    updateCounter();
                    updateTitle();
                }
            }

            @Override
            public void onPageScrolled(int i, float v, int i1) {}

            @Override
            public void onPageScrollStateChanged(int i) {}
        });
    }

    // The page after the last image shows more galleries
    private boolean isLastPosition(int position) {
        // Example: with 5 images on pages 0 to 4, position 5 is the trailing page.
        return imageList.getImages().size() == position;
    }

    private void updateTitle() {
        int position = imagePager.getCurrentItem();
        NewsLink image = imageList.getImage(position);
        if (toolsVisible) {
            titleView.setVisibility(View.VISIBLE);
            descriptionView.setVisibility(View.VISIBLE);
        }
        titleView.setText(image.getTitle());
    }

    private void updateDescription() {
        descriptionView.setText(imageList.getDescription());
    }

    private void updateCounter() {
        int position = imagePager.getCurrentItem() + 1;
        int total = imageList.getImages().size();
        // Example: current item 2 of 7 shows "(3/7)"; an empty list shows "(1/1)" rather than a
        // zero total.
        counterView.setText("(" + position + "/" + (total == 0 ? 1 : total) + ")");
    }

    void onImageClick(boolean isLastItem) {
        // In the key mode a tap closes the viewer, and finish then reports the image shown.
        if (hasImageKey()) {
            finish();
        } else {
            if (toolsVisible) {
                fadeOutChrome(isLastItem);
            } else {
                fadeInChrome(isLastItem);
            }
        }
    }

    private void fadeOutChrome(boolean isLastItem) {
        Animation anim = createFadeOut(isLastItem);
        toggle(anim, false, isLastItem);
    }

    private Animation createFadeOut(final boolean isLastItem) {
        if (fadeOutAnimation == null) {
            fadeOutAnimation = AnimationUtils.loadAnimation(this, R.anim.fade_out);
        }
        // The animation object is reused, but its listener is replaced on every call so that the
        // end handler gets the current isLastItem.
        fadeOutAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {}

            @Override
            public void onAnimationRepeat(Animation animation) {}

            @Override
            public void onAnimationEnd(Animation animation) {
                // Views are hidden only after the fade ends, so they stay visible while it runs.
                setChromeVisibility(View.GONE, isLastItem);
            }
        });
        return fadeOutAnimation;
    }

    private void setChromeVisibility(int visible, boolean isLastItem) {
        closeButton.setVisibility(visible);
        toolbar.setVisibility(visible);
        counterView.setVisibility(visible);
        if (isLastItem) {
            // On the trailing page the download button stays hidden even on fade-in, and the title
            // and description are left as they are.
            downloadButton.setVisibility(View.GONE);
        } else {
            downloadButton.setVisibility(visible);
            titleView.setVisibility(visible);
            descriptionView.setVisibility(visible);
        }
    }

    private void toggle(Animation anim, boolean toolbarVisible, boolean isLastItem) {
        // The flag flips as the animation starts, so callbacks that arrive during the fade already
        // see the new state.
        toolsVisible = toolbarVisible;
        counterView.startAnimation(anim);
        closeButton.startAnimation(anim);
        toolbar.startAnimation(anim);
        if (!isLastItem) {
            downloadButton.startAnimation(anim);
            titleView.startAnimation(anim);
            descriptionView.startAnimation(anim);
        }
    }

    private void fadeInChrome(boolean isLastItem) {
        Animation anim = createFadeIn(isLastItem);
        toggle(anim, true, isLastItem);
    }

    private Animation createFadeIn(final boolean isLastItem) {
        if (fadeInAnimation == null) {
            fadeInAnimation = AnimationUtils.loadAnimation(this, R.anim.fade_in);
        }
        fadeInAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {}

            @Override
            public void onAnimationRepeat(Animation animation) {}

            @Override
            public void onAnimationEnd(Animation animation) {
                setChromeVisibility(View.VISIBLE, isLastItem);
            }
        });
        return fadeInAnimation;
    }

    @Override
    public void onSubmit(final String chooseContent, Object obj) {
        // The comment is URL-encoded and inserted after "c=" in the share URL; the one-argument
        // encode uses the platform default charset.
        String url = imageList.getShareUrl().replace("c=", "c=" + URLEncoder.encode(chooseContent));
        requestManager.load(url, JSONObject.class, new com.androidquery.callback.AjaxCallback<JSONObject>() {

            @Override
            public void callback(String url, JSONObject json, com.androidquery.callback.AjaxStatus status) {
                // The input is cleared whatever the outcome; a null response reports a server
                // error, anything else reports success.
                commentPanel.clearText();
                int message = json == null ? R.string.server_error : R.string.comment_successfully;
                Toast.makeText(NewsImageActivity.this, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public void loadMoreImages() {
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        moreImages = (GridViewImageList) extras.getParcelable("more_images");
    }

    @Override
    public void onReplyOpened() {
        commentPanel.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClose() {
        commentPanel.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onRetry() {
        refresh();
    }

    @Override
    public void onNightModeChanged(boolean on) {
        super.onNightModeChanged(on);
        commentPanel.applyTheme();
    }

    @Override
    public boolean isEmpty() {
        // Empty unless the description is both visible and non-blank.
        return !(descriptionView.getVisibility() == View.VISIBLE && !TextUtils.isEmpty(descriptionView.getText()));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back first closes an open comment panel and consumes the key; only otherwise does it
            // reach the default handling, which finishes the activity.
            if (commentPanel.getVisibility() == View.VISIBLE) {
                onClose();
                result = true;
            }
        }
        return result ? result : super.onKeyDown(keyCode, event);
    }

    @Override
    public void finish() {
        // In the key mode, the stripped URL of the current image is broadcast before closing for
        // NewsContentBaseActivity's receiver, unless it is blank.
        if (hasImageKey() && imagePager != null && imageList != null) {
            final int pos = imagePager.getCurrentItem();
            if (pos >= 0) {
                final String imageKey = imageList.getStrippedImageUrl(pos);
                if (!TextUtils.isEmpty(imageKey)) {
                    final Intent intent = new Intent(NewsContentBaseActivity.ViewImageReceiver.ACTION_VIEW_IMAGE);
                    intent.putExtra(NewsContentBaseActivity.ViewImageReceiver.EXTRA_IMAGE_KEY, imageKey);
                    getApplicationContext().sendBroadcast(intent);
                }
            }
        }
        super.finish();
    }

    private boolean hasImageKey() {
        return !TextUtils.isEmpty(imageKey);
    }

}
