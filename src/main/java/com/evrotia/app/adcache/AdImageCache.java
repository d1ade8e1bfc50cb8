/*
 * Reports through a boolean callback whether an ad image can be read from the AQuery cache,
 * fetching it into the file cache when it is not there yet. An empty URL fails and an already
 * cached image succeeds at once, before any request is made. Otherwise one AQuery request runs
 * with file caching on and memory caching off, and its callback decides the result. When the
 * fetched bitmap did not come from a file, that callback starts a thread that polls the cache, so
 * the result may arrive on that thread.
 */
package com.evrotia.app.adcache;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;

public abstract class AdImageCache
{
    public static void loadImage(AQuery imageQuery, final String url, final ImageCallback callback) {
        if (TextUtils.isEmpty(url)) {
            callback.onResult(false);
            return;
        }

        if (null != imageQuery.getCachedImage(url)) {
            callback.onResult(true);
            return;
        }

        AjaxCallback<Bitmap> cb = new AjaxCallback<Bitmap>() {
            @Override
            public void callback(String u, Bitmap bitmap, AjaxStatus status) {
                super.callback(u, bitmap, status);
                // A bitmap whose status source is FILE succeeds at once, and a null bitmap fails. Any
                // other case falls through to polling.
                if (bitmap != null && status.getSource() == AjaxStatus.FILE) {
                    callback.onResult(true);
                    return;
                }
                else if (bitmap == null) {
                    callback.onResult(false);
                    return;
                }
                // 轮询缓存，等待图片可用
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Polls up to 10 times with 500 ms sleeps, about 5 seconds in all, and
                        // reports false only after the last check misses.
                        for (int i = 0; i < 10; ++i) {
                            try {
                                Thread.sleep(500);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }

                            boolean res = (null != imageQuery.getCachedImage(u));
                            if (res) {
                                callback.onResult(res);
                                return;
                            }
                        }
                        callback.onResult(false);
                    }
                }).start();
            }
        };
        cb.url(url).type(Bitmap.class).fileCache(true).memCache(false);
        imageQuery.ajax(cb);
    }

    public interface ImageCallback {
        void onResult(boolean success);
    }
}
