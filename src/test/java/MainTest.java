/*
 * Starts Main as a separate JVM twice and checks that the second copy exits with status 1 within
 * ten seconds while the first, holding LockServer.PORT, keeps running.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.Socket;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

import logic.LockServer;

public class MainTest {

	static Process start() throws Exception {
		return new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", "target/classes", "Main")
				.inheritIO().start();
	}

	@Test
	public void secondCopyExitsWhileFirstHoldsThePort() throws Exception {
		Process first = start();
		try {
			// Wait until the first copy holds the port.
			for (int i = 0; ; i++) {
				try (Socket s = new Socket("localhost", LockServer.PORT)) {
					break;
				} catch (Exception e) {
					// Gives up after about 100 tries of 100 ms, or at once if the first copy has
					// died.
					assertTrue("first copy never took the port", i < 100 && first.isAlive());
					Thread.sleep(100);
				}
			}
			Process second = start();
			assertTrue(second.waitFor(10, TimeUnit.SECONDS));
			assertEquals(1, second.exitValue());
			assertTrue(first.isAlive());
		} finally {
			first.destroy();
			first.waitFor();
		}
	}
}
