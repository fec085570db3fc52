// Stand-in for Minecraft's Entity (class_1297): position, rotation, velocity, sprinting, fire and a bounding box.
package net.minecraft;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

public class class_1297 {
    private static final AtomicInteger NEXT_ID = new AtomicInteger(1);

    private final int id = NEXT_ID.getAndIncrement();
    private final UUID uuid;
    private final String type;
    protected final class_1937 world;
    private final float width;
    private final float height;
    private double x;
    private double y;
    private double z;
    private float yaw;
    private float pitch;
    private class_243 velocity = new class_243(0.0, 0.0, 0.0);
    private boolean sprinting;
    // ticks left burning; the demo world keeps it constant
    public int fireTicks;

    public class_1297(class_1937 world, String type, float width, float height, UUID uuid) {
        this.world = world;
        this.type = type;
        this.width = width;
        this.height = height;
        this.uuid = uuid == null ? UUID.randomUUID() : uuid;
    }

    public class_1297(class_1937 world, String type, float width, float height) {
        this(world, type, width, height, null);
    }

    public int method_5628() {
        return id;
    }

    public UUID method_5667() {
        return uuid;
    }

    public String method_5820() {
        return uuid.toString();
    }

    public double method_23317() {
        return x;
    }

    public double method_23318() {
        return y;
    }

    public double method_23321() {
        return z;
    }

    public void method_5814(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public class_2338 method_24515() {
        return class_2338.ofFloored(x, y, z);
    }

    public float method_36454() {
        return yaw;
    }

    public float method_36455() {
        return pitch;
    }

    public void setYaw(float yaw) {
        this.yaw = yaw;
    }

    public void setPitch(float pitch) {
        this.pitch = Math.max(-90.0F, Math.min(90.0F, pitch));
    }

    public class_2350 method_5735() {
        return class_2350.fromYaw(yaw);
    }

    // unit vector the entity looks along (yaw 0 = +z, pitch > 0 = down)
    public class_243 lookVector() {
        double yawRad = Math.toRadians(yaw);
        double pitchRad = Math.toRadians(pitch);
        double horizontal = Math.cos(pitchRad);
        return new class_243(-Math.sin(yawRad) * horizontal, -Math.sin(pitchRad), Math.cos(yawRad) * horizontal);
    }

    public class_243 method_18798() {
        return velocity;
    }

    public void method_18799(class_243 velocity) {
        // Null becomes the zero vector here, whereas Minecraft's Entity stores whatever velocity
        // it is given.
        this.velocity = velocity == null ? new class_243(0.0, 0.0, 0.0) : velocity;
    }

    public boolean method_5624() {
        return sprinting;
    }

    public void method_5728(boolean sprinting) {
        this.sprinting = sprinting;
    }

    public boolean method_5809() {
        // This checks only the fire ticks, whereas Minecraft's Entity also answers false for
        // fire-immune entities and, on the client, reads the synced burning flag.
        return fireTicks > 0;
    }

    public float method_17682() {
        return height;
    }

    public float eyeHeight() {
        return height * 0.85F;
    }

    public class_243 method_33571() {
        return new class_243(x, y + eyeHeight(), z);
    }

    public class_238 method_5829() {
        double half = width / 2.0;
        return new class_238(x - half, y, z - half, x + half, y + height, z + half);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[" + type + " #" + id + " at " + x + ", " + y + ", " + z + "]";
    }
}
