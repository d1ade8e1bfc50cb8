/*
 * Drives the share dialog inside Robolectric. Each test builds an ArticleActivity, opens the
 * dialog through its ShareLauncher with one ShareInfo and taps a single target label. It then
 * follows whatever the tap starts (an editor, a sign-in screen, a send request or a chooser) until
 * the post shows up in a static list such as WeiboStandInService.posts, where it is checked for
 * the title and link. Results that come back to the article screen are routed into the same
 * launcher that opened the dialog.
 */
package com.evrotia.app.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.evrotia.app.broadcastroom.ui.TencentAuthActivity;
import com.evrotia.app.news.R;
import com.evrotia.app.news.wxapi.WXEntryActivity;
import com.evrotia.app.share.ShareAgent.ShareInfo;
import com.evrotia.app.share.sina.SinaPostActivity_;
import com.renn.rennsdk.RennClient;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAppStandIn;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.tencent.tauth.Tencent;
import com.tencent.weibo.sdk.android.component.ReAddActivity;
import com.weibo.sdk.android.WeiboStandInService;
import com.weibo.sdk.android.sso.WeiboSignInActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Sharing an article through the share dialog to each target family. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ShareTargetsTest {
    static final String TITLE = "测试标题";
    static final String LINK = "http://news.example/article/1.html";
    /**
     * Label ids in the dialog's display order. shareTo takes an index into this array (0 is
     * tvSina, 6 is tvOther), and dialogListsTargetsAndClosesOnChoice expects
     * ShareDialog.SHARE_TARGETS to follow the same order.
     */
    static final int[] LABELS = {R.id.tvSina, R.id.tvTxWeibo, R.id.tvWechat, R.id.tvTimeline, R.id.tvQzone,
            R.id.tvRenren, R.id.tvOther};

    /** Stands in for the article screen: opens the share dialog and hands results back to it. */
    public static class ArticleActivity extends Activity {
        /**
         * The same launcher instance both opens the dialog and receives the results forwarded by
         * onActivityResult. tencentWeiboSignsInThroughTheWebPageThenPosts relies on this when it
         * delivers the sign-in result to the article.
         */
        final ShareLauncher launcher = new ShareLauncher();

        @Override
        protected void onActivityResult(int requestCode, int resultCode, Intent data) {
            launcher.onActivityResult(requestCode, resultCode, data);
        }
    }

    ArticleActivity article;

    @Before
    public void openArticle() {
        // setup() runs create, start and resume, so the article is a resumed activity that can
        // start other activities and receive their results.
        article = Robolectric.buildActivity(ArticleActivity.class).setup().get();
    }

    /** Opens the dialog as the article screen does and taps the target's label. */
    private Dialog shareTo(int target) {
        // Every target gets the same ShareInfo. text carries both TITLE and LINK, which is what
        // assertHasTitleAndLink looks for in posts built from the text rather than from the title
        // field.
        ShareInfo info = new ShareInfo();
        info.type = 1;
        info.title = TITLE;
        info.subtitle = LINK;
        info.text = "《" + TITLE + "》 " + LINK + " 分享自@示例新闻 客户端";
        info.footer = "摘要";
        article.launcher.showShareDialog(article, info);
        // The dialog is taken as the most recently shown one, so showShareDialog has to show it
        // before returning.
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(LABELS[target]).performClick();
        // Runs anything the click posted to the main looper, so that started activities and sent
        // requests are visible to the caller.
        ShadowLooper.idleMainLooper();
        // The dialog is returned even though the click dismisses it, so callers can still read its
        // views.
        return dialog;
    }

    private static void assertHasTitleAndLink(String text) {
        // The text itself serves as the failure message, so a mismatch shows what was actually
        // posted.
        assertTrue(text, text.contains(TITLE) && text.contains(LINK));
    }

    @Test
    public void dialogListsTargetsAndClosesOnChoice() {
        // Tapping tvOther lets the test read every label and also shows that choosing a target
        // dismisses the dialog.
        Dialog dialog = shareTo(6);
        for (int i = 0; i < LABELS.length; i++) {
            assertEquals(ShareDialog.SHARE_TARGETS[i], ((TextView) dialog.findViewById(LABELS[i])).getText().toString());
        }
        // The tips line quotes the title between double angle brackets.
        assertEquals("正在分享<<" + TITLE + ">>", ((TextView) dialog.findViewById(R.id.tvTips)).getText().toString());
        assertTrue(!dialog.isShowing());
    }

    @Test
    public void sinaWeiboSignsInThenPostsFromTheEditor() {
        shareTo(0);
        // The tvSina label first opens the editor with a plain start, and sign-in is requested
        // only when the editor submits.
        Intent edit = shadowOf(article).getNextStartedActivity();
        SinaPostActivity_ post = Robolectric.buildActivity(SinaPostActivity_.class, edit).setup().get();
        post.findViewById(R.id.btnSubmit).performClick();
        ShadowActivity.IntentForResult signIn = shadowOf(post).getNextStartedActivityForResult();
        assertEquals(WeiboSignInActivity.class.getName(), signIn.intent.getComponent().getClassName());
        // Posts are counted before sign-in, so the check below holds whatever earlier tests left
        // in the static list.
        int before = WeiboStandInService.posts.size();

        WeiboSignInActivity client = Robolectric.buildActivity(WeiboSignInActivity.class, signIn.intent).setup().get();
        // Hands the sign-in screen's result code and intent to the editor as if the sign-in had
        // finished. The editor posts once the result is delivered and the looper has idled.
        shadowOf(post).receiveResult(signIn.intent, shadowOf(client).getResultCode(), shadowOf(client).getResultIntent());
        ShadowLooper.idleMainLooper();

        assertEquals(before + 1, WeiboStandInService.posts.size());
        assertHasTitleAndLink(WeiboStandInService.posts.get(before).status);
        // A successful post closes the editor.
        assertTrue(post.isFinishing());
    }

    @Test
    public void tencentWeiboSignsInThroughTheWebPageThenPosts() {
        shareTo(1);
        // This target goes straight to sign-in, started for a result from the article, with no
        // editor in between.
        ShadowActivity.IntentForResult signIn = shadowOf(article).getNextStartedActivityForResult();
        assertEquals(TencentAuthActivity.class.getName(), signIn.intent.getComponent().getClassName());
        // The page is only constructed, not set up. handleRedirect is called directly with a
        // redirect whose fragment carries the token fields, so no page load is needed.
        TencentAuthActivity page = Robolectric.buildActivity(TencentAuthActivity.class, signIn.intent).get();
        page.handleRedirect("http://app.example/#access_token=T1&expires_in=604800&openid=O1&openkey=K1"
                + "&refresh_token=R1&client_id=801000000&name=tester&nick=tester");
        // The result reaches ShareLauncher through ArticleActivity.onActivityResult. No data
        // intent is passed, yet the openid O1 from the redirect still has to appear in the post
        // below.
        shadowOf(article).receiveResult(signIn.intent, shadowOf(page).getResultCode(), null);

        // After sign-in the launcher starts the compose screen, and setting that screen up records
        // exactly one post.
        Intent compose = shadowOf(article).getNextStartedActivity();
        int before = ReAddActivity.posts.size();
        Robolectric.buildActivity(ReAddActivity.class, compose).setup();
        assertEquals(before + 1, ReAddActivity.posts.size());
        Bundle post = ReAddActivity.posts.get(before);
        assertHasTitleAndLink(post.getString("content"));
        assertEquals("O1", post.getString("openid"));
    }

    @Test
    public void wechatSendsThePageToFriendsAndTimelineAndTheCallbackTakesTheAnswer() {
        for (int target = 2; target <= 3; target++) {
            shareTo(target);
            SendMessageToWX.Req req = (SendMessageToWX.Req) WXAppStandIn.sentRequests.get(WXAppStandIn.sentRequests.size() - 1);
            // scene follows the label: 0 for tvWechat (target 2) and 1 for tvTimeline (target 3).
            assertEquals(target - 2, req.scene);
            assertEquals(TITLE, req.message.title);
            assertEquals(LINK, ((WXWebpageObject) req.message.mediaObject).webpageUrl);

            // The reply comes back as a started WXEntryActivity. create() alone is enough for it
            // to show the toast and finish.
            Intent answer = shadowOf(article).getNextStartedActivity();
            WXEntryActivity callback = Robolectric.buildActivity(WXEntryActivity.class, answer).create().get();
            assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
            assertTrue(callback.isFinishing());
        }
    }

    @Test
    public void qzoneSignsInThenShares() {
        // The test drives no sign-in step here: the single tap alone must add exactly one post
        // that carries Tencent.TEST_OPENID.
        int before = Tencent.qzonePosts.size();
        shareTo(4);
        assertEquals(before + 1, Tencent.qzonePosts.size());
        Bundle post = Tencent.qzonePosts.get(before);
        assertEquals(TITLE, post.getString("title"));
        assertEquals(LINK, post.getString("targetUrl"));
        assertEquals(Tencent.TEST_OPENID, post.getString("openid"));
    }

    @Test
    public void renrenSignsInThenShares() {
        // As with the qzone target, the single tap must produce the share, with
        // RennClient.TEST_UID as its uid.
        int before = RennClient.sharedUrls.size();
        shareTo(5);
        assertEquals(before + 1, RennClient.sharedUrls.size());
        Bundle share = RennClient.sharedUrls.get(before);
        assertEquals(LINK, share.getString("url"));
        assertHasTitleAndLink(share.getString("comment"));
        assertEquals(RennClient.TEST_UID, share.getLong("uid"));
    }

    @Test
    public void otherFiresTheSystemSendIntent() {
        shareTo(6);
        // The fallback wraps ACTION_SEND in a chooser, so the send intent is read from
        // EXTRA_INTENT.
        Intent chooser = shadowOf(article).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertHasTitleAndLink(send.getStringExtra(Intent.EXTRA_TEXT));
    }
}
