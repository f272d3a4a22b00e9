package pt.sapo.android.muzika;

import org.junit.AfterClass;
import org.junit.BeforeClass;

import stub.StandInServer;

/**
 * Tests that talk to the stand-in server, started once for their class at the port the app's
 * settings name.
 */
public abstract class StandInTest {

	protected static StandInServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		// The app's URLs name localhost:8642, so the server must listen on exactly that port.
		server = StandInServer.start(8642);
	}

	@AfterClass
	public static void stopServer() {
		// Stopping frees the port for the next test class.
		server.stop();
	}
}
