/*
 * Drives one open book in the reader. display reads the book id, file key and type from the
 * request URL, picks a start position from the stored book record or from URL parameters, and
 * opens the shared ReaderControl with this object as its listener. The reader then calls back
 * through the BookReaderController methods, many of which forward to BookStore for bookmarks,
 * labels and progress, or to the host for menus. ShowPageTask builds the page view on the UI
 * thread, and notices go through ShowNoticeTask into showToast, which shares the toast state with
 * ResetToastStateTask. closeBook undoes display, and release calls it before the base release.
 */
package com.jb.ggbook.ui.task;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.jb.bookdb.BookRecord;
import com.jb.bookdb.BookStore;
import com.jb.book.render.model.BookPosition;
import com.jb.book.render.model.ChapterData;
import com.jb.book.render.model.RenderPage;
import com.jb.book.render.model.RenderStyle;
import com.jb.book.control.ReaderControl;
import com.jb.book.readerui.LabelItem;
import com.jb.book.readerui.LabelListener;
import com.jb.book.readerui.ReaderEventListener;
import com.jb.book.readerui.RemarkDialog;
import com.jb.book.readerui.SelectionActionMenu;
import com.jb.book.readerui.TapMenu;
import com.jb.book.readerui.TapMenuListener;
import com.jb.book.readerui.ThemeStyle;
import com.jb.book.settings.ReaderConfig;
import com.jb.ggbook.mini.tool.R;
import com.jb.ggbook.settings.SettingsStore;
import com.jb.ggbook.ui.PageManager;
import com.jb.ggbook.ui.ReaderHost;
import com.jb.ggbook.ui.ReaderSettings;
import com.jb.ggbook.ui.component.ComponentCallback;
import com.jb.ggbook.ui.component.DisplayScaler;
import com.jb.ggbook.ui.temp.BookPageManager;
import com.jb.ggbook.ui.temp.BookReaderController;
import com.jb.net.NetRequest;
import com.jb.util.FileUtils;

import java.util.ArrayList;
import java.util.List;

public class ReaderPageController extends BasePage implements BookReaderController {

    /**
     * Shared ReaderControl instance, set by display and set to null by closeBook; null means no
     * book is open, and most callbacks check it first.
     */
    protected ReaderControl reader;

    /**
     * Page view whose child 0 is the reader's view; created by ShowPageTask, cleared by
     * initReaderState and removePageView. Methods that cast it to ReaderEventListener, View or
     * ViewGroup expect it to be such a component.
     */
    protected ComponentCallback pageView = null;

    /**
     * Value of the request's bookid parameter; getPageCount returns it.
     */
    protected int bookId = 0;

    /**
     * Value of the request's flph parameter; containsString matches other requests against it, so
     * display must have set it.
     */
    private String fileKey = null;

    /**
     * Value of the bktp parameter, passed to the reader when the book is opened.
     */
    private int bookType = 0;

    protected byte mode;

    /**
     * Every notice reuses this one toast; toastState and toastText track what it is currently
     * showing.
     */
    protected Toast toast;

    /**
     * Text last set on the toast, which showToast compares against to skip repeats.
     */
    private String toastText;

    /**
     * 1 from a showToast call until ResetToastStateTask runs, otherwise 0; package-visible so that
     * task can reset it.
     */
    byte toastState;

    public static double SPACING_RATIO = 0.333;

    public ReaderPageController(ReaderHost host, NetRequest req) {
        super(host, req);
        ReaderSettings.fullScreen = true;

        SettingsStore.getInstance().setDeep("4.1");

        this.mode = 0;

        // One toast is reused for all notices. showToast sets its text.
        this.toast = Toast.makeText(host2.getActivity(), "", Toast.LENGTH_SHORT);
    }

    @Override
    public void onTouchReleased() {
        // The page number's mark button marks the page shown.
        if (null != reader) {
            reader.getView().toggleBookmark();
        }
    }

    /**
     * Closing the menu touches views, so the task is posted to the activity's UI thread instead of
     * running on the caller's thread.
     */
    private void hideMenuOnUi() {
        host2.getActivity().runOnUiThread(new DismissMenuTask(this));
    }

