// Stand-in for Minecraft's Direction (class_2350), horizontal directions only (what facing needs).
package net.minecraft;

public enum class_2350 {
    SOUTH("south"),
    WEST("west"),
    NORTH("north"),
    EAST("east");

    private final String name;

    class_2350(String name) {
        this.name = name;
    }

    public String method_10151() {
        return name;
    }

    // yaw 0 looks south, 90 west, 180 north, 270 east
    public static class_2350 fromYaw(double yaw) {
        return values()[(int) Math.floor(yaw / 90.0 + 0.5) & 3];
    }

    @Override
    public String toString() {
        return name;
    }
}
