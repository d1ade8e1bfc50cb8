/*
 * Keeps one shared manager that ties the pages shown in the activity's PageView to the controllers
 * that own them, along with a history list with a cursor, a cache of controllers not on screen,
 * and page-load listeners. openPage either reuses a controller whose content matches the URL,
 * taking it from the PageView or the cache, or builds one by URL category, and then has it display
 * the request. When the PageView reports a switch, onPageChanged notifies the pages involved,
 * recycles the next page unless isSpecialPage exempts it, records history, tells listeners and
 * prunes earlier pages that no history entry matches. goBack moves the cursor back, trims history
 * and slides the view. Access goes through getInstance, and destroy drops the instance so the next
 * call builds a fresh manager.
 */
package com.jb.ggbook.ui;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.jb.book.control.ReaderControl;
import com.jb.ggbook.config.ConfigChangeListener;
import com.jb.ggbook.mini.GGBookMini;
import com.jb.ggbook.parser.ErrorCodes;
import com.jb.ggbook.ui.component.ComponentCallback;
import com.jb.ggbook.ui.component.PageLoadListener;
import com.jb.ggbook.ui.task.BasePage;
import com.jb.ggbook.ui.task.EasyRechargeTask;
import com.jb.ggbook.ui.task.OnlineChapterPage;
import com.jb.ggbook.ui.task.PopupLayer;
import com.jb.ggbook.ui.task.RechargePayTask;
import com.jb.ggbook.ui.task.ReaderPageController;
import com.jb.ggbook.ui.task.UrlHelper;
import com.jb.ggbook.ui.task.UserAccountRequest;
import com.jb.ggbook.ui.task.UserBehaviorReporter;
import com.jb.ggbook.ui.temp.BookReaderController;
import com.jb.net.NetRequest;
import com.widget.page.PageData;
import com.widget.page.PageListener;
import com.widget.page.PageView;
import com.jb.page.turn.SlidePageAnimation;
import com.jb.util.FileUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements ConfigChangeListener so configuration changes reach every controller, and
 * PageListener so the PageView reports page switches through onPageChanged.
 */
public class PageManager implements ConfigChangeListener, PageListener {
	/**
	 * Created lazily by getInstance without synchronization and reset to null by destroy.
	 */
	private static PageManager instance = null;
	/**
	 * 当前历史记录的位置
	 */
	private int historyIndex;
	/**
	 * 历史记录列表
	 */
	private List history = null;

	/*
	 * 不在位但已缓存的控制器.
	 */
	private List cachedControllers = null;

	/**
	 * Each entry is called in list order by onPageLoaded. clearLoadListeners empties the list and
	 * destroy sets it to null.
	 */
	private List pageLoadListeners = null;

	private PageManager() {
		history = new ArrayList(5);
		cachedControllers = new ArrayList(5);
		pageLoadListeners = new ArrayList(2);
	}

	/**
	 * After destroy, the next call returns a new manager with empty history, cache and listeners.
	 */
	public static PageManager getInstance() {
		if (null == instance) {
			instance = new PageManager();
		}
		return instance;
	}

	/**
	 * Looks up the page view at index in the controller's page list and returns the PageData of
	 * its container. index must be within getPages().
	 */
	private PageData getPageDataAt(BasePage page, int index) {
		if (null == page) {
			return null;
		}
		final ComponentCallback c = (ComponentCallback) page.getPages().get(index);
		return getPageDataOf(c);
	}

	/**
	 * Works only when the child's parent is a PageData.PageLayout; any other parent makes the cast
	 * fail.
	 */
	private PageData getPageDataOf(ComponentCallback child) {
		return ((PageData.PageLayout) ((View) child).getParent()).getPageData();
	}

