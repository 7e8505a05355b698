import java.net.Socket;

import logic.LockServer;
import logic.ScannerManager;

public class Main {
	static LockServer lockServer = null;

	/**
	 * ensureSingleInstance must run first, so that a second instance exits before it starts its own
	 * scanner.
	 */
	public static void main(String[] args) {
		ensureSingleInstance();
		ScannerManager sm = new ScannerManager();
		sm.StartScanner();
	}

	public static void ensureSingleInstance() {
		try {
			// A successful connection means another instance already holds the port, so this one quits.
			new Socket("localhost", LockServer.PORT);
			System.exit(1);
		} catch (Exception e) {
			lockServer = new LockServer();
			lockServer.start();
		}
	}

}
