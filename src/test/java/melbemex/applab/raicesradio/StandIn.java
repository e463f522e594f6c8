/*
 * Test helper that starts a local server from stubs/server.py when nothing answers on PORT, stops
 * it on demand, and waits on asynchronous work by pumping the Robolectric main looper.
 * ensureRunning and stop share the one process field, so stop only works after ensureRunning
 * started the server itself. await and settle are the waiting steps the screen tests build on.
 */
package melbemex.applab.raicesradio;

import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.net.Socket;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the stand-in server of stubs/ on the port the settings name when nothing listens there,
 * and waits for the app's asynchronous work (network callbacks, MediaPlayer's prepare).
 */
public final class StandIn {
    public static final int PORT = 8765;
    private static Process process;

    private StandIn() {
    }

    public static synchronized void ensureRunning() throws Exception {
        // A server that is already listening, such as one started by hand, is reused, and process
        // stays null.
        if (listening()) {
            return;
        }
        process = new ProcessBuilder("python3", "stubs/server.py", String.valueOf(PORT))
                .redirectError(new File("target/stand-in.log")).redirectOutput(new File("target/stand-in.log"))
                .start();
        // The hook kills the server when the JVM exits, even if no test calls stop.
        Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
        await(StandIn::listening);
    }

    /** Stops the stand-in these tests started, so the next request fails to connect. */
    public static synchronized void stop() throws Exception {
        assertTrue("stop the stand-in started by hand before running the tests", process != null);
        process.destroy();
        process.waitFor();
        process = null;
        await(() -> !listening());
    }

    private static boolean listening() {
        // Any successful TCP connect counts as listening, and try-with-resources closes the socket
        // right away.
        try (Socket socket = new Socket("localhost", PORT)) {
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** Runs the main looper for the given time, so that answers still on their way land. */
    public static void settle(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        await(() -> System.currentTimeMillis() > end);
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // The main looper is advanced only when await runs on the main thread, so posted
            // callbacks due within each 20 ms step run. On other threads the loop only sleeps and
            // polls.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            }
            Thread.sleep(20);
        }
    }
}