	/**
	 * 查找指定请求已经被打开的任务
	 * 
	 * @param request
	 * @return 找到的控制器，未找到时返回null
	 */
	private BasePage findController(NetRequest request) {
		// 主页面
		final GGBookMini activity = GGBookMini.getInstance();
		final PageView pageView = activity.getPageView();
		final PageData p = pageView.getCurrentPage();
		if (null == p)
			return null;

		// 查找位于pageview中的任务
		final String url = request.getUrl();
		final int childCount = pageView.getChildCount();
		// 通过 request 上已缓存的 funid 判断
		final boolean responsible = ErrorCodes.isRecoverableCode((Integer) request.getUserData());
		for (int i = 0; i < childCount; ++i) {
			final ViewGroup child = (ViewGroup) pageView.getChildAt(i);
			final BasePage controller = ((ComponentCallback) child.getChildAt(0)).getController();
			final int funid = controller.getFunId();
			// When the request and the controller both have recoverable funids, a match is
			// returned with its pages left in place. Any other match has its pages torn out of the
			// PageView so it can be displayed afresh.
			if (responsible && ErrorCodes.isRecoverableCode(funid)) {
				if (controller.containsString(url)) {
					return controller;
				}
			} else if (controller.containsString(url)) {
				// 移走主页面，回收子页面
				final List pages = controller.getPages();
				if (null != pages) {
					int size = pages.size();
					// Page 0 goes through removePage, which leaves the page list alone. Later
					// pages go through recyclePage, which deletes them from the list, so j and
					// size step back. With [A,B,C], j=0 removes A; j=1 recycles B, leaving [A,C];
					// j returns to 1 and recycles C.
					for (int j = 0; j < size; ++j) {
						final PageData page = getPageDataAt(controller, j);
						if (0 == j) {
							removePage(page);
						} else {
							recyclePage(page);
							--j;
							--size;
						}
					}
				}
				return controller;
			}
		}

		// 查找不在位，但已经缓存的任务
		final int size = cachedControllers.size();
		for (int i = 0; i < size; ++i) {
			final BasePage controller = (BasePage) cachedControllers.get(i);
			if (controller.containsString(url)) {
				// A hit is taken out of the cache, so the caller now holds the only reference the
				// manager had.
				cachedControllers.remove(controller);
				return controller;
			}
		}

		return null;
	}

	/**
	 * Returns the first PageView child whose controller has the given funid. A page with no child
	 * view counts as funid 0.
	 */
	private PageData findPageByFunid(int funid) {
		final GGBookMini activity = GGBookMini.getInstance();
		final PageView pageView = activity.getPageView();
		final int childCount = pageView.getChildCount();
		PageData p = null;
		for (int i = 0; i < childCount; ++i) {
			final PageData page = ((PageData.PageLayout) pageView.getChildAt(i)).getPageData();
			if (getFunidOf(page) == funid) {
				p = page;
				break;
			}
		}
		return p;
	}

	/**
	 * 回收指定的PageData：从PageView中移走，子页面被回收，主页面按控制器类型和缓存类型处理其控制器.
	 * 
	 * @param page
	 */
	private void recyclePage(PageData page) {
		if (null == page) {
			return;
		}

		final ComponentCallback c = (ComponentCallback) page.getLayout().getChildAt(0);
		if (null == c) {
			return;
		}

		final BasePage controller = c.getController();
		// The page's index in its controller decides the branch: index 0 is the main page,
		// anything else is a sub page.
		final int pageIndex = controller.indexOfPage(c);
		// The container is detached before the controller is handled. If the page is current,
		// removePage skips it, but the controller is still released or re-entered.
		removePage(page);
		if (0 == pageIndex) {
			// 主页面，根据控制器类型和缓存类型决定控制器的处理方式

			final int reusePolicy = c.getCacheType();
			final byte controllerPolicy = controller.getType();
			// Type 4 re-enters the controller. Type 1 releases it when the cache type is 0 or 1
			// and re-enters it otherwise. Every other type releases it.
			if (4 == controllerPolicy) {
				controller.onEnter();
			} else if (1 == controllerPolicy) {
				if (0 == reusePolicy || 1 == reusePolicy) {
					controller.release();
				} else {
					controller.onEnter();
				}
			} else {
				controller.release();
			}
		} else {
			// 子任务
			// 回收任务
			c.recycle();

			// Removing the entry shifts later pages down one index, and the loops in
			// findController rely on that shift.
			final List pages = controller.getPages();
			if (null != pages) {
				pages.remove(pageIndex);
			}
		}
	}

