// Stand-in for Minecraft's ClientConnection (class_2535): the connection to the server and its remote address.
package net.minecraft;

import java.net.SocketAddress;

public final class class_2535 {
    private final SocketAddress address;

    public class_2535(SocketAddress address) {
        this.address = address;
    }

    public SocketAddress method_10755() {
        return address;
    }

    // the in-memory channel to the integrated server (not an InetSocketAddress)
    public static final class LocalAddress extends SocketAddress {
        private static final long serialVersionUID = 1L;

        private final String id;

        public LocalAddress(String id) {
            this.id = id;
        }

        @Override
        public String toString() {
            return "local:" + id;
        }
    }
}
