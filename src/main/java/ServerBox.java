/*
 * A text box that collects text sent over Bluetooth. The receive command starts run on a new
 * thread, which makes the device discoverable, opens an RFCOMM (btspp) server and accepts
 * connections in a loop. Each connection is queued to a ClientProcessor worker thread, which reads
 * one UTF string and appends it to the box. isClosed is shared by both loops and the UI thread,
 * and cancelService sets it, closes the notifier and wakes the worker. Saving stores "name*text"
 * in the "BTBook" record store.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.bluetooth.DiscoveryAgent;
import javax.bluetooth.LocalDevice;
import javax.bluetooth.ServiceRecord;
import javax.bluetooth.UUID;
import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;
import javax.microedition.io.StreamConnectionNotifier;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public class ServerBox extends TextBox implements Runnable, CommandListener {

	/**
	 * Removed once the server is running and added again by cancelService, so only one accept
	 * thread is started at a time.
	 */
	Command com_pub = new Command("接受数据", Command.OK, 0);

	Command com_savestr = new Command("保存文字", Command.SCREEN, 1);

	Command com_back = new Command("返回", Command.BACK, 1);

	Command com_savestrOK = new Command("确定", Command.SCREEN, 1);
	Command com_savestrCancel = new Command("返回", Command.SCREEN, 1);
	/**
	 * Holds the name prefix for a saved record, at most 32 characters.
	 */
	TextField NameText = new TextField(null, null, 32, TextField.ANY);
	Form NameForm = null;

	LocalDevice localDevice;

	StreamConnectionNotifier notifier;

	ServiceRecord record;

	boolean isClosed;

	ClientProcessor processor;
	BTBook_phone midlet;
	/**
	 * The false argument selects the long 128-bit UUID form, and this UUID is placed in the server
	 * URL built in run.
	 */
	private static final UUID ECHO_SERVER_UUID = new UUID(
			"102030405060708090A0B0C0D0E0F010", false);

	private static final int SERVICE_TELEPHONY = 0x400000;

	public void run() {

		boolean isServiceBegin = false;

		try {

			// 获取LocalDevice实例

			localDevice = LocalDevice.getLocalDevice();

			// 设置设备被搜寻到的模式

			boolean succ = localDevice
					.setDiscoverable(DiscoveryAgent.GIAC);

			// If discoverable mode is refused, the message is appended to the box and the thread
			// ends without opening a server.
			if (!succ) {

				showInfo("无法设置设备发现模式");

				return;

			}

			// 设置用于接收服务请求的ServerSocket的地址

			StringBuffer sb = new StringBuffer("btspp://");

			sb.append("localhost").append(':');

			sb.append(ECHO_SERVER_UUID.toString());

			sb.append(";name=Echo Server");

			sb.append(";authorize=false");

			// 打开ServerSocket连接

			notifier = (StreamConnectionNotifier) Connector.open(sb.toString());

			record = localDevice.getRecord(notifier);

			// 指示已初始化完成

			isServiceBegin = true;

		} catch (Exception ex) {

			ex.printStackTrace();

		}

		// This flag is true only if every setup step succeeded, because any exception skips the
		// assignment.
		if (isServiceBegin) {

			removeCommand(com_pub);

			processor = new ClientProcessor();

			// When cancelService closes the notifier, acceptAndOpen throws, the loop continues and
			// sees isClosed, and the thread ends.
			while (!isClosed) {

				StreamConnection conn = null;

				try {

					conn = notifier.acceptAndOpen();// 基本只会阻塞于此

				} catch (IOException e) {

					continue;

				}

				processor.addConnection(conn);

			}

		} else {

			showInfo("初始化失败,退出");

		}

	}

	public ServerBox(BTBook_phone midlet) {
		// The box starts with a null initial text and holds up to 100000 characters.
		super("接收电脑方传入文字", null, 100000, TextField.ANY);
		this.midlet = midlet;
		addCommand(com_pub);
		addCommand(com_savestr);
		addCommand(com_back);
		setCommandListener(this);
	}

	public void publish() {
		isClosed = false;
		setString("");
		Thread th = new Thread(this);
		th.start();
	}

	/**
	 * Setting the flag comes first so that both loops see it once closing the notifier unblocks
	 * accept and notify wakes the waiting worker.
	 */
	public void cancelService() {
		isClosed = true;
		addCommand(com_pub);
		try {
			if (notifier != null)
				notifier.close();
		} catch (IOException e) {
		}
		if (processor != null)
			synchronized (processor) {
				processor.notify();
			}
	}

	public void commandAction(Command com, Displayable dis) {
		if (com == com_pub) {
			publish();
		} else if (com == com_savestr) {
			// The name form is built once and reused, with this object as its listener.
			if (NameForm == null) {
				NameForm = new Form("输入存储名字");
				NameForm.append(NameText);
				NameForm.addCommand(com_savestrOK);
				NameForm.addCommand(com_savestrCancel);
				NameForm.setCommandListener(this);
			}
			midlet.showNameForm(NameForm);
		} else if (com == com_savestrOK) {
			ByteArrayOutputStream toStore = new ByteArrayOutputStream();
			byte[] b = null;
			DataOutputStream dos = new DataOutputStream(toStore);
			try {
				// For example, a name "ch1" with text "abc" stores "ch1*abc" after writeUTF's
				// two-byte length prefix, and an encoded form longer than 65535 bytes throws an
				// IOException, which shows the failure alert.
				dos.writeUTF(NameText.getString() + "*" + this.getString());
				b = toStore.toByteArray();
			} catch (IOException e) {
				Alert alert = new Alert("失败", "保存文字失败", null,
						AlertType.INFO);
				alert.setTimeout(3000);
				midlet.setDisplayer(alert);
				return;
			}
			RecordStore bookRs = null;
			try {
				// Creates the store if it is missing, and each save adds a new record, even when
				// the name repeats.
				bookRs = RecordStore.openRecordStore("BTBook", true);
				bookRs.addRecord(b, 0, b.length);
				bookRs.closeRecordStore();

				Alert alert = new Alert("成功", "保存文字成功", null, AlertType.INFO);
				alert.setTimeout(3000);
				midlet.setDisplayer(alert);
			} catch (RecordStoreException e) {
				Alert alert = new Alert("失败", "保存文字失败", null, AlertType.INFO);
				alert.setTimeout(3000);
				midlet.setDisplayer(alert);
			}

		} else if (com == com_savestrCancel) {
			midlet.showServerBox();
		} else {// com_back
			cancelService();
			midlet.showMainMenu();
		}
	}

	/**
	 * Reads exactly one UTF string per connection and returns null if anything fails.
	 */
	private String readInputString(StreamConnection conn) {

		String out = null;

		try {

			// 读取客户端发来的UTF字符串

			DataInputStream is =conn.openDataInputStream(); 

			out = is.readUTF();

			is.close();

		} catch (Exception ex) {

			ex.printStackTrace();

		}

		return out;

	}

	/**
	 * Appends the text directly to the current contents with no separator.
	 */
	private void showInfo(String info) {

		StringBuffer sb = new StringBuffer(getString());

		sb.append(info);

		setString(sb.toString());

	}

	private void processConnection(StreamConnection conn) {

		// 从流中读取所有字节的输入

		String inputStr = readInputString(conn);
		// Restores the receiving title, which an earlier end marker may have changed.
		if (getTitle() != "接收电脑方传入文字")
			setTitle("接收电脑方传入文字");
		try {

			conn.close();

		} catch (IOException e) {

		}

		if (inputStr == null)
			return;

		// A message starting with the six-character marker "&*#end" is the last one, so
		// "&*#endxyz" appends "xyz" and prompts the user to save.
		if (inputStr.startsWith("&*#end")) {
			setTitle("输入完成，请保存");
			showInfo(inputStr.substring(6, inputStr.length()));
		} else
			showInfo(inputStr);

	}

	/**
	 * Handles queued connections one at a time in arrival order on its own thread, which starts in
	 * the constructor.
	 */
	private class ClientProcessor implements Runnable {

		private Thread processorThread;

		private Vector queue = new Vector();

		private boolean isOk = true;

		ClientProcessor() {

			processorThread = new Thread(this);

			processorThread.start();

		}

		public void run() {

			while (!isClosed) {

				synchronized (this) {

					// Waits only when the queue is empty, and is woken by addConnection or
					// cancelService.
					if (queue.size() == 0) {

						try {

							this.wait(); // 无操作时阻塞自身线程

						} catch (InterruptedException e) {

						}

					}

				}

				// Closing takes priority over connections that are still queued, which stay
				// unprocessed.
				if (isClosed) {

					break;

				}

				StreamConnection conn = null;

				// The item is taken under the same lock that addConnection uses, while processing
				// runs outside the lock so new connections can still be queued.
				synchronized (this) {

					// 获取第一个加入的连接

					conn = (StreamConnection) queue.firstElement();

					// 从队列中移除

					queue.removeElementAt(0);

				}

				// 处理请求链接

				processConnection(conn);

			}

		}

		void addConnection(StreamConnection conn) {

			synchronized (this) {

				// 加入处理队列

				queue.addElement(conn);

				// 唤醒线程进行处理

				this.notify();

			}

		}

	}

}