	/**
	 * 判断指定的任务是否与history中的历史或当前任务匹配
	 * 
	 * @param controller
	 * @return 是否匹配
	 */
	private boolean matchesHistory(BasePage controller) {
		// 查询是否在history列表中
		if (null == history || 0 == history.size()) {
			return false;
		}
		// Only entries 0 through historyIndex count, so forward entries past the cursor never
		// match.
		for (int i = 0; i <= historyIndex; ++i) {
			final HistoryItem h = (HistoryItem) history.get(i);
			if (controller.containsString(h.url)) {
				return true;
			}
		}
		return false;
	}

	private void removeHistoryEntries(int responsibleFunid) {
		// Scans only entries before the cursor. Each removal shifts the list and the cursor down
		// one, so i steps back to re-check the shifted entry. With funids [7,7,3] and cursor 2,
		// both 7s are removed and the cursor ends at 0.
		for (int i = 0; i < historyIndex; ++i) {
			final HistoryItem h = (HistoryItem) history.get(i);
			if (h.funid == responsibleFunid) {
				history.remove(i);
				--historyIndex;
				--i;
			}
		}
	}

	/**
	 * 修改前后PageData的指向关系，使其不指向指定的PageData，并将前后PageData互相连接。
	 * 
	 * @param pageData
	 */
	private void unlinkPage(PageData pageData) {
		// Slot 0 is the previous neighbour and slot 1 the next. A neighbour's back link is cleared
		// only if it points at this page. If both neighbours exist they are joined to each other.
		// The page's own links stay as they were.
		PageData before = pageData.getNeighbor(0);
		if (null != before && pageData.equals(before.getNeighbor(1))) {
			before.setNeighbor(1, null);
		}

		PageData after = pageData.getNeighbor(1);
		if (null != after && pageData.equals(after.getNeighbor(0))) {
			after.setNeighbor(0, null);
		}

		if (null != before && null != after) {
			before.setNeighbor(1, after);
			after.setNeighbor(0, before);
		}

	}

	private BasePage getControllerOf(PageData page) {
		if (null == page) {
			return null;
		}
		final ComponentCallback c = (ComponentCallback) page.getLayout().getChildAt(0);
		if (null == c) {
			return null;
		}
		return c.getController();
	}

	/**
	 * 是否是4444页面或特殊页面。
	 * 
	 * @param responsibleFunid
	 * @return
	 */
	private boolean isSpecialPage(int responsibleFunid) {
		// True for funid 4444 or any code UrlHelper.isSpecialCode accepts.
		return 4444 == responsibleFunid || UrlHelper.isSpecialCode(responsibleFunid);
	}

	private ComponentCallback getPageChild(PageData data) {
		if (null == data) {
			return null;
		}
		final ComponentCallback c = (ComponentCallback) data.getLayout().getChildAt(0);
		if (null == c) {
			return null;
		}
		return c;
	}

	/**
	 * Returns 0 when the page or its first child is missing, so 0 cannot be told apart from a real
	 * funid of 0.
	 */
	private int getFunidOf(PageData data) {
		final BasePage controller = getControllerOf(data);
		if (null == controller) {
			return 0;
		}
		return controller.getFunId();
	}

