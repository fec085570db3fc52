// Stand-in for Minecraft's TntEntityRenderState (class_10075): render state of primed TNT.
package net.minecraft;

public class class_10075 extends class_10017 {
    public float field_53596;
}
