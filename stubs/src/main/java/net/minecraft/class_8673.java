// Stand-in for Minecraft's ClientCommonNetworkHandler (class_8673): owns the connection.
package net.minecraft;

public abstract class class_8673 {
    protected final class_2535 connection;

    protected class_8673(class_2535 connection) {
        this.connection = connection;
    }

    public class_2535 method_48296() {
        return connection;
    }
}
