/*
 * Drives the screens a news item leads to against the StubServer's responses: ContentActivity_
 * with its article and comment pages, the image viewer, video, sharing, courier pushes, the photo
 * grid, specials and the browser. Each test builds its activity with Robolectric, then lets
 * background network threads finish through settle, which alternates idling the main looper with
 * real sleeps. The article and comment pages are read from ContentActivity_'s private fields by
 * reflection. The static content field holds the screen opened last, so tests can read what its
 * pages start.
 */
package com.evrotia.app.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ApplicationPackageManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.evrotia.app.adapter.CommentAdapter;
import com.evrotia.app.broadcastroom.ui.TencentAuthActivity;
import com.evrotia.app.view.RoundedImageView;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.handmark.pulltorefresh.library.PullToRefreshWebView;
import com.tencent.weibo.sdk.android.component.ReAddActivity;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowApplicationPackageManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.util.ReflectionHelpers;

import stubserver.StubServer;

/** What a news item opens: its article, comments, images, the photo grid, specials and the browser. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ArticleScreensTest.NoSandboxPackageManager.class)
public class ArticleScreensTest {

    /**
     * ContentActivity_ hosts the article and its comments through LocalActivityManager, whose
     * launch asks the package manager for the SDK sandbox's package, which Robolectric's does not
     * answer.
     */
    @Implements(value = ApplicationPackageManager.class, isInAndroidSdk = false)
    public static class NoSandboxPackageManager extends ShadowApplicationPackageManager {
        /**
         * Returning a fixed name answers the lookup, which lets the hosted pages be launched.
         */
        @Implementation
        protected String getSdkSandboxPackageName() {
            return "com.android.sdksandbox";
        }
    }

    /**
     * Runs before each test, so every test has the StubServer running and touch mode set before
     * any activity is built.
     */
    @Before
    public void setUp() {
        StubServer.start();
        NewsStartTest.inTouchMode();
        // That launch also reads the system context, which Robolectric's ActivityThread leaves unset.
        ReflectionHelpers.setField(RuntimeEnvironment.getActivityThread(), "mSystemContext",
                RuntimeEnvironment.getApplication().getBaseContext());
    }

    /** Runs the main looper while the network threads answer. */
    private static void settle() throws InterruptedException {
        // Thirty rounds of an idle followed by 100 ms of real sleep, about 3 s in all. No idle
        // follows the last sleep, so work posted during it waits for the next settle or idle.
        for (int i = 0; i < 30; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(100);
        }
    }

    /** The news item's screen last opened: its article and comment pages. */
    private static ContentActivity_ content;

    /** Opens ContentActivity_ for a news list item and returns its article page. */
    private static NewsContentActivity_ openArticle(Intent fromList) throws InterruptedException {
        // Copies the extras of the list's intent onto an intent aimed at ContentActivity_, so the
        // same helper serves both a real tap and a hand-built intent. setup runs create, start and
        // resume before the page is read.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ContentActivity_.class).putExtras(fromList);
        content = Robolectric.buildActivity(ContentActivity_.class, intent).setup().get();
        settle();
        // newsContent is a private field of ContentActivity_, so it is read by reflection.
        return ReflectionHelpers.getField(content, "newsContent");
    }

    private static NewsContentActivity_ openArticle(int newsId) throws InterruptedException {
        // The news id selects which StubServer article loads. The tests below use 10043 and 10044,
        // each with four comments, and 10045, which has five.
        return openArticle(new Intent().putExtra("channelId", 0).putExtra("newsId", newsId).putExtra("position", 0));
    }

    private static String texts(ViewGroup group) {
        StringBuilder all = new StringBuilder();
        // Reads only direct TextView children, each followed by a newline. Text inside nested
        // groups is not collected.
        for (int i = 0; i < group.getChildCount(); i++) {
            if (group.getChildAt(i) instanceof TextView) {
                all.append(((TextView) group.getChildAt(i)).getText()).append('\n');
            }
        }
        return all.toString();
    }

    /** The article's comment page, the second page of ContentActivity_, opened by the toolbar's comment button. */
    private static NewsCommentActivity openComments(NewsContentActivity_ article) throws InterruptedException {
        // The comment button sits on the article page. After the click, the content screen's pager
        // must be on page 1, the comment page, before that field is read.
        article.findViewById(R.id.commentBtn).performClick();
        settle();
        assertEquals(1, content.viewPager.getCurrentItem());
        return ReflectionHelpers.getField(content, "commentActivity");
    }

    private static CommentAdapter comments(NewsCommentActivity page) {
        // The comment list carries header views, so its adapter is a HeaderViewListAdapter and the
        // CommentAdapter is the one it wraps. Positions in the CommentAdapter start after the
        // headers.
        return (CommentAdapter) ((HeaderViewListAdapter) page.pullList.getRefreshableView().getAdapter()).getWrappedAdapter();
    }

    /** Opens the comment input from the page's bar, types the text and sends it. */
    private static void submit(NewsCommentActivity page, String text) {
        // The bar's button must reveal the input first. The visibility check fails here, before
        // any text is typed, if it does not.
        page.findViewById(R.id.commentBtn).performClick();
        assertEquals(View.VISIBLE, page.commentInput.getVisibility());
        ((TextView) page.findViewById(R.id.textEditBox)).setText(text);
        page.findViewById(R.id.submitText).performClick();
    }

    @Test
    public void articleShowsTheStandInsTextAndImagesAndItsSecondPage() throws InterruptedException {
        NewsListActivity_ list = Robolectric.buildActivity(NewsListActivity_.class).setup().get();
        settle();
        // Taps the first news row (the headers before it have negative ids).
        ListView rows = list.refreshListView.getRefreshableView();
        int row = 0;
        // Header rows report negative item ids, so the loop stops on the first row whose id is
        // non-negative.
        while (rows.getItemIdAtPosition(row) < 0) {
            row++;
        }
        // getChildAt counts from the first visible row, so the adapter position is shifted by
        // getFirstVisiblePosition to reach that row's view.
        rows.performItemClick(rows.getChildAt(row - rows.getFirstVisiblePosition()), row, rows.getItemIdAtPosition(row));
        // Robolectric records started activities instead of launching them. The intent is
        // therefore taken from the application's shadow, and the screen is built from it by hand.
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ContentActivity_.class.getName(), opened.getComponent().getClassName());
        NewsContentActivity_ article = openArticle(opened);
        assertEquals("国务院部署今冬明春稳增长（1）", article.titleView.getText().toString());
        assertEquals("来源：新华社", article.sourceView.getText().toString());
        LinearLayout body = article.bodyLayout;
        // The body's text is passed as the failure message, so a failed match shows what the
        // article did display.
        assertTrue(texts(body), texts(body).contains("会议指出，做好今冬明春经济工作，要坚持稳中求进。"));
        int images = 0;
        for (int i = 0; i < body.getChildCount(); i++) {
            if (body.getChildAt(i) instanceof RoundedImageView) {
                images++;
                // Each of the article's two images must have a drawable set, not merely a place in
                // the layout.
                assertNotNull(((ImageView) body.getChildAt(i)).getDrawable());
            }
        }
        assertEquals(2, images);
        assertTrue(texts(body).contains("与会代表"));

        // The more button fetches the article's second page into relatedLayout, whose text is
        // checked once the threads have settled.
        article.moreButton.performClick();
        settle();
        assertTrue(texts(article.relatedLayout), texts(article.relatedLayout).contains("会议还研究了其他事项。"));

        // Opened again, the article comes from the stored copy, the same.
        article = openArticle(opened);
        assertEquals("来源：新华社", article.sourceView.getText().toString());
    }

    @Test
    public void commentsPageListsCommentsAndAPostedOneComesBack() throws InterruptedException {
        NewsCommentActivity page = openComments(openArticle(10044));
        // Article 10044 starts with four comments. After a post and a refresh the count is five,
        // and the new comment is item 0, so the newest comes first.
        assertEquals(4, comments(page).getCount());
        assertEquals("关注这条新闻，希望后续有更多报道。", comments(page).getItem(0).getComment().getContent());
        // A tap on the divider above the comments leaves the page as it is.
        ListView rows = page.pullList.getRefreshableView();
        // Header count minus one is the last header view, the divider just above the first
        // comment. The counts checked afterwards show the page still works after the tap.
        int divider = rows.getHeaderViewsCount() - 1;
        rows.performItemClick(rows.getChildAt(divider - rows.getFirstVisiblePosition()), divider, rows.getItemIdAtPosition(divider));

        submit(page, "支持，期待后续报道");
        settle();
        // The list is fetched again through refresh, so the count reflects the server once the
        // post's thread has settled.
        page.refresh();
        settle();
        assertEquals(5, comments(page).getCount());
        assertEquals("支持，期待后续报道", comments(page).getItem(0).getComment().getContent());
    }

    @Test
    public void aCommentListKeepsItsArticleWhenAnotherOpens() throws InterruptedException {
        NewsCommentActivity page = openComments(openArticle(10044));
        // commentUrl is a static field, and the second screen's URL is made from it by swapping
        // id=10044 for id=10045. After that screen loads its five comments, the first page's
        // refresh must still return 10044's four.
        String url = ReflectionHelpers.getStaticField(NewsCommentActivity.class, "commentUrl");
        CommentActivity_ other = Robolectric.buildActivity(CommentActivity_.class,
                new Intent().putExtra("queryUrl", url.replace("id=10044", "id=10045")).putExtra("newsId", 10045)).setup().get();
        settle();
        assertEquals(5, comments(other).getCount());
        page.refresh();
        settle();
        assertEquals(4, comments(page).getCount());
    }

    @Test
    public void aNewArticleInTheScreenShowsItsCommentsAndThePagesCloseWithIt() throws InterruptedException {
        // Kept as a controller so that the same screen can receive a new intent and later be
        // paused, stopped and destroyed.
        org.robolectric.android.controller.ActivityController<ContentActivity_> screen = Robolectric.buildActivity(ContentActivity_.class,
                new Intent().putExtra("channelId", 1).putExtra("newsId", 20030).putExtra("position", 0)).setup();
        settle();
        NewsContentActivity_ article = ReflectionHelpers.getField(screen.get(), "newsContent");
        // That article is closed to comments, the next one is open to them.
        assertEquals(View.GONE, article.findViewById(R.id.commentBtn).getVisibility());
        // newIntent reuses the same ContentActivity_ and its page objects, so the article
        // reference taken above is checked again after the switch.
        screen.newIntent(new Intent().putExtra("channelId", 0).putExtra("newsId", 10044).putExtra("position", 0));
        settle();
        assertEquals(View.VISIBLE, article.findViewById(R.id.commentBtn).getVisibility());
        // Destroying the host must destroy both hosted pages too; both are read from the screen's
        // own fields.
        screen.pause().stop().destroy();
        assertTrue(article.isDestroyed());
        assertTrue(((NewsCommentActivity) ReflectionHelpers.getField(screen.get(), "commentActivity")).isDestroyed());
    }

    @Test
    public void anEmptyCommentIsRefused() throws InterruptedException {
        NewsCommentActivity page = openComments(openArticle(10043));
        // Spaces alone count as empty. The toast carries R.string.empty_text, and the refresh
        // still finds 10043's four comments, so nothing was posted.
        submit(page, "   ");
        assertEquals(page.getString(R.string.empty_text), ShadowToast.getTextOfLatestToast());
        settle();
        page.refresh();
        settle();
        assertEquals(4, comments(page).getCount());
    }

    @Test
    public void anImageOpensFullSizeAndSaves() throws InterruptedException {
        NewsContentActivity_ article = openArticle(10045);
        // Clicks only the first image in the body; the loop breaks right after it.
        for (int i = 0; i < article.bodyLayout.getChildCount(); i++) {
            if (article.bodyLayout.getChildAt(i) instanceof RoundedImageView) {
                article.bodyLayout.getChildAt(i).performClick();
                break;
            }
        }
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ImageContentActivity_ viewer = Robolectric.buildActivity(ImageContentActivity_.class, opened).setup().get();
        settle();
        // The article's two images and the one on its second page.
        assertEquals(3, viewer.imagePager.getAdapter().getCount());
        // The counter shows the position and the total, here the first of three.
        assertEquals("(1/3)", viewer.counterView.getText().toString());
        assertEquals("会议现场", viewer.titleView.getText().toString());

        viewer.findViewById(R.id.saveImage).performClick();
        // The toast reads the tips prefix followed by the saved file's path. The path after the
        // prefix must name a file that is not empty.
        String saved = ShadowToast.getTextOfLatestToast();
        String prefix = viewer.getString(R.string.imageSaveTips);
        assertTrue(saved, saved.startsWith(prefix));
        assertTrue(new File(saved.substring(prefix.length())).length() > 0);
    }

    @Test
    public void anArticlesVideoPlaysOnceTheDataUseIsConfirmed() throws InterruptedException {
        NewsContentActivity_ article = openArticle(10045);
        // Off Wi-Fi the data use is asked first.
        article.videoCover.performClick();
        // The dialog's positive button confirms the data use. Idling the main looper lets the
        // click's follow-up run before the started intent is read.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // The article is a page of the content screen, which starts what its pages start.
        Intent opened = shadowOf(content).getNextStartedActivity();
        VideoActivity video = Robolectric.buildActivity(VideoActivity.class, opened).setup().get();
        VideoView player = (VideoView) video.findViewById(R.id.vvNews);
        // Robolectric's VideoView shadow records the URI and state instead of playing. onPrepared
        // is then called by hand, as the player would call it, after which the loading spinner
        // must be hidden.
        assertEquals("http://video.example/news/10045.mp4", shadowOf(player).getVideoURIString());
        assertEquals(ShadowVideoView.START, shadowOf(player).getCurrentVideoState());
        shadowOf(player).getOnPreparedListener().onPrepared(null);
        assertEquals(View.GONE, video.findViewById(R.id.pbLoading).getVisibility());
    }

    @Test
    public void tencentWeiboShareFromTheArticlePostsOnceSignedIn() throws InterruptedException {
        NewsContentActivity_ article = openArticle(10045);
        article.findViewById(R.id.shareBtn).performClick();
        // The share dialog is the latest dialog shown. Its tvTxWeibo entry starts the sign-in for
        // a result.
        ShadowDialog.getLatestDialog().findViewById(R.id.tvTxWeibo).performClick();
        // The article is a page of the content screen, which starts the sign-in and hands its result back.
        ShadowActivity.IntentForResult signIn = shadowOf(content).getNextStartedActivityForResult();
        // The sign-in activity is built without setup, only far enough to handle the redirect URL,
        // whose fragment carries the token, open id and expiry.
        TencentAuthActivity page = Robolectric.buildActivity(TencentAuthActivity.class, signIn.intent).get();
        page.handleRedirect("http://app.example/#access_token=T1&expires_in=604800&openid=O1&openkey=K1"
                + "&refresh_token=R1&client_id=801000000&name=tester&nick=tester");
        // Robolectric does not deliver results between activities built separately, so the page's
        // result code is passed back to the content screen by hand.
        shadowOf(content).receiveResult(signIn.intent, shadowOf(page).getResultCode(), null);
        // posts is a static list, so the check compares its size before and after rather than
        // testing an absolute count. One more entry means one post was made.
        int before = ReAddActivity.posts.size();
        Robolectric.buildActivity(ReAddActivity.class, shadowOf(content).getNextStartedActivity()).setup();
        assertEquals(before + 1, ReAddActivity.posts.size());
    }

    @Test
    public void courierPushesOpenTheirArticleAndTheirPage() throws Exception {
        NewsListActivity_ list = ChannelsTest.openWithPushOn();
        NotificationManager notifications = (NotificationManager) list.getSystemService(Context.NOTIFICATION_SERVICE);

        // An article sent by courier (type 4) opens in the courier's article screen.
        ChannelsTest.postReport("4|10045|国务院部署今冬明春稳增长（1）|会议部署稳增长|http://api.news.example/push/c|新闻客户端");
        // The second argument is the service start id: 1 here and 2 for the next push, so each
        // check is a separate start.
        ChannelsTest.checkPush(list, 1);
        Intent open = shadowOf(shadowOf(notifications).getNotification(10045).contentIntent).getSavedIntent();
        CourierContentActivity_ courier = Robolectric.buildActivity(CourierContentActivity_.class, open).setup().get();
        settle();
        // CourierContentActivity_ holds its article page in a newsContent field, as
        // ContentActivity_ does.
        NewsContentActivity_ article = ReflectionHelpers.getField(courier, "newsContent");
        assertEquals("国务院部署今冬明春稳增长（1）", article.titleView.getText().toString());

        // A special (type 5) opens its page in the courier's browser.
        String url = "http://app.news.example/special/winter.html";
        ChannelsTest.postReport("5|30001|冬季专题|冬季运动专题|" + url + "|新闻客户端");
        ChannelsTest.checkPush(list, 2);
        open = shadowOf(shadowOf(notifications).getNotification(30001).contentIntent).getSavedIntent();
        CourierBrowserActivity_ browser = Robolectric.buildActivity(CourierBrowserActivity_.class, open).setup().get();
        assertEquals(url, shadowOf((WebView) browser.findViewById(R.id.webView)).getLastLoadedUrl());
    }

    @Test
    public void photoGridPagesThroughTheChannel() throws InterruptedException {
        ImagesActivity_ grid = Robolectric.buildActivity(ImagesActivity_.class).setup().get();
        settle();
        PullToRefreshGridView view = (PullToRefreshGridView) grid.findViewById(R.id.images);
        // The first page of 8, then the last 4, loaded as the grid's end comes into view.
        assertEquals(12, view.getRefreshableView().getAdapter().getCount());
        assertEquals("冬季运动", grid.imageList.getItems().get(11).getTitle());
        // A further load after the last page adds nothing, so the count stays at 12.
        grid.loadImages(false, false);
        settle();
        assertEquals(12, view.getRefreshableView().getAdapter().getCount());
        // Another channel picked while a page is still on its way shows that channel's sets.
        grid.loadImages(false, false);
        // The channel is switched before the pending load settles. The grid must then show channel
        // 1's first set, not a late page from channel 0.
        grid.setCurrentIndex(1);
        settle();
        assertEquals("赛场瞬间", grid.imageList.getItems().get(0).getTitle());

        // A set's last page offers the other sets, also when fewer than four differ from it.
        java.util.List<com.evrotia.app.entity.PictureItem> sets = grid.imageList.getItems();
        com.evrotia.app.entity.GridViewImageList few = new com.evrotia.app.entity.GridViewImageList();
        // Five entries that hold only two distinct sets, three of them the current set. Once the
        // current set is excluded, a single other set remains.
        few.setItems(new java.util.ArrayList<>(java.util.Arrays.asList(sets.get(0), sets.get(1), sets.get(0), sets.get(1), sets.get(0))));
        com.evrotia.app.view.ImageGalleryView more = com.evrotia.app.view.MoreImagesView.create(grid);
        // setData runs on a daemon thread that is joined for at most 5 s, so a call that never
        // returns cannot hold up the test or the JVM.
        Thread pick = new Thread(() -> more.setData(few, sets.get(0).getId(), null));
        pick.setDaemon(true);
        pick.start();
        pick.join(5000);
        // gridView is private and is read by reflection. One entry means the repeated sets
        // collapsed into the single other set.
        assertEquals(1, ((android.widget.GridView) ReflectionHelpers.getField(more, "gridView")).getAdapter().getCount());
    }

    @Test
    public void specialTopicLoadsItsPage() {
        String url = "http://app.news.example/special/winter.html";
        // The special_url extra names the page that the pull-to-refresh WebView loads.
        SpecialActivity_ special = Robolectric.buildActivity(SpecialActivity_.class,
                new Intent().putExtra("special_url", url)).setup().get();
        WebView web = ((PullToRefreshWebView) special.findViewById(R.id.pullToRefreshWebView)).getRefreshableView();
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void browserLoadsItsPage() {
        String url = "http://app.news.example/page/about.html";
        // The url extra is the page to load, and the title extra is shown in the title bar.
        BrowserActivity_ browser = Robolectric.buildActivity(BrowserActivity_.class,
                new Intent().putExtra("url", url).putExtra("title", "关于示例新闻")).setup().get();
        assertEquals(url, shadowOf((WebView) browser.findViewById(R.id.webView)).getLastLoadedUrl());
        assertEquals("关于示例新闻", ((TextView) browser.findViewById(R.id.txtTitle)).getText().toString());
    }
}