	/**
	 * Static, and reads the shared instance, so it needs getInstance to have run. It looks only at
	 * entries before the cursor. Entry 0 is kept, and nothing happens while the cursor is 2 or
	 * less.
	 */
	private static void trimHistory() {
		final int historySize = instance.historyIndex;
		if (historySize <= 2) {
			return;
		}
		// 从第二条历史开始，找到第一个类型不为0的记录作为开始
		final List list = instance.history;
		// Local value that shadows the field. It holds the first index from 1 whose
		// UrlHelper.codeType is nonzero, or -1 until one is found.
		int historyIndex = -1;
		for (int i = 0, count = historySize; i < count; ++i) {
		}
		int start, end;
		byte firstType;
		for (start = 1, firstType = 0; start < historySize; ++start) {
			firstType = UrlHelper.codeType(((HistoryItem) list.get(start)).funid);
			if (0 != firstType) {
				historyIndex = start;
				break;
			}
		}
		// 如果未找到，则直接返回
		if (start >= historySize) {
			return;
		}
		end = historySize - 1;
		// When that first typed entry is the last one before the cursor, it is removed only if its
		// type is 1.
		if (historyIndex == end) {
			// 开始记录就是最后一条时，类型为1则删除该记录
			if (1 == firstType) {
				list.remove(historyIndex);
				--instance.historyIndex;
			}
			return;
		}

		// 从后向前查找类型为2的记录，同时记录最后一个类型为1的记录
		int powerIndex = -1;
		int normalIndex = -1;
		// Walks back from the last entry before the cursor and stops at the first type 2.
		// normalIndex catches the highest type 1 beyond it, so when both are set, normalIndex
		// exceeds powerIndex.
		for (int i = end; i > historyIndex; --i) {
			final byte type = UrlHelper.codeType(((HistoryItem) list.get(i)).funid);
			if (2 == type && -1 == powerIndex) {
				powerIndex = i;
				break;
			}

			if (1 == type && -1 == normalIndex) {
				normalIndex = i;
			}
		}

		// 类型2的记录不在类型1的记录之前时，删除开始位置到类型2记录之间的记录
		if (powerIndex >= normalIndex) {
			while (historyIndex < powerIndex) {
				list.remove(historyIndex);
				--instance.historyIndex;
				--powerIndex;
			}

			return;
		}

		// 类型1的记录在类型2的记录之后
		if (-1 != powerIndex) {
			// 先删除类型2记录之前的
			while (historyIndex < powerIndex) {
				list.remove(historyIndex);
				--instance.historyIndex;
				--powerIndex;
				--normalIndex;
			}
			// 删除类型2记录之后到类型1记录为止的记录
			for (int i = powerIndex + 1; i <= normalIndex; --normalIndex) {
				list.remove(i);
				--instance.historyIndex;
			}
			return;
		}

		// 删除到类型1记录为止的记录，开始记录类型为2时保留开始记录
		if (2 == firstType) {
			for (int i = historyIndex + 1; i <= normalIndex; --normalIndex) {
				list.remove(i);
				--instance.historyIndex;
			}
		} else {
			for (int i = historyIndex; i <= normalIndex; --normalIndex) {
				list.remove(i);
				--instance.historyIndex;
			}
		}
	}

	public void trimCache() {
		// Example: with 9 cached, deleteCount starts at 4. The loop stops once i meets the
		// shrinking count, so two of the oldest are released and 7 remain.
		if (cachedControllers.size() > 5) {
			int deleteCount = cachedControllers.size() - 5;
			// 剩余数量随循环递减，只删除约一半的超出部分
			for (int i = 0; i < deleteCount; ++i, --deleteCount) {
				final BasePage c = (BasePage) cachedControllers.remove(0);
				c.release();
			}
			System.gc();
		}
	}

	private void removeStalePages() {
		final GGBookMini activity = GGBookMini.getInstance();
		final PageView pageView = activity.getPageView();
		// Needs a current page; a null here fails on the getLayout call.
		final int focusIndex = pageView.indexOfChild(pageView.getCurrentPage().getLayout());
		for (int i = 0, count = focusIndex; i < count; ++i) {
			final ViewGroup container = (ViewGroup) pageView.getChildAt(i);
			final ComponentCallback child = (ComponentCallback) container.getChildAt(0);
			final BasePage controller = child.getController();
			final int funid = controller.getFunId();

			boolean remove = false;
			// A funid 4012 page goes, together with its history entries, when
			// ReaderSettings.offlinePlayData is null or empty. Any other page goes when no history
			// entry up to the cursor matches it and its funid is not special.
			if (funid == 4012
					&& (null == ReaderSettings.offlinePlayData || 0 == ReaderSettings.offlinePlayData.length())) {
				removeHistoryEntries(funid);
				remove = true;
			} else if (!matchesHistory(controller) && !isSpecialPage(funid)) {
				remove = true;
			}

			if (remove) {
				remove = false;
				recyclePage(((PageData.PageLayout) container).getPageData());
				// The scan stays before the current page, so recyclePage really detaches the
				// container. The next child shifts into slot i and is read next.
				--i;
				--count;
			}
		}
	}

