import java.net.Socket;

import logic.LockServer;
import logic.ScannerManager;

public class Main {
	static LockServer sds = null;

	/**
	 * doit must run first, so that a second instance exits before it starts its own scanner.
	 */
	public static void main(String[] args) {
		doit();
		ScannerManager sm = new ScannerManager();
		sm.StartScanner();
	}

	public static void doit() {
		try {
			// A successful connection means another instance already holds the port, so this one
			// quits. The literal must match LockServer.PORT.
			Socket t = new Socket("localhost", 61111);
			System.exit(1);
		} catch (Exception e) {
			sds = new LockServer();
			sds.start();
		}
	}

}
