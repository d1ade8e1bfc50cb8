/*
 * Checks that ReplyCache weighs each entry by the size of its text: a reply whose text is sized
 * from Runtime.maxMemory() is not kept, while a two-character reply put after it can still be read
 * back.
 */
package com.evrotia.app.broadcastroom.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.evrotia.app.broadcastroom.model.Message2;
import com.evrotia.app.broadcastroom.model.MessageWithTask;

import org.junit.Test;

public class ReplyCacheTest {

    @Test
    public void repliesAreWeighedInBytesSoTheCacheKeepsToItsShareOfTheHeap() {
        Message2 small = new Message2();
        small.content = "好球";
        Message2 large = new Message2();
        // Its text alone is larger than a thirty-second of the heap.
        large.content = "x".repeat((int) (Runtime.getRuntime().maxMemory() / 64) + 1);
        ReplyCache cache = ReplyCache.getInstance();
        cache.put("large", new MessageWithTask(large, null));
        cache.put("small", new MessageWithTask(small, null));
        // get returns null for the oversized entry, yet the small one put later is still present.
        assertNull(cache.get("large"));
        assertEquals("好球", cache.get("small").content);
    }
}