	/**
	 * Checks only the current page's controller and the popup home controller; cached controllers
	 * and other pages are not searched.
	 */
	public BasePage findControllerByFunid(final int funid) {
		BasePage controller = getCurrentController();
		if (null != controller) {
			if (controller.getFunId() == funid) {
				return controller;
			}
		}
		controller = getHomeController();
		if (null != controller) {
			if (controller.getFunId() == funid) {
				return controller;
			}
		}
		return null;
	}

	/**
	 * 配置变化时，通知所有主页面的控制器和缓存的控制器
	 */
	@Override
	public void onConfigChanged(byte config) {
		final GGBookMini activity = GGBookMini.getInstance();
		final PageView pageView = activity.getPageView();
		final int childCount = pageView.getChildCount();
		for (int i = 0; i < childCount; ++i) {
			final ViewGroup container = (ViewGroup) pageView.getChildAt(i);
			final ComponentCallback child = (ComponentCallback) container.getChildAt(0);
			final BasePage controller = child.getController();
			// Only a controller's main page triggers the call, so a controller with several pages
			// in the view is notified once.
			if (null != controller && 0 == controller.indexOfPage(child)) {
				controller.onConfigChanged(config);
			}
		}
		final int size = cachedControllers.size();
		for (int i = 0; i < size; ++i) {
			final BasePage controller = (BasePage) cachedControllers.get(i);
			controller.onConfigChanged(config);
		}
	}

	/**
	 * 在任务完成加载工作后通知上层
	 * 
	 * @param funid
	 * @param title
	 */
	public void onPageLoaded(int funid, String title) {
		if (null != pageLoadListeners) {
			int size = pageLoadListeners.size();
			for (int i = 0; i < size; ++i) {
				PageLoadListener l = (PageLoadListener) pageLoadListeners.get(i);
				l.onPageLoadedNotify(funid, title);
			}

			GGBookMini activity = GGBookMini.getInstance();
			// Listeners hear first. A special funid or -8 then closes the menu, applies the
			// display mode, goes full screen and sets brightness by ReaderSettings.brightnessMode.
			// Any other funid resets the mode and leaves full screen.
			if (ErrorCodes.isSpecialCode(funid) || -8 == funid) {
				activity.closeMenu();
				activity.isBookmarked();
				UrlHelper.applyMode(activity, ReaderSettings.displayMode);
				// 设置为全屏
				FileUtils.setFullScreen(GGBookMini.getInstance(), true);
				Log.i("lil", "onPageLoadedNotify.showReadMenu:" + funid);
				if (1 == ReaderSettings.brightnessMode) {
					GGBookMini.getInstance().setScreenBrightness(ReaderSettings.specialBrightness);
				} else {
					GGBookMini.getInstance().setScreenBrightness(ReaderSettings.normalBrightness);
				}
			} else {
				UrlHelper.resetMode(activity);
				// 取消全屏
				FileUtils.setFullScreen(GGBookMini.getInstance(), false);
			}
		}
	}

	/**
	 * 将任务放入缓存，并在缓存数量超出限制时清理最早放入的任务。
	 * 
	 * @param controller
	 */
	public void addToCache(final BasePage controller) {
		// Duplicates are ignored. trimCache removes from the front, so the entry just added
		// survives trimming.
		if (!cachedControllers.contains(controller)) {
			cachedControllers.add(controller);
			trimCache();
		}
	}

