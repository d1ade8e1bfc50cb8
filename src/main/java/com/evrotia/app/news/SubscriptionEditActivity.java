/*
 * Lets the user move channels between a subscribed grid and an unsubscribed grid. setupListeners
 * first fills both grids through loadChannels and then attaches three listeners. Two tap listeners
 * move a tapped title to the end of the other grid, and an order listener saves the subscribed
 * titles. The grid and background views are fields that must be bound before setupListeners runs.
 * Background colours follow night mode.
 */
package com.evrotia.app.news;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;

import com.evrotia.app.common.ChannelList;
import com.evrotia.app.common.ChannelList.ChannelInfo;
import com.evrotia.app.view.SubscribeItemView;
import com.evrotia.app.view.SubscribeItemView2;
import com.evrotia.app.view.SubscribesView;
import com.evrotia.app.view.SubscribesView.OnOrderChangeListener;
import com.evrotia.app.view.UnsubscribesView;

import java.util.ArrayList;
import java.util.HashSet;

public class SubscriptionEditActivity extends BaseNewsActivity {
    SubscribesView subscribedView;
    UnsubscribesView unsubscribedView;
    View topBackground;
    View bottomBackground;

    void setupListeners() {
    	// The grids are filled before any listener is attached.
    	loadChannels();
    	
        subscribedView.setItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions for which isLocked returns true stay put. Any other tapped item is
                // removed and re-created by title at the end of the unsubscribed grid.
                if (!subscribedView.isLocked(position)) {
                    SubscribeItemView itemView = (SubscribeItemView) view;
                    subscribedView.removeViewAt(position);
                    addChannelView(unsubscribedView, itemView.getTitle());
                }
            }            
        });

        unsubscribedView.setItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
            		int position, long id) {
            	// This grid has no lock check. Every tapped item moves to the end of the
            	// subscribed grid.
            	SubscribeItemView itemView = (SubscribeItemView) view;
                unsubscribedView.removeViewAt(position);
                addChannelView(subscribedView, itemView.getTitle());
            }
      	});
        
        // Only an order change saves. The tap handlers above move views but do not call
        // saveSubscriptions.
        subscribedView.setOrderListener(new OnOrderChangeListener() {
            @Override
            public void onOrderChanged() {
            	saveSubscriptions();
            }
        });
    }
    
    /**
     * Joins the subscribed titles with commas, in child order, and skips null children. An empty
     * grid writes nothing.
     */
    private void saveSubscriptions() {
        StringBuffer buf = new StringBuffer();
        int count = subscribedView.getChildCount();
        
        for (int i = 0; i < count; i++) {
            SubscribeItemView v = (SubscribeItemView)subscribedView.getChildAt(i);
            if (v == null) {
            	continue;
            }
            
            String name = v.getTitle();
            if (buf.length() > 0) {
                buf.append(",");
            }

            buf.append(name);
            String result = buf.toString();
            // The save is inside the loop, so it runs after each title and the last write holds
            // the full list. Titles A, B and C give the writes "A", then "A,B", then "A,B,C".
            ChannelList.saveChannels(this, result);
        }
    }
  
    /**
     * The parameter hides the field of the same name. The view goes into whichever group is
     * passed.
     */
    private void addChannelView(ViewGroup subscribedView, String item) {
        SubscribeItemView itemView = SubscribeItemView2.create(this, null);
        itemView.setTitle(item);
        subscribedView.addView(itemView);
    }
    
    private void loadChannels() {
        ArrayList<ChannelInfo> allChannels = ChannelList.getAllChannels();
        ArrayList<ChannelInfo> subscribedChannels = ChannelList.getSubscribedChannels();
        // A HashSet, so membership depends on ChannelInfo's equals and hashCode.
        HashSet<ChannelInfo> subscribedSet = new HashSet<ChannelInfo>(subscribedChannels);
        
        for (ChannelInfo name : subscribedChannels) {
            addChannelView(subscribedView, name.getName());
        }
        
        // The first subscribed channel is locked, so the tap handler will not move it. With no
        // subscriptions, getChildAt(0) returns null and nothing is locked.
        SubscribeItemView firstView = (SubscribeItemView)subscribedView.getChildAt(0);
        if (firstView != null) {
            firstView.setLocked(true);
        }
        
        // The unsubscribed grid gets every channel that is not subscribed, in the order returned
        // by getAllChannels.
        for (ChannelInfo c : allChannels) {
            if (subscribedSet.contains(c)) {
                continue;
            }
            
            addChannelView(unsubscribedView, c.getName());
        }
    }

    void close() {
        finish();
    }
    
    @Override
    public void onNightModeChanged(boolean night) {
    	super.onNightModeChanged(night);
    	int c1;
    	int c2;
    	if (night) {
    		c1 = Color.parseColor("#212121");
    		c2 = Color.parseColor("#141414");
    	} else {
    		c1 = Color.parseColor("#ffffff");
    		c2 = Color.parseColor("#f0f0f0");
    	}
    	
    	// The top area uses c1. The unsubscribed grid and the bottom area share c2.
    	topBackground.setBackgroundColor(c1);
    	unsubscribedView.setBackgroundColor(c2);
    	bottomBackground.setBackgroundColor(c2);
    	
    }
}
