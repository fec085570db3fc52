// Stand-in for Minecraft's TntEntity (class_1541): primed TNT with a fuse in ticks.
package net.minecraft;

public class class_1541 extends class_1297 {
    public static final int DEFAULT_FUSE = 80;

    private int fuse = DEFAULT_FUSE;

    public class_1541(class_1937 world) {
        super(world, "minecraft:tnt", 0.98F, 0.98F);
    }

    public int method_6969() {
        return fuse;
    }

    public void setFuse(int fuse) {
        this.fuse = fuse;
    }
}
