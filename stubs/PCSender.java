/*
 * Stand-in for the PC-side sender (电脑方), which is not part of this project.
 * It sends a UTF-8 text file to the phone's ServerBox over BlueCove's emulated stack
 * (run with -Dbluecove.stack=emulator; the phone's device manager is found on localhost,
 * port bluecove.emu.rmiRegistryPort, 8090 by default): it finds the service by its UUID,
 * then sends the text in pieces, one btspp connection and one writeUTF string a piece,
 * the last piece starting with &*#end.
 *
 * Usage: java PCSender FILE
 */
import java.io.DataOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import javax.bluetooth.DiscoveryAgent;
import javax.bluetooth.LocalDevice;
import javax.bluetooth.ServiceRecord;
import javax.bluetooth.UUID;
import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;

public class PCSender {

	/** Characters a piece: at most 3 bytes each in writeUTF, well under its 65535-byte limit. */
	static final int PIECE = 1000;

	static final UUID ECHO_SERVER_UUID = new UUID("102030405060708090A0B0C0D0E0F010", false);

	public static void main(String[] args) throws Exception {
		String text = new String(Files.readAllBytes(Paths.get(args[0])), StandardCharsets.UTF_8);
		DiscoveryAgent agent = LocalDevice.getLocalDevice().getDiscoveryAgent();
		String url = agent.selectService(ECHO_SERVER_UUID, ServiceRecord.NOAUTHENTICATE_NOENCRYPT, false);
		if (url == null) {
			System.err.println("no phone offers the service " + ECHO_SERVER_UUID);
			System.exit(1);
		}
		for (int start = 0; start < text.length() || start == 0; start += PIECE) {
			int end = Math.min(start + PIECE, text.length());
			String piece = text.substring(start, end);
			if (end == text.length())
				piece = "&*#end" + piece;
			StreamConnection conn = (StreamConnection) Connector.open(url);
			DataOutputStream dos = conn.openDataOutputStream();
			dos.writeUTF(piece);
			dos.close();
			conn.close();
		}
		System.out.println("sent " + text.length() + " characters");
		System.exit(0);
	}
}
