/*
 * Checks how ChannelList picks the subscribed channels: from the flags in the shipped list until
 * the user saves, then from the saved comma-separated names, in the saved order. The plain
 * Application in the config keeps the app's own onCreate from running. So the test calls
 * ChannelList.init itself, and calls it again after saving so that the saved names are read back.
 */
package com.evrotia.app.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(application = android.app.Application.class)
public class ChannelListTest {

    /**
     * Joins the names with commas and no trailing separator, so a whole list compares as one
     * string, such as "科技,头条".
     */
    private static String names(ArrayList<ChannelList.ChannelInfo> channels) {
        StringBuilder names = new StringBuilder();
        for (ChannelList.ChannelInfo channel : channels) {
            names.append(names.length() > 0 ? "," : "").append(channel.getName());
        }
        return names.toString();
    }

    @Test
    public void subscriptionIsSavedAndReloadedInTheUsersOrder() {
        Context context = RuntimeEnvironment.getApplication();
        ChannelList.init(context);
        // Until the user saves, the channels the shipped list marks are subscribed.
        assertEquals("头条,体育,娱乐,财经", names(ChannelList.getSubscribedChannels()));
        assertEquals(6, ChannelList.getAllChannels().size());

        // Only the first two of the three saved names match channels. The unknown name is dropped,
        // which leaves two subscribed channels, so getChannel(2) reads past the end and yields
        // null.
        ChannelList.saveChannels(context, "科技,头条,no-such-channel");
        ChannelList.init(context);

        assertEquals("科技,头条", names(ChannelList.getSubscribedChannels()));
        ChannelList.ChannelInfo first = ChannelList.getChannel(0);
        assertEquals(4, first.getListId());
        assertEquals("http://api.news.example/t/4/n//Interface/INewsList.ashx", first.getUrl());
        assertNull(ChannelList.getChannel(2));
        // Subscribed channels are found among all channels (the subscription editor relies on it).
        assertEquals(true, ChannelList.getAllChannels().containsAll(ChannelList.getSubscribedChannels()));
    }
}
