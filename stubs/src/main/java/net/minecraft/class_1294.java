// Stand-in for Minecraft's StatusEffects (class_1294): the registered effect types the mod and the demo world use.
package net.minecraft;

public final class class_1294 {
    private static final class_2960 REGISTRY = class_2960.method_60656("mob_effect");

    public static final class_6880<class_1291> field_5904 = register("speed", 0x33EBFF);
    public static final class_6880<class_1291> FIRE_RESISTANCE = register("fire_resistance", 0xFF9900);
    public static final class_6880<class_1291> NIGHT_VISION = register("night_vision", 0xC2FF66);

    private class_1294() {
    }

    private static class_6880<class_1291> register(String path, int color) {
        class_5321<class_1291> key = new class_5321<>(REGISTRY, class_2960.method_60656(path));
        return new class_6880<>(key, new class_1291("effect.minecraft." + path, color));
    }
}
