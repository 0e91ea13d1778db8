/*
 * Shares one running server across every test of a subclass. JUnit runs this start before the
 * subclass's own @BeforeClass methods, so those can already configure the server.
 */
package testutil;

import org.junit.AfterClass;
import org.junit.BeforeClass;

import stubserver.ReplacementServer;

/** A test class that talks to the replacement server: started before its first test, stopped after its last. */
public abstract class ServerTest {
    protected static ReplacementServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = ReplacementServer.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }
}
