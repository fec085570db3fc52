/*
 * Supplies a ping value, using the player list's figure when it is positive and otherwise a TCP
 * connect timing to the current connection's remote address, run on a background daemon thread.
 * read never blocks: it starts at most one probe at a time, no more often than every
 * REFRESH_INTERVAL_MS, and returns the last finished result, which is -1 before any probe finishes
 * or after a failure. A key built from host, port and the connection object's identity hash ties
 * each result to one connection, so switching servers clears the value and late results from an
 * old probe are dropped.
 */
package de.mivonex.vwidgets.hud;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.util.Objects;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_310;

// Measures ping by timing a TCP connect to the server when the player list reports none
@Environment(EnvType.CLIENT)
final class ServerPingTracker {
    private static final long REFRESH_INTERVAL_MS = 2000L;
    private static final int TIMEOUT_MS = 2500;

    /**
     * Changed under the class lock; the other fields are volatile because read reads them without
     * that lock.
     */
    private static String connectionKey = "";
    private static volatile int measuredPing = -1;
    private static volatile long lastProbeStartedAt;
    private static volatile boolean probeRunning;

    private ServerPingTracker() {
    }

    static int read(class_310 client, int playerPing) {
        if (playerPing > 0) {
            return playerPing;
        }

        ProbeTarget target = target(client);
        if (target == null) {
            return -1;
        }

        schedule(target);
        return measuredPing;
    }

    private static synchronized void schedule(ProbeTarget target) {
        // A new connection clears the result and any running-probe flag, so a probe is scheduled
        // for it right away.
        if (!Objects.equals(connectionKey, target.key())) {
            connectionKey = target.key();
            measuredPing = -1;
            lastProbeStartedAt = 0L;
            probeRunning = false;
        }

        long now = System.currentTimeMillis();
        // Throttles probing: a probe started at 1000 ms blocks new ones until 3000 ms, or longer
        // while it is still running.
        if (probeRunning || now - lastProbeStartedAt < REFRESH_INTERVAL_MS) {
            return;
        }

        probeRunning = true;
        lastProbeStartedAt = now;

        Thread thread = new Thread(() -> runProbe(target), "VWidgets Fast Ping");
        thread.setDaemon(true);
        thread.start();
    }

    private static void runProbe(ProbeTarget target) {
        int result = -1;
        try (Socket socket = new Socket()) {
            long startedAt = System.nanoTime();
            socket.connect(target.address(), TIMEOUT_MS);
            long elapsedNanos = System.nanoTime() - startedAt;
            // Rounds up to whole milliseconds with a floor of 1, so 1.2 ms becomes 2.
            result = (int) Math.max(1L, (elapsedNanos + 999_999L) / 1_000_000L);
        } catch (IOException ignored) {
            result = -1;
        }

        synchronized (ServerPingTracker.class) {
            // Publishes only if the connection is unchanged; for a stale key, schedule has already
            // reset probeRunning for the new connection.
            if (Objects.equals(connectionKey, target.key())) {
                measuredPing = result;
                probeRunning = false;
            }
        }
    }

    private static ProbeTarget target(class_310 client) {
        try {
            if (client == null || client.method_1562() == null) {
                return null;
            }

            Object connection = client.method_1562().method_48296();
            SocketAddress remote = client.method_1562().method_48296().method_10755();
            if (!(remote instanceof InetSocketAddress address)) {
                return null;
            }

            // The identity hash of the connection object tells apart reconnects to the same host
            // and port.
            String key = address.getHostString() + ":" + address.getPort() + "@" + System.identityHashCode(connection);
            return new ProbeTarget(address, key);
        } catch (RuntimeException ignored) {
            return null;
        }
    }

    @Environment(EnvType.CLIENT)
    private record ProbeTarget(InetSocketAddress address, String key) {
    }
}