	/**
	 * 删除当前位置之后的历史，并将指定记录放入history
	 * 
	 * @param info
	 */
	public void addHistory(HistoryItem info) {
		// Drops every entry past the cursor by removing at cursor+1 repeatedly, then appends. Size
		// 5 with cursor 2 loses 2 entries and the new one lands at index 3. After clearHistory the
		// cursor is 0 on an empty list, so the first entry lands at 0.
		final int count = history.size();
		int from = historyIndex + 1;
		int to = from;
		for (int i = from; i < count; ++i) {
			history.remove(to);
		}
		history.add(info);
		historyIndex = history.size() - 1;
	}

	/**
	 * 从PageView中移走指定的PageData，如果指定PageData是当前页面，则不做任何操作。
	 * 
	 * @param page
	 */
	public void removePage(PageData page) {
		final GGBookMini activity = GGBookMini.getInstance();
		final PageView pageView = activity.getPageView();
		final PageData currentPage = pageView.getCurrentPage();
		// The visible page is never detached, so calls on it change nothing.
		if (page.equals(currentPage)) {
			return;
		}

		// Unlinking first keeps the neighbours from pointing at a page that has left the view.
		unlinkPage(page);

		final ViewGroup group = page.getLayout();
		pageView.removeView(group);

		// 清空所有子View的引用
		group.removeAllViews();
	}

	/**
	 * Called by the PageView after a switch; which selects the neighbour slot that was left.
	 */
	@Override
	public void onPageChanged(PageData currentPage, int which) {
		// 通知切换方向上的相邻页面已经离开
		final BasePage predecessor = getControllerOf(currentPage);
		final PageData predecessorPage = currentPage.getNeighbor(which);
		if (null != predecessorPage) {
			final ComponentCallback previous = getPageChild(predecessorPage);
			if (null != previous) {
				previous.onUnloadedNotify(null);
				int responsibleFunid = previous.getFunid();
				// Leaving a page with a special funid or -8 treats its controller as a
				// BookReaderController and sets the screen brightness to -1.
				if (ErrorCodes.isSpecialCode(responsibleFunid) || -8 == responsibleFunid) {
					((BookReaderController) previous.getController()).onLoadFinished();
					// 离开阅读器时，恢复默认屏幕亮度
					GGBookMini.getInstance().setScreenBrightness(-1.0F);
				}
			}
		}
		boolean b = false;
		// Always looks at slot 1, whatever the direction. Funid 4012 is recycled, other special
		// pages are kept and every other page is recycled. recyclePage ignores null, so with no
		// next page only the link is cleared.
		PageData successorPage = currentPage.getNeighbor(1);
		final BasePage successor = getControllerOf(successorPage);
		final int successorId = getFunidOf(successorPage);
		if (successorId == 4012) {
			b = true;
		} else if (!isSpecialPage(successorId)) {
			b = true;
		}
		// 后继页面需要回收时，回收该页面并断开与后继的链接
		if (b) {
			recyclePage(successorPage);
			currentPage.setNeighbor(1, null);
		}

		// 确定要传递给页面的数据
		Object message = (1 == which && null != successor) ? successor.getData() : predecessor.getData();
		// 切入页面的子页面，发送激活消息
		final ComponentCallback c = (ComponentCallback) currentPage.getLayout().getChildAt(0);
		final BasePage controller = c.getController();
		final int pageIndex = controller.indexOfPage(c);
		// A sub page notifies the page at the same index and reports its own funid, and no history
		// is recorded for it.
		if (0 != pageIndex) {
			final int responsibleFunid = c.getFunid();
			ComponentCallback child = (ComponentCallback) predecessor.getPages().get(pageIndex);
			child.onLoadedNotify(message);
			getInstance().onPageLoaded(responsibleFunid, controller.getTitle());
		} else {
			final int responsibleFunid = predecessor.getFunId();
			// A special funid relinks the current page after a funid 4444 page when one is in the
			// view, replacing its regions with a slide animation.
			if (UrlHelper.isSpecialCode(responsibleFunid)) {
				PageData historyPage = findPageByFunid(4444);
				if (null != historyPage) {
					currentPage.clear();
					currentPage.addRegion(null, new SlidePageAnimation(), 0);
					currentPage.setNeighbor(0, historyPage);
					historyPage.setNeighbor(1, currentPage);
				}
			} else if (responsibleFunid == 4444) {
				PageData shelfPage = findPageByFunid(4460);
				if (null != shelfPage) {
					currentPage.setNeighbor(1, shelfPage);
					shelfPage.setNeighbor(0, currentPage);
				}
			}
			final List pages = predecessor.getPages();
			final int count = pages.size();
			// Every page of the controller receives the same message.
			for (int i = 0; i < count; ++i) {
				final ComponentCallback child = (ComponentCallback) pages.get(i);
				child.onLoadedNotify(message);
			}

			// 记录history
			final String title = predecessor.getTitle();
			// Funid 4444 restarts history with itself as the only entry. Other funids are recorded
			// only when which is neither 1 nor -1.
			if (responsibleFunid == 4444) {
				// 重置历史记录
				clearHistory();
				final String requestName = predecessor.getRequestName();
				addHistory(new HistoryItem(requestName, title, responsibleFunid));
			} else if (1 != which && -1 != which) {
				final String requestName = predecessor.getRequestName();
				addHistory(new HistoryItem(requestName, title, responsibleFunid));
			}
			// 在任务完成加载工作后通知上层
			getInstance().onPageLoaded(responsibleFunid, title);
			// 移除不属于历史记录的页面
			removeStalePages();
			// Any funid except -1012 aborts the reader start.
			if (-1012 != responsibleFunid) {
				final ReaderControl control = ReaderControl.getInstance();
				control.abortStart();
			}
		}
	}

