/*
 * Drives a share from the picker to a platform agent. On a pick, showShareDialog rewrites the
 * ShareInfo for that target, creates the matching agent, records an analytics event, starts the
 * share and closes the dialog. currentAgent keeps the chosen agent so the host activity's results
 * can be forwarded. Formatting mutates the passed ShareInfo, so a later call with the same object
 * builds on fields already rewritten.
 */
package com.evrotia.app.share;

import android.app.Activity;
import android.content.Intent;

import com.google.analytics.tracking.android.EasyTracker;
import com.evrotia.app.news.R;
import com.evrotia.app.share.ShareAgent.ShareInfo;
import com.evrotia.app.share.wechat.WechatTimelineActivityAgent;
import com.evrotia.app.share.wechat.WechatFriendsActivityAgent;
import com.evrotia.app.share.qzone.TencentQzoneActivityAgent;
import com.evrotia.app.share.renren.RennShareActivityAgent;
import com.evrotia.app.share.system.SystemShareActivityAgent;
import com.evrotia.app.share.sina.SinaWeiboAgent;
import com.evrotia.app.share.tencentweibo.TencentWeiboActivityAgent;

public class ShareLauncher {
    static final String[] SHARE_NAMES = new String[] { "新浪微博", "腾讯微博", "微信好友",
            "微信朋友圈", "QQ空间", "人人网", "其他", };
    ShareAgent currentAgent;

    public void showShareDialog(final Activity activity, final ShareInfo info) {

        final ShareDialog dialog = new ShareDialog(activity, R.style.ShareDialog);
        // The tips use the title as passed in, before formatForType may replace it.
        dialog.setTips("正在分享<<" + info.title + ">>");

        dialog.setListener(new ShareDialog.ShareDialogListener() {
            @Override
            public void onItemSelected(int position) {
            	// Runs before the agent switch; for an index outside 0 to 6 it changes nothing,
            	// because no formatting case matches.
            	formatForType(position, info);

                switch (position) {
                case 0:
                    currentAgent = SinaWeiboAgent.create(activity);
                    break;
                case 1:
                    currentAgent = TencentWeiboActivityAgent.create(activity);
                    break;
                case 2:
                    currentAgent = WechatFriendsActivityAgent.create(activity);
                    break;
                case 3:
                    currentAgent = WechatTimelineActivityAgent.create(activity);
                    break;
                case 4:
                    currentAgent = TencentQzoneActivityAgent.create(activity);
                    break;
                case 5:
                    currentAgent = RennShareActivityAgent.create(activity);
                    break;
                case 6:
                    currentAgent = SystemShareActivityAgent.create(activity);
                    break;
                default:
                    return;
                }
                // The analytics category is the agent's class simple name, so renaming an agent
                // class changes the reported events.
                EasyTracker.getTracker().sendEvent(currentAgent.getClass().getSimpleName(), "press", "share", 0L);
                // No listener is passed, so ShareAgent's toasts are the only feedback on the
                // outcome.
                currentAgent.share(info, null);
                dialog.dismiss();
            }

            @Override
            public void onCancel() {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Must be called from the host activity's onActivityResult. It reaches only the most recently
     * chosen agent and does nothing before any pick.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (currentAgent != null) {
            currentAgent.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Types other than 1, 2 and 3 leave info unchanged.
     */
    private static void formatForType(int shareIndex, ShareInfo info){
    	if (info.type == 1){
    		formatSimple(shareIndex, info);
    	}else if (info.type == 2){
    		formatPreview(shareIndex, info);
    	}else if (info.type == 3){
    		formatLive(shareIndex, info);
    	}
    }
    
    private static void formatSimple(int shareIndex, ShareInfo info) {
    	switch(shareIndex){
    	case 0: case 1:	//sina weibo, Tencent weibo
    	    // E.g. title A and subtitle B give 《A》 B 分享自@示例新闻 客户端.
    	    info.text = "《" + info.title + "》 " + info.subtitle + " 分享自@示例新闻 客户端";
    	    break;
    	case 2: case 3:	//Wechat friends, Wechat timeline
    	    info.text = info.title;
    	    break;
    	case 4:	//qzone
    		// Appends to the existing footer, so formatting the same info twice adds the suffix
    		// twice.
    		info.footer = info.footer + " (分享自 示例新闻客户端)";
    	    break;
    	case 5:	//renren
    	    info.text = "《" + info.title + "》 " + info.subtitle + " 分享自 示例新闻客户端";
    	    break;
    	case 6:	//other
    	}
    }
    
    private static void formatPreview(int shareIndex, ShareInfo info) {
    	switch(shareIndex){
    	case 0: case 1:	//sina weibo, Tencent weibo
    	    // Previews build on text rather than title: text T and subtitle S give #示例新闻直播# 预告: T
    	    // S 分享自@示例新闻 客户端.
    	    info.text = "#示例新闻直播# 预告: " + info.text + " " + info.subtitle 
    	    		+ " 分享自@示例新闻 客户端";
    	    break;
    	case 2: 	//Wechat friends
    		// Wechat friends get the preview text as footer under a fixed heading, while the
    		// timeline shows the text itself as title with an empty footer.
    		info.footer = info.text;	//要将分享的文本赋值给footer
    		info.title = "示例新闻直播预告";
    	    break;
    	case 3:	//Wechat timeline
    		info.footer = "";
    		info.title = info.text;
    	    break;
    	case 4:	//qzone
    		info.footer = info.text + " 分享自 示例新闻客户端";
    	    break;
    	case 5:	//renren
    		info.text = info.text + " " + info.subtitle + " 分享自 示例新闻客户端";
    	    break;
    	case 6:	//other
    	}
    }
    
    private static void formatLive(int shareIndex, ShareInfo info) {
    	switch(shareIndex){
    	case 0: case 1:	//sina weibo, Tencent weibo
    	    info.text = "#示例新闻直播# 《" + info.title + "》 " + info.subtitle
    	    		+ " 分享自@示例新闻 客户端";
    	    break;
    	case 2: 	//Wechat friends
    		// footer must copy title before the next line overwrites title with the fixed heading;
    		// otherwise both fields would hold the heading.
    		info.footer = info.title;
    		info.title = "示例新闻直播";
    	    break;
    	case 3:	//Wechat timeline
    		info.footer = info.title;
    		info.title = "示例新闻直播";
    	    break;
    	case 4:	//qzone
    		info.footer = "直播: 《" + info.title + "》 分享自 示例新闻客户端";
    	    break;
    	case 5:	//renren
    		// No space is added between the two parts, so the suffix reads 分享自示例新闻客户端.
    		info.text = "直播: 《" + info.title + "》 " + info.subtitle + " 分享自"
    	    		+ "示例新闻客户端";
    	    break;
    	case 6:	//other
    	}
    }
}
