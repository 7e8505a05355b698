// Stand-in for a PC/SC card reader, for machines that have none; not part of the main jar.
// stub.security registers it, and -Djavax.smartcardio.TerminalFactory.DefaultType=Stub makes it the
// default. One reader, named by -Dstub.reader; each line on standard input is the hex UID of a card
// laid on it until the next line, and the end of input unplugs it.

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.ByteBuffer;
import java.security.Provider;
import java.util.Arrays;
import java.util.HexFormat;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.smartcardio.ATR;
import javax.smartcardio.Card;
import javax.smartcardio.CardChannel;
import javax.smartcardio.CardException;
import javax.smartcardio.CardTerminal;
import javax.smartcardio.CardTerminals;
import javax.smartcardio.CommandAPDU;
import javax.smartcardio.ResponseAPDU;
import javax.smartcardio.TerminalFactorySpi;

/**
 * Its one Terminal changes card state only when a wait call takes the next queued input line, and
 * its Chip answers the UID command from that state.
 */
public class StubReader extends Provider {

	public StubReader() {
		super("StubReader", "1.0", "Stand-in PC/SC card reader");
		put("TerminalFactory.Stub", Factory.class.getName());
	}

	public static class Factory extends TerminalFactorySpi {
		public Factory(Object params) {
		}

		@Override
		protected CardTerminals engineTerminals() {
			Terminal t = new Terminal();
			return new CardTerminals() {
				@Override
				public List<CardTerminal> list(State state) {
					return t.unplugged ? List.of() : List.of(t);
				}

				@Override
				public boolean waitForChange(long timeout) {
					// Throws instead of waiting for a terminal or card change as the real
					// CardTerminals does.
					throw new UnsupportedOperationException();
				}
			};
		}
	}

	static class Terminal extends CardTerminal {
		final String name = System.getProperty("stub.reader", "OMNIKEY CardMan 5x21-CL 0");
		// Lines of standard input; "" marks its end.
		final BlockingQueue<String> lines = new LinkedBlockingQueue<>();
		boolean unplugged;
		String uid;
		Chip card;

		Terminal() {
			BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
			Thread t = new Thread(() -> {
				try {
					for (String l; (l = in.readLine()) != null;) {
						if (!l.isBlank()) {
							lines.add(l.trim());
						}
					}
				} catch (Exception e) {
				}
				lines.add("");
			});
			t.setDaemon(true);
			t.start();
		}

		@Override
		public String getName() {
			return name;
		}

		@Override
		public Card connect(String protocol) throws CardException {
			if (uid == null) {
				String why = unplugged ? "SCARD_E_NO_READERS_AVAILABLE" : "SCARD_E_NO_SMARTCARD";
				throw new CardException("connect() failed", new CardException(why));
			}
			return card = new Chip(this, protocol);
		}

		@Override
		public boolean isCardPresent() {
			return uid != null;
		}

		@Override
		public boolean waitForCardPresent(long timeout) throws CardException {
			if (uid == null && !unplugged) {
				next(timeout);
			}
			return uid != null;
		}

		@Override
		public boolean waitForCardAbsent(long timeout) {
			return uid == null || next(timeout);
		}

		// A card stays on until the next line takes it off and lays the next card, or unplugs the reader.
		boolean next(long timeout) {
			try {
				String l = lines.poll(timeout == 0 ? Long.MAX_VALUE : timeout, TimeUnit.MILLISECONDS);
				if (l != null) {
					unplugged = l.isEmpty();
					uid = unplugged ? null : l;
					card = null;
				}
				return l != null;
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				return false;
			}
		}
	}

	static class Chip extends Card {
		final Terminal t;
		final String protocol;

		Chip(Terminal t, String protocol) {
			this.t = t;
			this.protocol = protocol;
		}

		@Override
		public String getProtocol() {
			return protocol;
		}

		@Override
		public CardChannel getBasicChannel() {
			return new CardChannel() {
				@Override
				public ResponseAPDU transmit(CommandAPDU command) throws CardException {
					if (t.card != Chip.this) {
						throw new CardException("card removed");
					}
					byte[] get = { (byte) 0xFF, (byte) 0xCA, 0, 0, 0 };
					if (!Arrays.equals(command.getBytes(), get)) {
						return new ResponseAPDU(new byte[] { 0x6D, 0 });
					}
					byte[] uid = HexFormat.of().parseHex(t.uid);
					byte[] r = Arrays.copyOf(uid, uid.length + 2);
					r[uid.length] = (byte) 0x90;
					return new ResponseAPDU(r);
				}

				@Override
				public Card getCard() {
					return Chip.this;
				}

				@Override
				public int getChannelNumber() {
					return 0;
				}

				@Override
				public int transmit(ByteBuffer command, ByteBuffer response) {
					throw new UnsupportedOperationException();
				}

				@Override
				public void close() {
					throw new UnsupportedOperationException();
				}
			};
		}

		@Override
		public ATR getATR() {
			throw new UnsupportedOperationException();
		}

		@Override
		public CardChannel openLogicalChannel() {
			throw new UnsupportedOperationException();
		}

		@Override
		public void beginExclusive() {
			throw new UnsupportedOperationException();
		}

		@Override
		public void endExclusive() {
			throw new UnsupportedOperationException();
		}

		@Override
		public byte[] transmitControlCommand(int controlCode, byte[] command) {
			throw new UnsupportedOperationException();
		}

		/**
		 * Throws, where Card.disconnect in javax.smartcardio ends the connection; the other
		 * unsupported methods here throw likewise.
		 */
		@Override
		public void disconnect(boolean reset) {
			throw new UnsupportedOperationException();
		}
	}
}
