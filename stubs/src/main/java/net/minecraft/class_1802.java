// Stand-in for Minecraft's Items (class_1802): the item types the mod and the demo world use.
package net.minecraft;

public final class class_1802 {
    public static final class_1792 AIR = new class_1792("air", 0);
    public static final class_1792 field_8255 = new class_1792("shield", 336);
    public static final class_1792 ARROW = new class_1792("arrow", 0);
    public static final class_1792 SPECTRAL_ARROW = new class_1792("spectral_arrow", 0);
    public static final class_1792 BOW = new class_1792("bow", 384);
    public static final class_1792 DIAMOND_SWORD = new class_1792("diamond_sword", 1561);
    public static final class_1792 GOLDEN_APPLE = new class_1792("golden_apple", 0);
    public static final class_1792 COOKED_BEEF = new class_1792("cooked_beef", 0);
    public static final class_1792 COBBLESTONE = new class_1792("cobblestone", 0);
    public static final class_1792 TNT = new class_1792("tnt", 0);
    public static final class_1792 IRON_HELMET = new class_1792("iron_helmet", 165);
    public static final class_1792 DIAMOND_CHESTPLATE = new class_1792("diamond_chestplate", 528);
    public static final class_1792 IRON_LEGGINGS = new class_1792("iron_leggings", 225);

    private class_1802() {
    }
}
