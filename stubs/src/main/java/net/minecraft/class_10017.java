// Stand-in for Minecraft's EntityRenderState (class_10017): what a renderer extracted from an entity for one frame.
package net.minecraft;

public class class_10017 {
    // entity position
    public double x;
    public double y;
    public double z;
    public double field_53332;
    public class_2561 field_53337;
    public class_243 field_53338;
}
