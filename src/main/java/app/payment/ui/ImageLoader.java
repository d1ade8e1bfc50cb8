/*
 * Decodes images from the app's assets, caches them by path, and keeps shared layout sizes in
 * static fields that the dialogs read. decodeAsset is the loading path: on a cache miss it opens
 * and decodes the asset and stores the result. It first rescales the bitmap by the percentage in
 * scale when the path is in the list filled by initPreloadList. recycleBitmaps frees every cached
 * bitmap and empties the cache, so later loads decode again.
 */
package app.payment.ui;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import billing.sdk.BillingLog;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map.Entry;

public class ImageLoader {
   public static int dialogPadding = 20;
   public static int buttonHeight = 80;
   public static int titleHeight = 55;
   /**
    * screenWidth and screenHeight size ResultDialog's info box, which createInfoView splits into
    * header, line and message.
    */
   public static int screenWidth = 480;
   public static int screenHeight = 280;
   public static int smallPadding = 20;
   public static int smallSpacing = 5;
   public static int spacing = 5;
   public static int gap = 15;
   public static float textSizeLarge = 40.0F;
   public static float textSizeMedium = 80.0F;
   public static Boolean landscape = Boolean.valueOf(false);
   public static float infoHeightPercent = 1.0F;
   /**
    * Percentage read by applyScale. The default 1.0 means no scaling, not one percent.
    */
   public static float scale = 1.0F;
   public static int topMargin = 10;
   public static float keyboardHeightPercent = 1.0F;
   public static int bottomMargin = 20;
   public static int sideMargin = 10;
   public static int innerMargin = 10;
   /**
    * Keyed by asset path. Holds the bitmap as decodeAsset stored it, possibly rescaled.
    */
   private static HashMap bitmapCache = new HashMap();
   /**
    * Paths whose bitmaps get rescaled on first load. The list is empty until initPreloadList runs,
    * so before that nothing is rescaled.
    */
   private static ArrayList preloadedAssets = new ArrayList();
   public static int keyboardHeight;

   // Scales only the dimensions that are larger than one pixel.
   public static Bitmap scaleBitmap(float scaleWidth, float scaleHeight, Bitmap source) {
      Bitmap result = source;
      Matrix matrix = new Matrix();
      int height = source.getHeight();
      int width = source.getWidth();
      // Example: a 1×40 bitmap with both factors 2 fails this test and the height test. It reaches
      // the last branch and becomes 1×80.
      if(height > 1 && width > 1) {
         matrix.postScale(scaleWidth, scaleHeight);
         result = Bitmap.createBitmap(source, 0, 0, width, height, matrix, true);
      } else if(height <= 1) {
         matrix.postScale(scaleWidth, 1.0F);
         result = Bitmap.createBitmap(source, 0, 0, width, height, matrix, true);
      } else if(width <= 1) {
         matrix.postScale(1.0F, scaleHeight);
         result = Bitmap.createBitmap(source, 0, 0, width, height, matrix, true);
      }

      return result;
   }

   public static Bitmap loadBitmap(Context context, String path) {
      return decodeAsset(context, path);
   }

   // The scale value is treated as a percentage.
   public static Bitmap applyScale(Bitmap source) {
      Bitmap result = source;
      if(scale != 1.0F) {
         // Example: scale 150 gives factor 1.5 on both axes.
         float factor = scale / 100.0F;
         result = scaleBitmap(factor, factor, source);
      }

      return result;
   }

   public static Bitmap loadCachedBitmap(String path) {
      return loadCachedAsset(path);
   }

   public static void recycleBitmaps() {
      Iterator iterator = bitmapCache.entrySet().iterator();

      while(iterator.hasNext()) {
         Bitmap bitmap = (Bitmap)((Entry)iterator.next()).getValue();
         if(bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
         }
      }

      bitmapCache.clear();
   }

   public static Bitmap decodeAsset(Context context, String path) {
      // A cache hit returns the stored bitmap without touching context, which is only used on a
      // miss.
      Bitmap bitmap = (Bitmap)bitmapCache.get(path);
      if(bitmap == null) {
         AssetManager assets = context.getAssets();

         try {
            InputStream input = assets.open(path);
            try {
               bitmap = BitmapFactory.decodeStream(input);
            } finally {
               // Closing in finally releases the stream even when decoding throws.
               input.close();
            }
            if(isPreloaded(path)) {
               Bitmap scaled = applyScale(bitmap);
               // The original is recycled only when scaling produced a different object. When
               // scale is 1.0, applyScale hands back the same bitmap, which must stay usable.
               if(scaled != bitmap) {
                  bitmap.recycle();
               }

               bitmapCache.put(path, scaled);
               bitmap = scaled;
            } else {
               bitmapCache.put(path, bitmap);
            }
         } catch (IOException e) {
            BillingLog.error("ReadImageFile", "read image fail.......");
            e.printStackTrace();
            bitmap = null;
         }
      }

      return bitmap;
   }

   public static Bitmap loadCachedAsset(String path) {
      // Returns only what the cache already holds for the path, or null. It never opens an asset,
      // so it depends on an earlier decodeAsset for that path.
      Bitmap bitmap = (Bitmap)bitmapCache.get(path);
      if(bitmap == null) {
         if(path.equals("mmiap/image/vertical/logo2.png")) {
            bitmap = null;
         }

         if(bitmap == null) {
            bitmap = null;
         } else if(isPreloaded(path)) {
            Bitmap scaled = applyScale(bitmap);
            if(scaled != bitmap) {
               bitmap.recycle();
            }

            bitmapCache.put(path, scaled);
            bitmap = scaled;
         } else {
            bitmapCache.put(path, bitmap);
         }
      }

      return bitmap;
   }

   public static void initPreloadList() {
      // Clearing first keeps repeated calls from adding duplicate entries.
      if(preloadedAssets.size() != 0) {
         preloadedAssets.clear();
      }

      preloadedAssets.add("mmiap/image/vertical/logo1.png");
      preloadedAssets.add("mmiap/image/vertical/title1_bg.png");
      preloadedAssets.add("mmiap/image/vertical/title2_bg.png");
      preloadedAssets.add("mmiap/image/vertical/button1_Confirm.png");
      preloadedAssets.add("mmiap/image/vertical/button1_Confirm_Press.png");
      preloadedAssets.add("mmiap/image/vertical/button_back_Press.png");
      preloadedAssets.add("mmiap/image/vertical/icon_success.png");
      preloadedAssets.add("mmiap/image/vertical/icon_false.png");
      preloadedAssets.add("mmiap/image/vertical/icon_info.png");
      preloadedAssets.add("mmiap/image/vertical/logo3.png");
      preloadedAssets.add("mmiap/image/vertical/infoline.png");
      preloadedAssets.add("mmiap/image/vertical/logo2.png");
   }

   // Only assets in the preload list are rescaled.
   private static boolean isPreloaded(String path) {
      return preloadedAssets.contains(path);
   }
}
