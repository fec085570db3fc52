// Stand-in for Minecraft's PlayerListEntry (class_640): a player on the tab list with their latency.
package net.minecraft;

import java.util.UUID;

public final class class_640 {
    private final UUID uuid;
    private final String name;
    private int latency;

    public class_640(UUID uuid, String name, int latency) {
        this.uuid = uuid;
        this.name = name;
        this.latency = latency;
    }

    public UUID uuid() {
        return uuid;
    }

    public String name() {
        return name;
    }

    public int method_2959() {
        return latency;
    }

    public void setLatency(int latency) {
        this.latency = latency;
    }
}