    /**
     * Re-attaches the page view through BookPageManager and makes it the only entry in pages.
     */
    private void attachPageView() {
        pageView = BookPageManager.attachPage(host2, pageView, reader, this, this);
        pages.clear();
        pages.add(pageView);
    }

    /**
     * Posts RefreshPageTask, which marks the host menu as not shown.
     */
    protected void resetViewOnUi() {
        host2.getActivity().runOnUiThread(new RefreshPageTask(this));
    }

    /**
     * 引擎控制器即将销毁
     */
    public void closeBook() {
        // Does nothing when no book is open. The page view is detached before the reader closes.
        // reader is set to null before updateLabelOffsets, so that call only posts RefreshPageTask
        // and skips the bookmark pass.
        if (null != reader) {
            setSelectionMode(false);
            removePageView();
            reader.closeBook();
            reader = null;
            toast.cancel();
            updateLabelOffsets();
            System.gc();
        }
    }

    protected void removePageView() {
        if (null != pageView) {
            BookPageManager.detachPage(host2, pageView);
            pageView = null;
            pages.clear();
        }
    }

    @Override
    public String getBookName() {
        // With no reader this returns "1". Otherwise it reads the reader's current record: the
        // offset as text, or flags when offset is negative (offset -1 with flags 12 gives "12").
        // It returns null when there is no record.
        if (null == reader) {
            return "1";
        } else {
            BookPosition pos = reader.getRecord();
            if (null == pos) {
                return null;
            }
            if (0 > pos.offset) {
                return pos.flags + "";
            } else {
                return pos.offset + "";
            }
        }
    }

    /**
     * Returns the reader's record list, or null when no book is open.
     */
    public List getPageList() {
        if (null == reader) {
            return null;
        } else {
            return reader.getRecordList();
        }
    }

    public String getFileKey() {
        return fileKey;
    }

    public int getBookType() {
        return this.bookType;
    }

    @Override
    public void onPageChanged() {
        // Has the reader re-read its view settings after a page change; ignored when no book is
        // open.
        if (null != reader) {
            reader.updateViewConfig();
        }
    }

    /**
     * Drops the pages behind the current one in PageManager and nulls pageView, so the next
     * ShowPageTask builds a fresh view; pages is created with room for one view if it is missing.
     */
    protected void initReaderState() {
        PageManager.getInstance().clearPagesBeforeCurrent();
        pageView = null;
        if (pages == null) {
            pages = new ArrayList(1);
        }
    }

    @Override
    public void onLoadFinished() {
        // Pauses the reader's view once loading finishes, if a book is open.
        if (null != reader) {
            reader.pauseView();
        }
    }

    @Override
    public String getChapterTitle() {
        // Needs an open book, because reader is used here without a null check.
        return reader.getBookName();
    }

    @Override
    public String getChapterName() {
        return fileKey;
    }

    @Override
    public int getPageCount() {
        return bookId;
    }

    @Override
    public boolean isLoading() {
        // False when there is no page view; otherwise the page view's cancelSelStatus result.
        return null == pageView ? false : ((ReaderEventListener) pageView).cancelSelStatus();
    }

    public boolean isLoaded() {
        // Needs an open book; reports whether the reader is animating.
        return reader.isAnimating();
    }

    /**
     * Posts a ShowNoticeTask for code on the UI thread; codes 1, 2, 3 and 8 show a toast, and
     * other codes show nothing.
     */
    protected void setBrightness(int code) {
        Activity activity = host2.getActivity();
        activity.runOnUiThread(new ShowNoticeTask(this, code, activity));
    }

    @Override
    public RenderPage getBookmarkPage(int index) {
        return BookStore.getInstance().getBookWithBookmarks(index);
    }

