/*
 * Checks that starting the MIDlet shows the main menu with its title and exactly two items, 阅读
 * then 接收文字.
 */
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.List;

import org.junit.Test;

public class StartTest {

	@Test
	public void startShowsTheMenu() throws Exception {
		List menu = Phone.start().list; // Phone.start waited for it on display
		assertEquals("蓝牙手机图书馆", menu.getTitle());
		assertEquals(2, menu.size());
		assertEquals("阅读", menu.getString(0));
		assertEquals("接收文字", menu.getString(1));
	}
}
