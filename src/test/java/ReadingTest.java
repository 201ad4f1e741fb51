/*
 * Checks the book list, paging, saved fragments and a search with no hit by firing each screen's
 * commands and waiting, through the Phone helpers, for the screen that should follow. Books are
 * first stored through the receive box, then opened from the 阅读 list, and pages are compared as
 * slices of nwidthNum × nheightNum characters of the stored text.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class ReadingTest {

	@Test
	public void listedBooksAndDelete() throws Exception {
		Phone.storeBook("甲书", "甲书的文字。");
		Phone.storeBook("甲书续", "甲书续的文字。");
		Phone.storeBook("乙书", "乙书的文字*注。");
		ShowBook books = Phone.openList("甲书");
		assertTrue(Phone.has(books, "乙书"));
		// A book whose text holds an asterisk is listed by its name alone, not joined to its text.
		assertFalse(Phone.has(books, "乙书*乙书的文字"));
		books.commandAction(books.com_cancel, books);
		Phone.waitFor(Phone.midlet.list);

		books = Phone.openList("甲书");
		// Deletes the selected book; 甲书续, whose name starts with 甲书, must survive, also after the
		// list is read again.
		books.commandAction(books.com_del, books);
		assertFalse(Phone.has(books, "甲书"));
		books = Phone.openList("乙书");
		assertFalse(Phone.has(books, "甲书"));
		assertTrue(Phone.has(books, "甲书续"));
	}

	@Test
	public void pagesDownAndUp() throws Exception {
		String text = Phone.lines("翻页");
		ShowBookCanvas canvas = Phone.readBook("翻页书", text);
		ShowBook books = canvas.mainList;
		int page = canvas.nwidthNum * canvas.nheightNum;
		assertEquals(text.substring(0, page), books.strBookText);
		// DOWN then a repaint shows the next slice of the text, and UP goes back to the first.
		canvas.keyPressed(canvas.getKeyCode(Canvas.DOWN));
		Phone.paint();
		assertEquals(text.substring(page, 2 * page), books.strBookText);
		canvas.keyPressed(canvas.getKeyCode(Canvas.UP));
		Phone.paint();
		assertEquals(text.substring(0, page), books.strBookText);
		// Returning from the canvas must put the book list back on display.
		books.commandAction(books.com_ReturnBookList, canvas);
		Phone.waitFor(books);
	}

	@Test
	public void saveOpenAndDeleteAFragment() throws Exception {
		String text = Phone.lines("片段");
		ShowBookCanvas canvas = Phone.readBook("片段书", text);
		ShowBook books = canvas.mainList;
		canvas.keyPressed(canvas.getKeyCode(Canvas.DOWN));
		Phone.paint();
		// The page is taken from strBookText after the repaint, so it is what the canvas actually
		// shows.
		String page2 = books.strBookText;
		books.commandAction(books.com_savebook, canvas);
		Phone.waitFor(books.strText);
		assertEquals(page2, books.strText.getString());
		books.commandAction(books.com_saveOk, books.strText);
		Phone.waitFor(books.NameForm);
		books.NameText.setString("片段一");
		books.commandAction(books.com_saveName, books.NameForm);
		assertEquals("保存文字成功", ((Alert) Phone.waitFor(Alert.class)).getString());
		// A second save reuses the name form without a new save step, storing "注*释" as 片段一续, so
		// the list then holds two fragments.
		books.strText.setString("注*释");
		books.NameText.setString("片段一续");
		books.commandAction(books.com_saveName, books.NameForm);

		books.commandAction(books.com_ShowSavesTextList, books);
		Phone.waitFor(books.ShowBookList);
		assertEquals(2, books.ShowBookList.size());
		Phone.select(books.ShowBookList, "片段一");
		books.commandAction(books.com_OpenSaveBookOk, books.ShowBookList);
		Phone.waitFor(books.strSaveTextBox);
		assertEquals(page2, books.strSaveTextBox.getString());
		books.commandAction(books.com_OpenSaveBookTextCancel, books.strSaveTextBox);
		Phone.waitFor(books.ShowBookList);
		// Deleting 片段一 must remove it, also after the list is shown again, and leave 片段一续.
		books.commandAction(books.OpenSaveBookDel, books.ShowBookList);
		assertFalse(Phone.has(books.ShowBookList, "片段一"));
		books.commandAction(books.com_ShowSavesTextList, books);
		assertFalse(Phone.has(books.ShowBookList, "片段一"));
		assertTrue(Phone.has(books.ShowBookList, "片段一续"));
	}

	@Test
	public void searchWithoutHitStaysInTheSearchBox() throws Exception {
		Phone.storeBook("无果书", "没有要找的字。");
		ShowBook books = Phone.openList("无果书");
		books.commandAction(books.com_InputSearchText, books);
		Phone.waitFor(books.strSearchText);
		books.strSearchText.setString("蓝牙");
		books.commandAction(books.com_SearchOk, books.strSearchText);
		// With no hit no screen is awaited, so settle lets the event thread finish first; the
		// results stay empty and the search box stays on display.
		Phone.settle();
		assertEquals(0, books.ShowSearchReturn.size());
		assertEquals(books.strSearchText, Phone.current());
	}
}