    @Override
    public String format(Object... args) {
        // Only args[1] is used; null, or fewer than two arguments, gives null. A String containing
        // % is wrapped in dashes unchanged. Any other value must be a Float fraction, shown as a
        // percentage with two decimals: 0.12345f gives round(1234.5)=1235, then 12.35, so "—
        // 12.35% —".
        if (null == args || 1 >= args.length || null == args[1]) {
            return null;
        }
        if (args[1] instanceof String && ((String) args[1]).contains("%")) {
            return "\u2014 " + args[1] + " \u2014";
        }
        float value = Math.round(((Float) args[1]) * 10000f) / 100f;
        return "\u2014 " + value + "% \u2014";
    }

    @Override
    public void layoutTextArea() {
        // The page view is built by ShowPageTask on the UI thread.
        host2.getActivity().runOnUiThread(new ShowPageTask(this));
    }

    @Override
    public void onConfigChanged(byte flags) {
        // Flag 6 rebuilds an existing page view through attachPageView, flag 5 reapplies the skin
        // theme, and other flags are ignored.
        if (6 == flags) {
            if (null != pageView) {
                attachPageView();
            }
        } else if (5 == flags) {
            applyTheme(ReaderSettings.getSkinLayout());
        }
    }

    @Override
    public void postMessage(int duration, int code) {
        // code is passed on as a notice id; duration is not used.
        setBrightness(code);
    }

    @Override
    public void drawText(int offset, int length, int type, String group, float level, int changeId) {

        // Saves reading progress first, then keeps the length as text in data, or changeId when
        // length is negative.
        BookStore.getInstance().updateReadingProgress(offset, group, length, type, level, changeId);
        if (0 > length) {
            data = changeId + "";
        } else {
            data = length + "";
        }
    }

    @Override
    public void showMenu(int menu, int id, TapMenuListener controller, boolean sidebar) {
        Activity context = host2.getActivity();
        View target = host2.getContentView();
        // Picked item ids go back to controller. Menu 0 lists actions for a new selection, menu 1
        // adds colour and delete for an existing mark, and menu 2 lists three colours keyed by
        // ReaderConfig values; any other menu value shows an empty menu.
        TapMenu TapMenu = new TapMenu(context, controller, menu, DisplayScaler.statusBarHeight,
                DisplayScaler.navBarHeight);
        if (menu == 0) {
            // getType here returns 7, so the copy item is added unless a subclass overrides
            // getType.
            if (7 == getType()) {
                TapMenu.addItem(new LabelItem(0, context.getString(R.string.copy)));
            }
            TapMenu.addItem(new LabelItem(1, context.getString(R.string.highlight)));
            TapMenu.addItem(new LabelItem(3, context.getString(R.string.remarks)));
            TapMenu.addItem(new LabelItem(4, context.getString(R.string.share)));
            TapMenu.addItem(new LabelItem(6, context.getString(R.string.dict)));
        } else if (menu == 1) {
            TapMenu.addItem(new LabelItem(2, context.getString(R.string.color)));
            if (7 == getType()) {
                TapMenu.addItem(new LabelItem(0, context.getString(R.string.copy)));
            }
            TapMenu.addItem(new LabelItem(3, context.getString(R.string.remarks)));
            TapMenu.addItem(new LabelItem(4, context.getString(R.string.share)));
            TapMenu.addItem(new LabelItem(6, context.getString(R.string.dict)));
            TapMenu.addItem(new LabelItem(8, context.getString(R.string.del)));
        } else if (menu == 2) {
            TapMenu.addItem(new LabelItem(ReaderConfig.highlightColor, context.getString(R.string.green)));
            TapMenu.addItem(new LabelItem(ReaderConfig.linkColor, context.getString(R.string.yellow)));
            TapMenu.addItem(new LabelItem(ReaderConfig.selectionColor, context.getString(R.string.blue)));
        }
        TapMenu.showMenu(target, id, sidebar);
    }

    @Override
    public void drawLine(int offset, int chapterId, String tempText, int length, int left, int top, float chapterOffset,
                         int lineId, int right, int bottom, int type, String fontSize) {
        // Forwards all the line data to BookStore as a new label; nothing is kept in this object.
        BookStore.getInstance().insertLabel(offset, chapterId, tempText, length, left, top, chapterOffset, lineId,
                right, bottom, type, fontSize);
    }

