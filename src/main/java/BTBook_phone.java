/*
 * A MIDlet whose main menu has two entries: index 1 opens the shared ServerBox, which receives
 * text, and any other index builds a new ShowBook reader. The other screens call showMainMenu,
 * showServerBox, showNameForm and setDisplayer to switch the display back through this class, so
 * it is the single owner of screen changes.
 */
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class BTBook_phone extends MIDlet implements CommandListener{

	List list;
	ServerBox sb;
	ShowBook cb;

	protected void startApp() throws MIDletStateChangeException {

		list = new List("蓝牙手机图书馆", List.IMPLICIT);
		list.append("阅读", null);
		list.append("接收文字", null);
		list.setCommandListener(this);
		Display.getDisplay(this).setCurrent(list);
	}
	public void showString(String str){
		Displayable current=Display.getDisplay(this).getCurrent();
		Alert alert = new Alert(null, str,null, AlertType.INFO);
		alert.setTimeout(2000);
		// The two-argument setCurrent brings back the screen that was showing once the alert's
		// 2000 ms timeout ends.
		Display.getDisplay(this).setCurrent(alert,current);
	}
	public void showMainMenu(){
		Display.getDisplay(this).setCurrent(list);
	}
	protected void pauseApp() {

	}

	protected void destroyApp(boolean unconditional)

	throws MIDletStateChangeException {

	}

	public void commandAction(Command c, Displayable s) {

		// Only the implicit list's select command is handled, and any index other than 1 falls to
		// the reading branch.
		if (c == List.SELECT_COMMAND) {

			List slist = (List) s;

			int i = slist.getSelectedIndex();

			if (i == 1) {
				// One ServerBox is kept across visits, and on reuse isClosed is cleared because
				// the back command set it to true through cancelService.
				if(sb==null)
					sb = new ServerBox(this);
				else
					sb.isClosed=false;
				sb.setString("");
				sb.setTitle("接收电脑方传入文字");
				Display.getDisplay(this).setCurrent(sb);
			} else {

					// The old ShowBook is dropped and collection requested before a new one is
					// built, so every selection starts a fresh reader.
					cb = null;
					System.gc();
					cb = new ShowBook(this);
					Display.getDisplay(this).setCurrent(cb);

			}
		}
	}
	public void showNameForm(Form f){
		Display.getDisplay(this).setCurrent(f);
	}
	public void showServerBox(){
		Display.getDisplay(this).setCurrent(sb);
	}
	public void setDisplayer(Displayable d){
		Display.getDisplay(this).setCurrent(d);
	}
}
