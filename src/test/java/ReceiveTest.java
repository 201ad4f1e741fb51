/*
 * Runs the Bluetooth receive path end to end: the phone's ServerBox publishes a service on
 * BlueCove's emulated stack, and child JVMs act as the PC, reaching it through the registry port
 * Phone.start chose. The test's own main connects and sends nothing, then PCSender sends a text
 * longer than one piece, which must arrive whole. After the text is saved and read as a book, the
 * service threads must have stopped, and a second publish on the same box must receive the next
 * text.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.TimeUnit;

import javax.bluetooth.LocalDevice;
import javax.bluetooth.ServiceRecord;
import javax.microedition.io.Connector;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Displayable;

import org.junit.Test;

public class ReceiveTest {

	/** A PC that connects to the phone and sends nothing. */
	public static void main(String[] args) throws Exception {
		// Finds the phone's service by its UUID, opens a connection and closes it without writing.
		Connector.open(LocalDevice.getLocalDevice().getDiscoveryAgent().selectService(PCSender.ECHO_SERVER_UUID,
				ServiceRecord.NOAUTHENTICATE_NOENCRYPT, false)).close();
		// Ends the JVM with status 0 even if emulator threads are still running, which runOnPC
		// checks.
		System.exit(0);
	}

	static void runOnPC(String... mainAndArgs) throws Exception {
		// The surefire class path is used when set, else the JVM's own, so the child sees the same
		// classes.
		String cp = System.getProperty("surefire.test.class.path", System.getProperty("java.class.path"));
		List<String> cmd = new ArrayList<String>(Arrays.asList(
				System.getProperty("java.home") + "/bin/java", "-cp", cp, "-Dbluecove.stack=emulator",
				"-Dbluecove.emu.rmiRegistryPort=" + System.getProperty("bluecove.emu.rmiRegistryPort")));
		cmd.addAll(Arrays.asList(mainAndArgs));
		Process p = new ProcessBuilder(cmd).inheritIO().start();
		// waitFor with a timeout returns false when the child has not finished within two minutes.
		assertTrue("the PC side is done", p.waitFor(2, TimeUnit.MINUTES));
		assertEquals(0, p.exitValue());
	}

	/** The threads of the receive service that are alive: the accept loop and the connection worker. */
	static int serviceThreads() {
		// Counts each thread once if any frame of its stack belongs to a class whose name starts
		// with ServerBox, nested classes included.
		int n = 0;
		for (StackTraceElement[] stack : Thread.getAllStackTraces().values())
			for (StackTraceElement frame : stack)
				if (frame.getClassName().startsWith("ServerBox")) {
					n++;
					break;
				}
		return n;
	}

	/** Publishes the service as 接受数据 does, once the command is on the box. */
	static void publish(ServerBox box) throws Exception {
		// getCommands is not public, so reflection is needed to check that the command is on the
		// box before it is fired.
		Method commands = Displayable.class.getDeclaredMethod("getCommands");
		commands.setAccessible(true);
		assertTrue("接受数据 is on the box", ((Vector<?>) commands.invoke(box)).contains(box.com_pub));
		ServiceRecord before = box.record;
		box.commandAction(box.com_pub, box);
		// Publishing is done when the record changes; polls for up to ten seconds.
		for (int i = 0; i < 100 && box.record == before; i++)
			Thread.sleep(100);
		assertTrue("the service is published", box.record != before);
	}

	/** PCSender sends the file; waits until its last piece is in the box. */
	static void send(ServerBox box, File file) throws Exception {
		runOnPC("PCSender", file.getPath());
		// The title changes only once the piece marked as last has come in.
		for (int i = 0; i < 100 && !"输入完成，请保存".equals(box.getTitle()); i++)
			Thread.sleep(100);
		assertEquals("输入完成，请保存", box.getTitle());
	}

	@Test
	public void receiveTextFromThePCAndSaveItAsABook() throws Exception {
		BTBook_phone midlet = Phone.start();
		Phone.menu("接收文字");
		ServerBox box = (ServerBox) Phone.waitFor(midlet.sb);
		assertEquals("接收电脑方传入文字", box.getTitle());
		publish(box);

		runOnPC(ReceiveTest.class.getName());
		StringBuilder text = new StringBuilder("第一段：从电脑传来的文字。");
		// Longer than PIECE, so PCSender has to send at least two pieces over separate
		// connections.
		while (text.length() < PCSender.PIECE)
			text.append("蓝牙传书，一页一页地读。");
		text.append("\n第二段：这是最后一块。");
		File file = File.createTempFile("book", ".txt");
		Files.write(file.toPath(), text.toString().getBytes(StandardCharsets.UTF_8));
		send(box, file);
		// The box must hold the pieces joined in order, without the end marker.
		assertEquals(text.toString(), box.getString());

		box.commandAction(box.com_savestr, box);
		Phone.waitFor(box.NameForm);
		assertEquals("输入存储名字", box.NameForm.getTitle());
		// Cancelling the name form must return to the box with its text.
		box.commandAction(box.com_savestrCancel, box.NameForm);
		Phone.waitFor(box);
		box.commandAction(box.com_savestr, box);
		Phone.waitFor(box.NameForm);
		box.NameText.setString("电脑传来的书");
		box.commandAction(box.com_savestrOK, box.NameForm);
		assertEquals("保存文字成功", ((Alert) Phone.waitFor(Alert.class)).getString());
		box.commandAction(box.com_back, box);
		Phone.waitFor(midlet.list);

		Phone.menu("阅读");
		ShowBook books = (ShowBook) Phone.waitFor(ShowBook.class);
		Phone.select(books, "电脑传来的书");
		books.commandAction(books.com_ok, books);
		// The canvas must hold the whole received text, newline included.
		assertEquals(text.toString(), ((ShowBookCanvas) Phone.waitFor(ShowBookCanvas.class)).strRes);

		// 返回 stopped the service; 接收文字 and 接受数据 again receive the next text
		for (int i = 0; i < 50 && serviceThreads() > 0; i++)
			Thread.sleep(100);
		assertEquals(0, serviceThreads());
		Phone.menu("接收文字");
		// The same box is shown again and publishes a new record.
		publish((ServerBox) Phone.waitFor(box));
		Files.write(file.toPath(), "第二本书。".getBytes(StandardCharsets.UTF_8));
		send(box, file);
		// The box must hold only the new text, with nothing left over from the first.
		assertEquals("第二本书。", box.getString());
	}
}