    @Override
    public void onOperationDone(int selectionType, int selectionResult, Object... resources) {
        // Shows the notice for selectionResult, then tells the current page in PageManager, with
        // code 3, that the operation finished.
        setBrightness(selectionResult);

        ComponentCallback event = (ComponentCallback) PageManager.getInstance().getCurrentView();
        if (null != event) {
            event.onOperationResultNotify(null, (byte) 3);
        }
    }

    @Override
    public void setStatus(int bookflag, String bookName) {
        // Stores bookName as the text of label bookflag.
        BookStore.getInstance().updateLabelText(bookflag, bookName);
    }

    @Override
    public void display(NetRequest netRequest) {

        // Counts every display call in the local-read setting, including calls where the storage
        // check below fails.
        int auto = SettingsStore.getInstance().getLocalRead() + 1;
        SettingsStore.getInstance().setLocalRead(auto);
        // Without readable external storage no book is opened and only a toast is shown.
        if (FileUtils.isSdCardReadable()) {
            int id = 0;
            int index = 0;
            int pos = 0;
            // offset stays -1 unless a stored record supplies it; only a negative value allows the
            // progress-based open below.
            float offset = -1f;

            String req = netRequest.getUrl();
            bookId = UrlHelper.getIntParam(req, "bookid");
            fileKey = UrlHelper.getQueryParam(req, "flph");
            bookType = UrlHelper.getIntParam(req, "bktp");

            // Any state other than 1 takes the chapter id, index and segment from the cid, ciic
            // and seg parameters.
            if (1 == state) {
                // restore the last reading position from the stored book record
                BookRecord current = BookStore.getInstance().getBook(bookId);
                if (null != current) {
                    id = current.timeStr;
                    index = current.bookBagType;
                    pos = current.pageIndex;
                    offset = current.size;
                }
            } else {
                id = UrlHelper.getIntParam(req, "cid");
                index = UrlHelper.getIntParam(req, "ciic");
                pos = UrlHelper.getIntParam(req, "seg");
            }

            // Clears the previous page view before the reader is opened and starts calling back
            // into this listener.
            initReaderState();

            this.request = netRequest;
            reader = ReaderControl.getInstance();
            ReaderControl.running = true;
            // The listener is set before opening, so load callbacks reach this controller.
            ReaderControl.getInstance().setListener(this);

            // An id of -10 with no stored offset opens at the stored record's size as progress.
            // For example, cid=-10 in the URL leaves offset at -1, so an existing record leads to
            // openAtProgress.
            if (-10 == id && 0f > offset) {
                BookRecord current = BookStore.getInstance().getBook(bookId);
                if (null != current) {
                    ReaderControl.getInstance().openAtProgress(bookId, fileKey, bookType, current.size);
                    return;
                }
            }
            // Otherwise opens at the id, index and segment chosen above.
            ReaderControl.getInstance().openAtPosition(bookId, fileKey, bookType, id, index, pos);
        } else {
            Activity context = host2.getActivity();
            String warning = context.getString(R.string.sdCardNotExist);
            Toast.makeText(context, warning, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onUpdate(ChapterData chapterData, boolean sourceRegion, boolean destMap) {
    }

    @Override
    public void applyTheme(ThemeStyle modeTheme) {
        // Ignored until the page view exists.
        if (null != pageView) {
            ((ReaderEventListener) pageView).changeTheme(modeTheme);
        }
    }

    protected void showToast(CharSequence text, int length) {
        // A repeat is a String equal to toastText while toastState is 1; then nothing happens and
        // the showing toast isn't restarted. A CharSequence that is not a String never counts as a
        // repeat.
        String origin = toastText;
        if (1 == toastState && null != origin && origin.equals(text)) {
        } else {
            if (1 == toastState) {
                // A different text replaces the toast that is showing, so that toast is cancelled
                // first.
                toast.cancel();
            }
            toast.setDuration(length);
            // If setting the text throws, the toast is still shown and toastText keeps its old
            // value.
            try {
                toast.setText(text);
                toastText = text.toString();
            } catch (Exception e) {
                ;
            }
            toast.show();
            toastState = 1;
            View target = host2.getContentView();
            // toastState returns to 0 from a task posted to the content view, delayed by the time
            // the toast stays on screen for its length.
            target.postDelayed(new ResetToastStateTask(this),
                    Toast.LENGTH_LONG == length ? 3500 : 2000);
        }
    }

    @Override
    public void lookUpText(String tip) {
        // Opens the action dialog for the selected text tip.
        SelectionActionMenu menu = new SelectionActionMenu(host2.getActivity(), tip);
        menu.showActionDialog();
    }

    @Override
    public void showNoteEditor(String url, int offset, TapMenuListener listener) {
        // Opens the remark editor; listener receives the result.
        RemarkDialog dialog = new RemarkDialog(host2.getActivity());
        dialog.showEditDialog(url, offset, listener);
    }

    @Override
    public void setSelectionMode(boolean sel) {
    }

    @Override
    public boolean isSamePage(ChapterData first, ChapterData second) {
        // True only when second directly follows first by index, for example 4 then 5; null on
        // either side gives false.
        if (null == first || null == second) {
            return false;
        }
        return second.index == first.index + 1;
    }

    @Override
    public void setTextSize(int textsize) {
        // Only font styles 0 and 2 are handled; child 0 of the page view is cast to LabelListener
        // without a check and receives textsize.
        if (ReaderConfig.fontStyle != 0 && ReaderConfig.fontStyle != 2) {
            return;
        }

        ((LabelListener) ((ViewGroup) pageView).getChildAt(0)).onDelLabel(textsize);
    }

    @Override
    public void onChanged(int id) {
    }

    @Override
    public void setBottomMargin(int id) {
        // Deletes label id from BookStore.
        BookStore.getInstance().deleteLabel(id);
    }

    @Override
    public byte getType() {
        // Always 7, which makes showMenu add the copy item.
        return 7;
    }

    @Override
    public boolean setBottomBarHeight(int keyCode) {
        // The key is handled only when there is a page view and the host is neither loading nor
        // showing a menu; true tells the caller the key was consumed.
        if (null != pageView && !host2.isLoading() && !host2.isMenuShown()) {
            BookPageManager.handleVolumeKey(keyCode, (ReaderEventListener) pageView);
            return true;
        }
        return false;
    }

    @Override
    public void onLongPressed() {
        // A long press starts a text selection, whose menu replaces the read menu.
        host2.closeMenu();
    }

    @Override
    public boolean isReady() {
        // True once ShowPageTask has built the page view.
        return pageView != null;
    }

    @Override
    public void dismissPopup() {
        // The dismiss task is posted only while a book is open.
        if (reader != null) {
            hideMenuOnUi();
        }
    }

    @Override
    public void onTouchAt(int id, int step) {
        // Passes id and step to BookStore's label colour update.
        BookStore.getInstance().updateLabelColor(id, step);
    }

    @Override
    public void saveMarkFlag(int d1, int d2) {

    }

    @Override
    public boolean canNext(ChapterData data) {
        // True only for the chapter at index 0; null gives false.
        if (null == data) {
            return false;
        }
        return data.index == 0;
    }

    @Override
    public boolean canPrev(ChapterData data) {
        return false;
    }

    @Override
    public void onCenterTapped() {
        // A centre tap asks the host to save progress.
        host2.saveProgress();
    }


    @Override
    public boolean isAnimating() {
        // Reports whether the TapMenu is showing.
        return TapMenu.isshowing();
    }

    /**
     * 匹配url
     */
    @Override
    public boolean containsString(String s) {
        // True when s carries the same flph value as fileKey; both must be non-null.
        String bookUrl = UrlHelper.getQueryParam(s, "flph");
        return 0 == bookUrl.compareTo(fileKey);
    }

    @Override
    public Context getContext() {
        return host2.getActivity();
    }

    @Override
    public void recycle() {

    }

    @Override
    public String getText(int d1, int d2) {
        return null;
    }

    @Override
    public void updateLabelOffsets() {
        RenderPage chapter;

        // Posted first, even when no book is open, so every call marks the host menu hidden.
        resetViewOnUi();
        if (null != reader) {
            chapter = reader.getChapterCache();
            if (null == chapter) {
                return;
            }

            // Returns early when there is no cached chapter or its bookmark list is empty.
            List<BookPosition> positions = chapter.bookmarks;
            if (null == positions || 0 == positions.size()) {
                return;
            }

            // resolve positions that have not been located in the text yet
            boolean changed = false;
            for (BookPosition position : positions) {
                // Only bookmarks with offset -10 are unresolved; the reader maps their scale to
                // page bounds, giving start and length.
                if (-10 != position.offset) {
                    continue;
                }

                int[] bounds = reader.getPageBounds(position.scale);
                if (null != bounds) {
                    // The copy, not the list entry, gets the new offset and length and is stored;
                    // a null bounds result leaves that bookmark for a later call.
                    BookPosition code = position.copy();
                    code.offset = bounds[0];
                    code.length = bounds[1];
                    changed = true;
                    BookStore.getInstance().updateBookmarkPosition(code);
                }
            }

            // The reader is notified once, after the loop, and only if a bookmark was updated.
            if (changed) {
                reader.onBookChanged(null);
            }
        }
    }

    @Override
    public void reset() {
        // Same font style guard as setTextSize, but here child 0 is type-checked before the reset.
        if (ReaderConfig.fontStyle != 0 && ReaderConfig.fontStyle != 2) {
            return;
        }

        View child = ((ViewGroup) pageView).getChildAt(0);
        if (child instanceof LabelListener) {
            ((LabelListener) child).resetViewValue();
        }
    }

    @Override
    public Bitmap getBitmap(int style) {
        // Style 0 maps to read_bm_tip2_1, 3 to label_dot, 4, 5 and 6 to label_g, label_y and
        // label_b, and 7 to magnifier; other styles give null. Each drawable must be a
        // BitmapDrawable.
        Resources res = host2.getActivity().getResources();
        BitmapDrawable image = null;
        switch (style) {
            case 0:
                image = (BitmapDrawable) res.getDrawable(R.drawable.read_bm_tip2_1);
                break;
            case 3:
                image = (BitmapDrawable) res.getDrawable(R.drawable.label_dot);
                break;
            case 4:
                image = (BitmapDrawable) res.getDrawable(R.drawable.label_g);
                break;
            case 5:
                image = (BitmapDrawable) res.getDrawable(R.drawable.label_y);
                break;
            case 6:
                image = (BitmapDrawable) res.getDrawable(R.drawable.label_b);
                break;
            case 7:
                image = (BitmapDrawable) res.getDrawable(R.drawable.magnifier);
                break;
            default:
                break;
        }
        Bitmap bitmap = null;
        if (null != image) {
            bitmap = image.getBitmap();
        }
        return bitmap;
    }

    @Override
    public int addText(int offset, int chapterId, int tempText, String length, float left, int top) {
        // Returns BookStore's result for the new bookmark; the arguments are passed in BookStore's
        // order, with length as a String and tempText as an int.
        return BookStore.getInstance().insertBookmark(offset, length, chapterId, tempText, left, top);
    }

    @Override
    public String getBookNameById(int bookId2) {
        return BookStore.getInstance().getBookName(bookId2);
    }

    @Override
    public String getString(int id) {
        return null;
    }

    public void registerCallback(Object callback) {
        // Hands callback to the reader's book-changed notification.
        ReaderControl.getInstance().onBookChanged(callback);
    }

    @Override
    public void invalidate() {
        // postInvalidate allows a redraw request from any thread.
        if (null != pageView) {
            ((View) pageView).postInvalidate();
        }
    }

    @Override
    public RenderStyle getLabelStyle(int id) {
        return BookStore.getInstance().getBookWithLabels(id);
    }

    @Override
    public String getStoragePath(int id) {
        return null;
    }

    @Override
    public void hideMenu() {
        // Closes the shared TapMenu opened by showMenu.
        TapMenu.dismiss();
    }

    @Override
    public void release() {
        // Closes the book before the base class releases its own state.
        closeBook();
        super.release();
    }

}
