/*
 * Runs on its own thread: it asks CardReader for a supported terminal, then loops until
 * interrupted. Each pass waits for a card, reads its ID, copies it to the system clipboard and
 * types Ctrl+V then Enter into whatever window has focus. It then waits for the card to be
 * removed. No terminal, or an error finding one, means nothing is read.
 */
package logic;

import java.awt.Robot;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.event.KeyEvent;

import javax.smartcardio.Card;
import javax.smartcardio.CardTerminal;

public class CaptureCard implements Runnable {

	CardReader rdr;
	CardTerminal ct;
	Card c = null;

	@Override
	public void run() {

		rdr = new CardReader();

		try {
			ct = rdr.getDefaultTerminal();
		} catch (Exception e) {

			Thread.currentThread().interrupt();

		}
		c = null;
		if (ct != null) {
			read();
		}

	}

	private void read() {
		Toolkit toolkit = Toolkit.getDefaultToolkit();
		Clipboard clipboard = toolkit.getSystemClipboard();

		while (!Thread.currentThread().isInterrupted()) {

			try {
				c = rdr.establishConnection(ct);
			} catch (Exception e) {
				// Losing all readers interrupts this thread, so the loop ends once the current
				// pass finishes.
				if ((e.getCause().getMessage()
						.equals("SCARD_E_NO_READERS_AVAILABLE"))) {
					Thread.currentThread().interrupt();
				}
			}

			try {
				String responce = rdr.readID(c);
				// readID gives null when no card connected or the read failed, so nothing is
				// pasted.
				if (responce != null) {
					StringSelection strSel = new StringSelection(responce);
					clipboard.setContents(strSel, null);
					Robot rob = new Robot();
					rob.keyPress(KeyEvent.VK_CONTROL);
					rob.keyPress(KeyEvent.VK_V);
					rob.keyRelease(KeyEvent.VK_V);
					rob.keyRelease(KeyEvent.VK_CONTROL);
					rob.keyPress(KeyEvent.VK_ENTER);
					rob.keyRelease(KeyEvent.VK_ENTER);

				}

				// This waits until the card leaves, so a card held on the reader is not
				// pasted again on every pass.
				ct.waitForCardAbsent(0);

			} catch (Exception e) {

			}

		}

	}
}
