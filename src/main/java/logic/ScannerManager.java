package logic;

public class ScannerManager {

	/**
	 * Start the card scan loop on a thread of its own
	 */
	public void StartScanner() {
		new Thread(new CaptureCard()).start();
	}

}
