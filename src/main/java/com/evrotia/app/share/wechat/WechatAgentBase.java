/*
 * Shares a web page to WeChat through its open SDK, with subclasses choosing the scene and any
 * version check. sendShare registers the app, checks WeChat is installed and supported, then
 * either sends at once or first loads the image whose URL is in info.description and sends from
 * the load callback with a JPEG thumbnail. Authorization simply reports success.
 */
package com.evrotia.app.share.wechat;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;

import com.evrotia.app.data.CombiningRequestBuilder;
import com.evrotia.app.share.ShareAgent;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;

import java.io.ByteArrayOutputStream;

public abstract class WechatAgentBase extends ShareAgent {
  /**
   * Upper bound in bytes for the JPEG thumbnail; compressThumbnail returns null when even the
   * smallest size exceeds it.
   */
  private static final int THUMB_SIZE = 32000;
  // 发送缩略图大小
  private static final int[][] thumbnailSizes = new int[][]{
          {480, 360}, {320, 240}, {200, 150}, {100, 75}};

  /**
   * APP_ID 替换为你的应用从官方网站申请到的合法appID
   */
  private static final String WECHAT_APP_ID = "YOUR_WECHAT_APP_ID";

  public static void register(Context context) {
    Log.v("TencentWechatAgent", "register()");
    IWXAPI api = WechatAgentBase.createApi(context);
    // 将该app注册到微信
    api.registerApp(WECHAT_APP_ID);
  }

  public static IWXAPI createApi(Context context) {
    return WXAPIFactory.createWXAPI(context, WECHAT_APP_ID, true);
  }

  /**
   * Only registers the app with WeChat; the activity agents call it from their constructors.
   */
  public void shareCurrent() {
    register(activity);
  }

  @Override
  public void authorize(AuthCallback listener) {
    if (listener != null) listener.onAuthorized("");
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
  }

  @Override
  public void logout() {
  }

  @Override
  public boolean isAuthorized() {
    // always true
    return true;
  }

  @Override
  public void sendShare(final ShareInfo info, ShareListener listener) {
    register(activity);
    final IWXAPI api = createApi(activity);
    if (!api.isWXAppInstalled()) {
      showToast("请先安装微信");
      listener.onFailure("未安装微信");
    } else if (checkSupport(api, listener)) {
      // An empty description means no image, so the page goes out without a thumbnail.
      if (TextUtils.isEmpty(info.description)) {
        sendWebpage(api, info, null);
      } else {
        CombiningRequestBuilder builder = new CombiningRequestBuilder(activity);
        final WechatAgentBase agent = this;
        ImageView iv = new ImageView(activity);
        // The image loads asynchronously into a throwaway ImageView and sendWebpage runs from the
        // callback, so sendShare returns before anything is sent; a null bitmap there means the
        // page is sent without a thumbnail.
        builder.id(iv).image(info.description, true, true, 0, 0, new com.androidquery.callback.BitmapAjaxCallback() {
          @Override
          public void callback(String s, ImageView imageView, Bitmap bitmap, com.androidquery.callback.AjaxStatus responseStatus) {
            agent.sendWebpage(api, info, bitmap);
          }
        });
      }
    }
  }

  protected abstract boolean checkSupport(IWXAPI api, ShareListener listener);

  protected abstract int getScene();

  private void sendWebpage(IWXAPI api, ShareInfo info, Bitmap bitmap) {
    WXMediaMessage msg = new WXMediaMessage();
    // Field mapping: footer becomes the description, title the title, and subtitle the page URL.
    msg.description = info.footer;
    msg.title = info.title;

    WXWebpageObject webpageObject = new WXWebpageObject();
    webpageObject.webpageUrl = info.subtitle;
    msg.mediaObject = webpageObject;
    if (bitmap != null) {
      msg.thumbData = compressThumbnail(bitmap, THUMB_SIZE);
      Log.i("TencentWechatAgent",
              "image " + bitmap.getWidth() + "x" + bitmap.getHeight() + " thumb size: " + msg.thumbData.length);
    }

    SendMessageToWX.Req req = new SendMessageToWX.Req();
    req.scene = getScene();
    req.transaction = String.valueOf(System.currentTimeMillis());
    req.message = msg;

    api.sendReq(req);
    Log.v("TencentWechatAgent", "message sent");
  }

  // Tries each thumbnail size in turn until the JPEG fits within maxByteSize; null if none does.
  static byte[] compressThumbnail(Bitmap origin, int maxByteSize) {
    // For a 1000x600 bitmap the first box 480x360 gives scales 2.08 and 1.67; the larger one is
    // used, giving 480x288, so neither side exceeds the box.
    int w = origin.getWidth();
    int h = origin.getHeight();
    for (int[] size : thumbnailSizes) {
      int tw = size[0], th = size[1];
      if (w > tw || h > th) {
        double s1 = (double) w / tw;
        double s2 = (double) h / th;
        double scale = s1 > s2 ? s1 : s2;
        tw = (int) (w / scale);
        th = (int) (h / scale);
      } else {
        tw = w;
        th = h;
      }
      Bitmap thumb = Bitmap.createScaledBitmap(origin, tw, th, true);
      // createScaledBitmap can return the source when the size is unchanged, so only a new bitmap
      // is recycled and the caller's bitmap stays usable.
      byte[] data = compressJpeg(thumb, thumb != origin);
      if (data.length <= maxByteSize) return data;
    }
    return null;
  }

  /**
   * Encodes at quality 90 into memory; with recycle true the source must not be used afterwards.
   */
  static byte[] compressJpeg(Bitmap source, boolean recycle) {
    final int QUALITY = 90;
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    source.compress(Bitmap.CompressFormat.JPEG, QUALITY, out);
    if (recycle) source.recycle();
    byte[] data = out.toByteArray();
    try {
      out.close();
    } catch (Exception e) {
      e.printStackTrace();
    }
    return data;
  }
}
