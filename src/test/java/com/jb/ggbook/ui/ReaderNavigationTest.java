/*
 * Checks UrlHelper's query-string handling and its mapping of a URL and funid to a controller
 * category number. Also checks how PageManager trims its back history. The history check fills the
 * shared PageManager singleton with HistoryItem entries, calls the private static trimHistory by
 * reflection and reads the private history field back. It therefore depends on those member names,
 * and on clearHistory emptying the list first.
 */
package com.jb.ggbook.ui;

import static org.junit.Assert.assertEquals;

import com.jb.ggbook.ui.task.UrlHelper;

import org.junit.Test;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

/** Page URLs, the controller kind chosen from a funid, and how going back trims the history. */
public class ReaderNavigationTest {

	/**
	 * The titl value is percent-encoded, so the first lookup shows getQueryParam returns it
	 * decoded.
	 */
	private static final String URL = "http://books.example/book60/page.jsp?funid=4009&bookid=12&titl=%E4%B9%A6";

	@Test
	public void queryParametersArePutReadReplacedAndRemoved() {
		assertEquals("书", UrlHelper.getQueryParam(URL, "titl"));
		assertEquals(12, UrlHelper.getIntParam(URL, "bookid"));
		// A missing key gives an empty string, and a value that is not a number gives 0.
		assertEquals("", UrlHelper.getQueryParam(URL, "id"));
		assertEquals(0, UrlHelper.getIntParam(URL, "titl"));
		// "mybookid" must not be taken for "bookid".
		assertEquals(7, UrlHelper.getIntParam("local://ggbook?mybookid=5&bookid=7", "bookid"));

		String put = UrlHelper.putQueryParam(URL, "bookid", 99);
		assertEquals("http://books.example/book60/page.jsp?funid=4009&bookid=99&titl=%E4%B9%A6", put);
		// The value comes back whole despite its space and ampersand, so it is not split into a
		// second parameter; an absent key is added.
		put = UrlHelper.putQueryParam(put, "p", "a b&c");
		assertEquals("a b&c", UrlHelper.getQueryParam(put, "p"));
		assertEquals("local://ggbook?funid=-3001", UrlHelper.appendParam("local://ggbook", "funid", -3001));

		// Unlike putQueryParam, replaceQueryParam leaves the URL unchanged when the key is absent.
		assertEquals(URL, UrlHelper.replaceQueryParam(URL, "auto", 1));
		assertEquals(4010, UrlHelper.getIntParam(UrlHelper.replaceQueryParam(URL, "funid", 4010), "funid"));

		// Removal takes the separator with the pair whether it is first, last or alone; a lone
		// pair leaves no question mark.
		assertEquals("http://books.example/book60/page.jsp?bookid=12&titl=%E4%B9%A6", UrlHelper.removeQueryParam(URL, "funid"));
		assertEquals("http://books.example/book60/page.jsp?funid=4009&bookid=12", UrlHelper.removeQueryParam(URL, "titl"));
		assertEquals("local://ggbook", UrlHelper.removeQueryParam("local://ggbook?back=1", "back"));

		// Returns the names of parameters whose value is a brace placeholder, literal or
		// percent-encoded, in order; a plain value is skipped.
		assertEquals("[pwd, price]", UrlHelper.extractPlaceholders("http://h/p?pwd={pwd}&a=1&price=%7Bp%7D").toString());
	}

	@Test
	public void funidChoosesTheControllerKind() {
		assertEquals(4, UrlHelper.codeCategory(URL, 4009));
		assertEquals(4, UrlHelper.codeCategory(URL, 4021));
		assertEquals(7, UrlHelper.codeCategory("local://ggbook?funid=-8", -8));
		assertEquals(3, UrlHelper.codeCategory("local://ggbook?funid=-2050", -2050));
		assertEquals(3, UrlHelper.codeCategory(URL, 4023));
		assertEquals(1, UrlHelper.codeCategory("local://ggbook?funid=-2060", -2060));
		assertEquals(6, UrlHelper.codeCategory(URL, -1));
		// funid 4022 gives 5 on the store URL but 2 on the payments URL, so the URL also decides
		// the category.
		assertEquals(5, UrlHelper.codeCategory(URL, 4022));
		assertEquals(2, UrlHelper.codeCategory("http://payments.example/easyrecharge/geturl.jsp", 4022));
		assertEquals(1, UrlHelper.codeCategory(URL, 4460));
	}

	/**
	 * Each call starts from an empty history so the cases stay apart. trimHistory is static, hence
	 * invoke(null), and the history comes back as a raw List.
	 */
	private static List trim(int... funids) throws Exception {
		PageManager manager = PageManager.getInstance();
		manager.clearHistory();
		for (int funid : funids) {
			manager.addHistory(new HistoryItem("local://ggbook?funid=" + funid, null, funid));
		}
		Method trim = PageManager.class.getDeclaredMethod("trimHistory");
		trim.setAccessible(true);
		trim.invoke(null);
		Field history = PageManager.class.getDeclaredField("history");
		history.setAccessible(true);
		return (List) history.get(manager);
	}

	private static String funids(List history) {
		StringBuilder sb = new StringBuilder();
		for (Object h : history) {
			sb.append(((HistoryItem) h).funid).append(' ');
		}
		return sb.toString().trim();
	}

	@Test
	public void goingBackTrimsPassedOverPages() throws Exception {
		// A reading page just before the current one is dropped.
		assertEquals("4444 4014 4013", funids(trim(4444, 4014, 4009, 4013)));
		// Pages between the first passed-over page and a later hub page are dropped.
		assertEquals("4444 4460 4013 4024", funids(trim(4444, 4009, 4014, 4460, 4013, 4024)));
		// Store pages only: nothing changes.
		assertEquals("4444 4014 4013 4024", funids(trim(4444, 4014, 4013, 4024)));
	}
}