	/**
	 * 打开一个请求。
	 * 
	 * @param request
	 * @return 是否开启成功
	 */
	public boolean open(final NetRequest request) {
		return openPage(request, null);
	}

	/**
	 * 打开一个请求。
	 * 
	 * @param request
	 *            网络请求
	 * @param data
	 *            传递给控制器的数据
	 * @return 是否打开成功
	 */
	public boolean openPage(NetRequest request, Object data) {
		if (null == request) {
			return false;
		}
		// 判断是否是有效的请求
		String url = request.getUrl();
		if (null == url || 0 == url.length()) {
			return false;
		}

		// A back value of 1 is stripped from the URL so matching uses the clean URL. The mode is
		// passed to setState whatever its value.
		byte mode = UrlHelper.getByteParam(url, "back");
		if (1 == mode) {
			url = UrlHelper.removeQueryParam(url, "back");
			request.setUrl(url);
		}

		// 查看是否正在打开或者已经打开
		BasePage home = getInstance().getHomeController();
		// A URL already held by the home or current controller returns false and displays nothing.
		if (null != home) {
			if (home.containsString(url)) {
				return false;
			}
		}

		BasePage controller = getCurrentController();
		if (null != controller) {
			if (controller.containsString(url)) {
				return false;
			}
		}

		// 查看是否有同一URL的任务正在执行
		if (null == request.getUserData()) {
			int funid = UrlHelper.getIntParam(request.getUrl(), "funid");
			request.setUserData(Integer.valueOf(funid));
		}
		controller = findController(request);
		if (null == controller) {
			// 查看类型
			byte type = UrlHelper.codeCategory(url, ((Integer) request.getUserData()).intValue());
			GGBookMini activity = GGBookMini.getInstance();
			// Categories 1 to 7 each build a different controller; any other category opens
			// nothing.
			switch (type) {
			case 1: {
				controller = new PopupLayer(activity, request, data);
				break;
			}
			case 2: {
				controller = new EasyRechargeTask(activity, request, data);
				break;
			}
			case 3: {
				controller = new UserAccountRequest(activity, request);
				break;
			}
			case 4: {
				controller = new OnlineChapterPage(activity, request);
				break;
			}
			case 5: {
				controller = new RechargePayTask(activity, request, data);
				break;
			}
			case 6: {
				controller = new UserBehaviorReporter(activity, request);
				break;
			}
			case 7: {
				controller = new ReaderPageController(activity, request);
				break;
			}
			default:
				return false;
			}
		}

		// 总是需要设置附加信息
		controller.setData(data);
		controller.setState(mode);
		controller.display(request);
		return true;
	}

