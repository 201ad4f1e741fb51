/*
 * Drives the reading screens through the shared Phone helpers to check that bookmarks and search
 * land on the right page of a stored book. Each step fires a screen's command directly, waits
 * until the expected screen is on display, then compares strBookText with the slice of the source
 * text that one page of nwidthNum × nheightNum characters holds. saveBookmark and openBookmark
 * wrap the bookmark dialogs, and searchAndRead runs a search that must have exactly one hit and
 * jumps into the book from it.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class BookmarkSearchTest {

	/**
	 * Bookmarks the page now painted on canvas: the name is typed before OK is fired, and the step
	 * fails unless the success alert follows.
	 */
	static void saveBookmark(ShowBook books, ShowBookCanvas canvas, String name) throws Exception {
		books.commandAction(books.com_SaveBookMarker, canvas);
		Phone.waitFor(books.BookMarkerNameForm);
		books.BookMarkerNameText.setString(name);
		books.commandAction(books.com_SaveBookMarkerOk, books.BookMarkerNameForm);
		assertEquals("保存书签成功", ((Alert) Phone.waitFor(Alert.class)).getString());
	}

	/**
	 * Opens the named bookmark from a freshly shown list, then repaints so that strBookText holds
	 * the page the bookmark points to.
	 */
	static ShowBookCanvas openBookmark(ShowBook books, String name) throws Exception {
		books.commandAction(books.com_OpenBookMarkerList, books);
		Phone.waitFor(books.ShowBookMarkerList);
		Phone.select(books.ShowBookMarkerList, name);
		books.commandAction(books.com_OpenBookMarkerOk, books.ShowBookMarkerList);
		return Phone.paint();
	}

	@Test
	public void bookmarkOnPage2OpensPage2FromANewList() throws Exception {
		String text = Phone.lines("书签") + "*注";
		ShowBookCanvas canvas = Phone.readBook("书签书", text);
		ShowBook books = canvas.mainList;
		// Characters per page, e.g. nwidthNum 10 and nheightNum 10 give 100, so the second page is
		// text[100, 200).
		int page = canvas.nwidthNum * canvas.nheightNum;
		canvas.keyPressed(canvas.getKeyCode(Canvas.DOWN));
		Phone.paint();
		String page2 = text.substring(page, 2 * page);
		assertEquals(page2, books.strBookText);
		saveBookmark(books, canvas, "mark2");
		// A second name that begins with the first checks that opening and deleting "mark2" match
		// the whole name.
		saveBookmark(books, canvas, "mark2页");
		books.commandAction(books.com_cancel, books);
		Phone.waitFor(Phone.midlet.list);

		// Reopening the book from the main menu checks that the bookmark was stored, not only held
		// by the earlier screen.
		books = Phone.openList("书签书");
		ShowBookCanvas marked = openBookmark(books, "mark2");
		assertEquals(page2, books.strBookText);
		// A bookmark saved from a page reached through a bookmark must point at that same page.
		saveBookmark(books, marked, "again");
		openBookmark(books, "again");
		assertEquals(page2, books.strBookText);

		books.commandAction(books.com_OpenBookMarkerList, books);
		Phone.select(books.ShowBookMarkerList, "mark2");
		books.commandAction(books.com_DelBookMarker, books.ShowBookMarkerList);
		assertFalse(Phone.has(books.ShowBookMarkerList, "mark2"));
		// Reopening the list reads it again, so the deletion must have been stored, and the
		// look-alike "mark2页" must still be there.
		books.commandAction(books.com_OpenBookMarkerList, books);
		assertFalse(Phone.has(books.ShowBookMarkerList, "mark2"));
		assertTrue(Phone.has(books.ShowBookMarkerList, "mark2页"));
	}

	/** 搜索 for the term, 打开 the one hit, then 从这里看书; returns where the hit is. */
	static int searchAndRead(ShowBook books, String text, String term) throws Exception {
		books.commandAction(books.com_InputSearchText, books);
		Phone.waitFor(books.strSearchText);
		books.strSearchText.setString(term);
		books.commandAction(books.com_SearchOk, books.strSearchText);
		Phone.waitFor(books.ShowSearchReturn);
		// The result label is built from this offset, e.g. a term at offset 3 is listed as "第3个字:"
		// followed by the term.
		int hit = text.indexOf(term);
		assertEquals(1, books.ShowSearchReturn.size());
		assertEquals("第" + hit + "个字:" + term, books.ShowSearchReturn.getString(0));
		books.ShowSearchReturn.setSelectedIndex(0, true);
		books.commandAction(books.com_OpenSearchListSelect, books.ShowSearchReturn);
		Phone.waitFor(books.ShowSearchstrTextBox);
		// The preview holds the 50 characters from the hit, so the text must reach at least hit +
		// 50.
		assertEquals(text.substring(hit, hit + 50), books.ShowSearchstrTextBox.getString());
		// Going back to the results and opening the hit again checks the list still works after a
		// return, before 从这里看书 opens the book.
		books.commandAction(books.com_ReturnSearchList, books.ShowSearchstrTextBox);
		Phone.waitFor(books.ShowSearchReturn);
		books.commandAction(books.com_OpenSearchListSelect, books.ShowSearchReturn);
		books.commandAction(books.com_OpenSearch_Book, books.ShowSearchstrTextBox);
		return hit;
	}

	@Test
	public void searchHitOpensThePageThatHoldsIt() throws Exception {
		String text = "三个字" + Phone.lines("搜索");
		Phone.storeBook("搜索书", text);
		ShowBook books = Phone.openList("搜索书");
		int hit = searchAndRead(books, text, "第30行");
		ShowBookCanvas canvas = Phone.paint();
		int page = canvas.nwidthNum * canvas.nheightNum;
		// The page that holds the hit starts at hit rounded down to a page multiple, e.g. hit 750
		// with a 100-character page shows 700 to 799.
		String shown = text.substring(hit / page * page, hit / page * page + page);
		assertTrue(shown.indexOf("第30行") >= 0);
		assertEquals(shown, books.strBookText);
		saveBookmark(books, canvas, "hit30");
		// Saving a fragment from the canvas fills the text box with the page on display.
		books.commandAction(books.com_savebook, canvas);
		Phone.waitFor(books.strText);
		assertEquals(shown, books.strText.getString());

		// a hit that is the first character of a page
		searchAndRead(books, text, text.substring(2 * page, 2 * page + 22));
		Phone.paint();
		assertEquals(text.substring(2 * page, 3 * page), books.strBookText);

		// A bookmark taken before the later searches must still open its own page.
		openBookmark(books, "hit30");
		assertEquals(shown, books.strBookText);

		// a search text that holds the 个 of the hit's label
		searchAndRead(books, text, "三个字");
		Phone.paint();
		// A hit at offset 0 opens the first page.
		assertEquals(text.substring(0, page), books.strBookText);
	}
}
