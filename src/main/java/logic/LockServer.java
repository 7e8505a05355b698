/*
 * Holds the single-instance port. It binds with a backlog of one, then accepts and instantly
 * closes each connection until an IO error ends it.
 */
package logic;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

public class LockServer extends Thread {
	public static final int PORT = 61111;

	ServerSocket serverSocket = null;

	Socket clientSocket = null;

	@Override
	public void run() {

		try {
			serverSocket = new ServerSocket(PORT, 1);
			while (true) {
				clientSocket = serverSocket.accept();
				clientSocket.close();

			}
		} catch (IOException e) {

			return;
		}
	}

}