	/**
	 * 获取当前任务的控制器
	 * 
	 * @return
	 */
	public BasePage getCurrentController() {
		View controller = getCurrentView();
		if (null == controller) {
			return null;
		}
		return ((ComponentCallback) controller).getController();
	}

	/**
	 * 获取当前任务的View
	 * 
	 * @return
	 */
	public View getCurrentView() {
		GGBookMini activity = GGBookMini.getInstance();
		PageView pageView = activity.getPageView();

		PageData p = pageView.getCurrentPage();
		if (null == p) {
			return null;
		}

		// Returns the first child of the current page's container, or null when there is no
		// current page.
		return p.getLayout().getChildAt(0);
	}

	public BasePage getHomeController() {
		final GGBookMini activity = GGBookMini.getInstance();
		// The home controller is whatever owns the first child of the activity's popup layout.
		final View homePage = activity.getPopupLayout().getChildAt(0);
		if (null == homePage) {
			return null;
		}
		return ((ComponentCallback) homePage).getController();
	}

	/**
	 * 清空当前页之前的所有可恢复页面
	 */
	public void clearPagesBeforeCurrent() {
		final GGBookMini activity = GGBookMini.getInstance();
		final PageView pageView = activity.getPageView();
		final PageData currentPage = pageView.getCurrentPage();
		if (null != currentPage) {
			int focusIndex = pageView.indexOfChild(currentPage.getLayout());
			// Recoverable funids lose their controller's main page and their history entries.
			// Stepping i and focusIndex back assumes one container before the current page was
			// removed.
			for (int i = 0; i < focusIndex; ++i) {
				final ViewGroup container = (ViewGroup) pageView.getChildAt(i);
				final ComponentCallback child = (ComponentCallback) container.getChildAt(0);
				final BasePage controller = child.getController();
				final int funid = controller.getFunId();
				if (ErrorCodes.isRecoverableCode(funid)) {
					// 1. 回收该控制器的主页面
					recyclePage(getPageDataAt(controller, 0));
					// 2. 移除对应的history
					removeHistoryEntries(funid);
					// 3. 重置循环变量
					--i;
					--focusIndex;
				}
			}
		}
	}

	/**
	 * 清空历史记录
	 */
	public void clearHistory() {
		// Leaves the cursor at 0 on an empty list, which addHistory and matchesHistory rely on.
		historyIndex = 0;
		history.clear();
		System.gc();
	}

	public boolean goBack() {
		final GGBookMini activity = GGBookMini.getInstance();
		final PageView pageView = activity.getPageView();
		// A running animation swallows the request, returning true without moving.
		if (pageView.isAnimating()) {
			return true;
		}
		--historyIndex;
		// At the first entry the cursor stays at 0 and false is returned, so the caller can handle
		// leaving.
		if (historyIndex < 0) {
			// 第一页
			historyIndex = 0;
			return false;
		}
		// Trimming runs after the cursor moves, so it sees the entry being returned to as the
		// current one.
		trimHistory();
		getCurrentController().getFunId();
		pageView.slide(0, false);
		return true;
	}

	/**
	 * 清空加载监听者
	 */
	public void clearLoadListeners() {
		pageLoadListeners.clear();
	}

	public void destroy() {
		// The instance is cleared first, so later getInstance calls build a new manager. This
		// object's history and listeners end up null, so it should not be used again.
		instance = null;
		if (null != cachedControllers) {
			final int size = cachedControllers.size();
			for (int i = 0; i < size; ++i) {
				final BasePage controller = (BasePage) cachedControllers.get(i);
				controller.release();
			}
			cachedControllers.clear();
		}

		if (null != history) {
			history.clear();
			history = null;
		}

		if (null != pageLoadListeners) {
			pageLoadListeners.clear();
			pageLoadListeners = null;
		}

		System.gc();
	}

	/**
	 * Returns the list itself, so the caller's changes alter the cache.
	 */
	public List getCachedControllers() {
		return cachedControllers;
	}

}
