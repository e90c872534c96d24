/*
 * Runs a Python stub server as a child process on the port named by the app's base address, and
 * helps tests wait for the app's answers. PORT is read once from strings.xml. start() ends any
 * earlier process, launches a new one that logs to target/server.log, and polls the port until it
 * accepts connections. stop() waits for the process to exit, so the next start can reuse the port.
 * idleUntil pumps Robolectric's main looper, ticket() reads back the last order the server logged,
 * and placeDevice feeds a location fix.
 */
package support;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Starts the replacement server of stubs/server on the port of json_base_address, and waits on Volley. */
public final class Backend {

    /** The port of json_base_address in the app's strings. */
    public static final int PORT = port();
    /**
     * The one running server process, or null. It is shared by start, stop and the shutdown hook.
     */
    private static Process server;

    static {
        // Destroys a server still running when the JVM exits, for example after a test class that
        // never stopped it.
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            if (server != null) {
                server.destroy();
            }
        }));
    }

    private Backend() {
    }

    private static int port() {
        try {
            String strings = new String(java.nio.file.Files.readAllBytes(new File("src/main/res/values/strings.xml").toPath()), "UTF-8");
            java.util.regex.Matcher m = java.util.regex.Pattern.compile("json_base_address\">http://[^:/]+:(\\d+)/").matcher(strings);
            return m.find() ? Integer.parseInt(m.group(1)) : 80;
        } catch (java.io.IOException e) {
            // This runs in the static initialiser of PORT, so an unreadable file makes the Backend
            // class fail to load.
            throw new IllegalStateException(e);
        }
    }

    /** Starts a fresh server (fresh state from the data file), with extra arguments such as "--data", path. */
    public static void start(String... args) throws Exception {
        // Stopping first frees the port and makes the new server load its data file from scratch.
        stop();
        List<String> cmd = new ArrayList<>(Arrays.asList("python3", "stubs/server/server.py", String.valueOf(PORT)));
        cmd.addAll(Arrays.asList(args));
        // stdout and stderr both go to target/server.log, which is rewritten on each start. So
        // ticket() sees only orders sent since the latest start.
        server = new ProcessBuilder(cmd).directory(new File(System.getProperty("user.dir")))
                .redirectErrorStream(true).redirectOutput(new File("target/server.log")).start();
        // Polls every 50 ms for up to 10 s. The probe socket is closed at once by
        // try-with-resources. The loop gives up early if the process has already exited.
        long deadline = System.currentTimeMillis() + 10_000;
        while (true) {
            try (Socket s = new Socket("127.0.0.1", PORT)) {
                return;
            } catch (java.io.IOException e) {
                if (System.currentTimeMillis() > deadline || !server.isAlive()) {
                    throw new IllegalStateException("server did not start, see target/server.log", e);
                }
                Thread.sleep(50);
            }
        }
    }

    public static void stop() throws InterruptedException {
        if (server != null) {
            server.destroy();
            // waitFor makes sure the process is gone before a following start binds the same port.
            // Setting the field to null makes a second stop a no-op.
            server.waitFor();
            server = null;
        }
    }

    /** Gives the device a location fix in Copenhagen, from GPS and the network. */
    public static void placeDevice() {
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE);
        // Both providers get the same fix, enabled first and stamped with the current time.
        for (String provider : new String[] {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            Location here = new Location(provider);
            here.setLatitude(55.6761);
            here.setLongitude(12.5683);
            here.setTime(System.currentTimeMillis());
            shadowOf(lm).setProviderEnabled(provider, true);
            shadowOf(lm).simulateLocation(here);
        }
    }

    /** Runs the main looper (where Volley delivers) until the condition holds, or fails after 10 s. */
    public static void idleUntil(BooleanSupplier done) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10_000;
        // The condition is checked before each idle. The 10 ms sleep gives network threads time to
        // post their answers to the looper.
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out waiting for the app");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // A final idle runs anything posted just as the condition turned true.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The last order that the server passed to the kitchen. */
    public static JSONObject ticket() throws Exception {
        String last = null;
        // Scans the whole log and keeps the last matching line. The JSON is whatever follows the
        // fixed prefix.
        for (String line : Files.readAllLines(Paths.get("target/server.log"), StandardCharsets.UTF_8)) {
            if (line.startsWith("order to the kitchen: ")) {
                last = line.substring("order to the kitchen: ".length());
            }
        }
        return new JSONObject(last);
    }
}
