import java.net.ServerSocket;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/** The MIDlet started once per test JVM in MicroEmulator's headless mode, hosting BlueCove's emulated device manager. */
public class Phone {

	/**
	 * One MIDlet serves the whole test JVM, so books stored by one test stay for the next; each
	 * test uses its own book names.
	 */
	static BTBook_phone midlet;

	static synchronized BTBook_phone start() throws Exception {
		if (midlet == null) {
			// Port 0 picks a free port for BlueCove's registry; the PC-side processes are given
			// the same value.
			ServerSocket s = new ServerSocket(0);
			System.setProperty("bluecove.emu.rmiRegistryPort", String.valueOf(s.getLocalPort()));
			s.close();
			System.setProperty("bluecove.stack", "emulator");
			System.setProperty("bluecove.emu.rmiRegistry", "true");
			Headless.main(new String[] { "--usesystemclassloader", "--quiet", "BTBook_phone" });
			for (int i = 0; i < 100 && !(MIDletBridge.getCurrentMIDlet() instanceof BTBook_phone); i++)
				Thread.sleep(100);
			midlet = (BTBook_phone) MIDletBridge.getCurrentMIDlet();
			waitFor(midlet.list);
		}
		return midlet;
	}

	static Displayable current() {
		return Display.getDisplay(midlet).getCurrent();
	}

	/** Waits until the screen on display is d, as the event thread sets it. */
	static Displayable waitFor(Displayable d) throws InterruptedException {
		// Polls for up to 5 s (100 × 50 ms), since the event thread sets the screen.
		for (int i = 0; i < 100 && current() != d; i++)
			Thread.sleep(50);
		if (current() != d)
			throw new AssertionError("screen " + title(current()) + " instead of " + title(d));
		return d;
	}

	/**
	 * Waits until a screen of the given class is on display (an alert, a canvas), looking first once the event thread
	 * has shown it: the host ends whatever alert is on display when an earlier alert's timeout runs out.
	 */
	static Displayable waitFor(Class<?> type) throws InterruptedException {
		settle();
		for (int i = 0; i < 100 && !type.isInstance(current()); i++)
			Thread.sleep(50);
		if (!type.isInstance(current()))
			throw new AssertionError("screen " + title(current()) + " instead of a " + type.getSimpleName());
		return current();
	}

	static String title(Displayable d) {
		// null when nothing is on display.
		return d == null ? null : d.getClass().getSimpleName() + " " + d.getTitle();
	}

	/** A book of 100 numbered lines, some pages long. */
	static String lines(String tag) {
		StringBuffer text = new StringBuffer();
		// Each line is 第, the number, 行, the tag and five more characters: with a two-character
		// tag that is 10, 11 or 12 characters, 1092 in all.
		for (int i = 1; i <= 100; i++)
			text.append("第" + i + "行" + tag + "内容测试。");
		return text.toString();
	}

	static boolean has(List list, String item) {
		for (int i = 0; i < list.size(); i++)
			if (list.getString(i).equals(item))
				return true;
		return false;
	}

	/** Selects the item with the given text in a list, as the user moves to it. */
	static void select(List list, String item) {
		for (int i = 0; i < list.size(); i++)
			if (list.getString(i).equals(item)) {
				// Only moves the selection; callers send the command themselves.
				list.setSelectedIndex(i, true);
				return;
			}
		throw new AssertionError(item + " is not in " + list.getTitle());
	}

	/** Stores a book as the user does: the text in the receive box, 保存文字, a name, 确定; then back to the menu. */
	static void storeBook(String name, String text) throws Exception {
		menu("接收文字");
		ServerBox box = (ServerBox) waitFor(midlet.sb);
		box.setString(text);
		box.commandAction(box.com_savestr, box);
		waitFor(box.NameForm);
		box.NameText.setString(name);
		box.commandAction(box.com_savestrOK, box.NameForm);
		// Waits for the alert whatever its text.
		waitFor(Alert.class);
		box.commandAction(box.com_back, box);
		waitFor(midlet.list);
	}

	/** 阅读, then the book selected in the list. */
	static ShowBook openList(String book) throws Exception {
		menu("阅读");
		ShowBook books = (ShowBook) waitFor(midlet.cb);
		select(books, book);
		return books;
	}

	/** Stores a book, then 阅读, the book, 确定: its first page painted on the canvas. */
	static ShowBookCanvas readBook(String name, String text) throws Exception {
		storeBook(name, text);
		ShowBook books = openList(name);
		books.commandAction(books.com_ok, books);
		return paint();
	}

	/** Waits until the event thread has done what was asked of it so far (screen changes, painting). */
	static void settle() throws InterruptedException {
		final CountDownLatch done = new CountDownLatch(1);
		// callSerially runs after the events queued before it, so the latch falls once they are
		// done.
		Display.getDisplay(midlet).callSerially(new Runnable() {
			public void run() {
				done.countDown();
			}
		});
		// Returns after at most 5 s whether or not the runnable ran.
		done.await(5, TimeUnit.SECONDS);
	}

	/** Paints the canvas on display, once the host's own painting is done, and returns it. */
	static ShowBookCanvas paint() throws Exception {
		ShowBookCanvas canvas = (ShowBookCanvas) waitFor(ShowBookCanvas.class);
		settle();
		// Tests read the shown page after this paint, made on a 176 × 176 offscreen image.
		canvas.paint(Image.createImage(176, 176).getGraphics());
		return canvas;
	}

	/** Chooses an item of the main menu, as the user does. */
	static void menu(String item) throws Exception {
		// Starts the MIDlet first, so any test may run first.
		start();
		select(midlet.list, item);
		midlet.commandAction(List.SELECT_COMMAND, midlet.list);
	}
}
