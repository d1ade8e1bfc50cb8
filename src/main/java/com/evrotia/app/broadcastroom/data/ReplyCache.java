/*
 * Process-wide LRU cache of downloaded replies, keyed by url, created on the first getInstance
 * call and sized to a thirty-second of the heap limit.
 */
package com.evrotia.app.broadcastroom.data;

import com.evrotia.app.broadcastroom.model.MessageWithTask;

public class ReplyCache {
  private android.support.v4.util.LruCache<String, MessageWithTask> cache;
  private static ReplyCache instance;
  
  private ReplyCache() {
    // For example, a 64 MB heap limit gives a 2 MB budget, measured by sizeOf.
    int maxSize = (int)(Runtime.getRuntime().maxMemory() / 32L);
    cache = new android.support.v4.util.LruCache<String, MessageWithTask>(maxSize) {
      @Override
      protected int sizeOf(String key, MessageWithTask value) {
        // Two bytes a character of the key and of the reply's texts, to match maxSize in bytes.
        return 2 * (key.length() + value.nickname.length() + value.content.length() + value.avatar.length()
            + value.time.length() + value.image.length());
      }
    };
  }
  
  public static ReplyCache getInstance() {
    if (instance == null) {
      return instance = new ReplyCache();
    }
    return instance;
  }
  
  public void put(String key, MessageWithTask value) {
    // The first value for a key wins, and a later put for the same url is ignored. This get also
    // marks the entry as most recently used.
    if (get(key) == null) {
      cache.put(key, value);
    }
  }
  
  public MessageWithTask get(String key) {
    return cache.get(key);
  }
}
