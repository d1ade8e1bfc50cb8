package com.evrotia.app.adcache;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.d.a_2;
import com.d.b.b_2;
import com.d.b.c_2;

/**
 * Static helper that reports through a callback whether an ad image ends up in imageQuery's cache.
 */
public abstract class AdImageCache
{
    public static void loadImage(a_2 imageQuery, final String url, final ImageCallback callback) {
        // An empty or null url fails at once, without a request.
        if (TextUtils.isEmpty(url)) {
            callback.onResult(false);
            return;
        }

        // An image that is already cached succeeds without a request.
        if (null != imageQuery.b(url)) {
            callback.onResult(true);
            return;
        }

        b_2<Bitmap> cb = new b_2<Bitmap>() {
            @Override
            public void a(String u, Bitmap bitmap, c_2 status) {
                super.a(u, bitmap, status);
                // A bitmap whose status l() is 3 succeeds at once, and a null bitmap fails. Any
                // other case falls through to polling.
                if (bitmap != null && status.l() == 3) {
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
                        // Polls up to 10 times, 500 ms apart (about 5 s), then reports false. The
                        // callback then runs on this new thread, and an interrupt is only logged.
                        for (int i = 0; i < 10; ++i) {
                            try {
                                Thread.sleep(500);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }

                            boolean res = (null != imageQuery.b(u));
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
        cb.a(url).a(Bitmap.class).a(true).b(false);
        imageQuery.a(cb);
    }

    public interface ImageCallback {
        void onResult(boolean success);
    }
}
