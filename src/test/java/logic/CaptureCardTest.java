/*
 * Tests the scanner against the stub reader, with card UIDs fed as lines of standard input:
 * scanned UIDs land in a focused text area, supported readers connect with their protocol, and
 * another reader leaves cc.ct null.
 */
package logic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;

import javax.swing.JFrame;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.junit.Test;

// Runs with the stand-in reader of stubs/ as the default terminal factory (see pom.xml).
public class CaptureCardTest {

	/**
	 * All card lines are supplied at once, so input, and with it the stub reader, ends right after
	 * the last card.
	 */
	static void reader(String name, String cards) {
		System.setProperty("stub.reader", name);
		System.setIn(new ByteArrayInputStream(cards.getBytes()));
	}

	@Test
	public void pastesEachCardOnceIntoTheFocusedWindow() throws Exception {
		PipedOutputStream cards = new PipedOutputStream();
		System.setProperty("stub.reader", "OMNIKEY CardMan 5x21-CL 0");
		// A pipe lets each card be laid at its own time; closing it at the end ends input, which
		// must stop the scan thread.
		System.setIn(new PipedInputStream(cards));
		JTextArea area = new JTextArea();
		JFrame frame = new JFrame();
		SwingUtilities.invokeAndWait(() -> {
			frame.add(area);
			frame.setSize(400, 200);
			frame.setVisible(true);
			area.requestFocus();
		});
		// Waits up to about five seconds for focus, since the text is checked in the focused area.
		for (int i = 0; i < 50 && !area.isFocusOwner(); i++) {
			Thread.sleep(100);
		}
		assertTrue("no focus", area.isFocusOwner());
		Thread scan = new Thread(new CaptureCard());
		scan.start();
		for (String uid : new String[] { "04A1B2C3", "04112233445566", "0102030405060708090A" }) {
			cards.write((uid + "\n").getBytes());
			cards.flush();
			Thread.sleep(1000);
		}
		Thread.sleep(6000); // the last card stays on for longer than 5 s
		cards.close();
		scan.join(10000);
		assertFalse("scanner did not end with the input", scan.isAlive());
		String[] text = new String[1];
		SwingUtilities.invokeAndWait(() -> text[0] = area.getText());
		frame.dispose();
		// The 4- and 7-byte UIDs come out byte-reversed (04A1B2C3 gives C3B2A104), the 10-byte one
		// as laid, each once on its own line though it stays on a second or more.
		assertEquals("C3B2A104\n66554433221104\n0102030405060708090A\n", text[0]);
	}

	@Test
	public void supportedReadersConnectWithTheirProtocol() throws Exception {
		for (String[] r : new String[][] { { "OMNIKEY CardMan 5x21-CL 0", "T=0" },
				{ "ACS ACR1222 3S PICC Reader PICC 0", "T=1" } }) {
			reader(r[0], "04A1B2C3\n");
			CardReader rdr = new CardReader();
			assertEquals(r[1], rdr.establishConnection(rdr.getDefaultTerminal()).getProtocol());
		}
	}

	@Test
	public void otherReaderIsNotUsed() {
		reader("SCM Microsystems SCR3310 0", "04A1B2C3\n");
		CaptureCard cc = new CaptureCard();
		cc.run();
		assertNull(cc.ct);
	}
}
