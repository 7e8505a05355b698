package logic;

import java.util.List;
import java.util.ListIterator;

import javax.smartcardio.Card;
import javax.smartcardio.CardChannel;
import javax.smartcardio.CardException;
import javax.smartcardio.CardTerminal;
import javax.smartcardio.CommandAPDU;
import javax.smartcardio.ResponseAPDU;
import javax.smartcardio.TerminalFactory;

public class CardReader {
	private int cardType;

	/**
	 * Retrieve the first supported terminal and remember its card type
	 * 
	 */
	public CardTerminal getDefaultTerminal() throws Exception {
		try {
			// Get the terminal factory object.
			TerminalFactory factory = TerminalFactory.getDefault();

			// List the available terminals
			List<CardTerminal> terminals = factory.terminals().list();
			ListIterator<CardTerminal> terminalsIterator = terminals
					.listIterator();

			// Only the first terminal whose name exactly matches one of two reader names is used.
			// Otherwise null is returned.
			if (terminals.size() > 0) {

				// Loop through available terminals
				while (terminalsIterator.hasNext()) {

					CardTerminal terminal = terminalsIterator.next();

					if ((terminal.getName().equals("OMNIKEY CardMan 5x21-CL 0"))) {
						// cardType later picks the protocol string, "T=0" or "T=1", in
						// establishConnection.
						cardType = 0; // OmniKey Reader

						return terminal;
					} else if ((terminal.getName()
							.equals("ACS ACR1222 3S PICC Reader PICC 0"))) {
						cardType = 1; // ACS Reader

						return terminal;
					}

				}
			}
		} catch (Exception e) {
			throw e;
		}
		return null;
	}

	/**
	 * Convert a byte array to hexadecimal then to a readable string
	 * 
	 * @param c
	 *            a byte array read from a SmartCard to be converted to a
	 *            readable string
	 */
	public static String byteArrayToHexString(byte[] c) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < c.length; i++) {
			byte b = c[i];
			// We need to omit the postfix of the byte array, when it is read
			// from a SmartCard
			if (i <= c.length - 3) {
				sb.append(String.format("%02X", b));
			}
		}

		System.out.println("UID: " + sb.toString() + "");

		// IDs of up to 7 bytes (14 hex chars) get their byte order reversed. For example,
		// "0A1B2C3D" becomes "A0B1C2D3" per pair, and then "3D2C1B0A" after the whole string is
		// reversed.
		if (sb.length() < 15) {
			StringBuilder result = new StringBuilder();
			for (int i = 0; i <= sb.length() - 2; i = i + 2)

			{
				result.append(new StringBuilder(sb.substring(i, i + 2)).reverse());
			}
			return result.reverse().toString();
		}

		return sb.toString();
	}

	/**
	 * Read the card's default id
	 * 
	 */
	public String readID(Card c) {
		String responce = null;

		if (c != null) {
			try {
				CardChannel cc = c.getBasicChannel();

				// Command to read the default id of a specific SmartCard
				byte[] baReadUID = new byte[] { (byte) 0xFF, (byte) 0xCA, 0x00, 0x00, 0x00 };

				ResponseAPDU r = cc.transmit(new CommandAPDU(baReadUID));
				if (r.getSW() != 0x9000) {
					return null;
				}

				byte[] temp = r.getBytes();

				responce = byteArrayToHexString(temp);

				System.out.print(baReadUID.toString());

				return responce;
			} catch (Exception ex) {
				c = null;
				return null;
			}
		}

		return responce;
	}

	/**
	 * Establish a connection to a SmartCard card using the "T=[cardType]"
	 * Protocol
	 * 
	 * @param ct
	 *            the CardTerminal to wait on and connect through
	 */
	public Card establishConnection(CardTerminal ct) throws CardException {
		String p = "T=" + cardType;
		Card card = null;
		try {
			// After a 1 s timeout, connect is still tried. With no card present it throws, and the
			// caller catches that.
			ct.waitForCardPresent(1000);

			card = ct.connect(p);

		} catch (CardException e) {

			throw e;
		}
		return card;
	}

}
