// Stand-in for Minecraft's World (class_1937): time, biomes by position and the scoreboard.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

public abstract class class_1937 {
    private static final class_2960 BIOME_REGISTRY = class_2960.method_60656("worldgen/biome");
    private static final Map<String, class_6880<class_1959>> BIOMES = new HashMap<>();

    private final class_269 scoreboard = new class_269();
    private long time;
    private long timeOfDay;

    protected class_1937(long timeOfDay) {
        this.timeOfDay = timeOfDay;
    }

    public long method_8510() {
        return time;
    }

    public long method_8532() {
        return timeOfDay;
    }

    public void setTimeOfDay(long timeOfDay) {
        this.timeOfDay = timeOfDay;
    }

    // one game tick
    public void tickTime() {
        time++;
        timeOfDay++;
    }

    public class_269 method_8428() {
        return scoreboard;
    }

    // plains around the spawn, desert to the west, forest to the east, snowy plains far north, deep dark below y 0
    public class_6880<class_1959> method_23753(class_2338 pos) {
        String biome;
        if (pos.method_10264() < 0) {
            biome = "deep_dark";
        } else if (pos.method_10263() < -64) {
            biome = "desert";
        } else if (pos.method_10263() >= 64) {
            biome = "forest";
        } else if (pos.method_10260() < -128) {
            biome = "snowy_plains";
        } else {
            biome = "plains";
        }
        synchronized (BIOMES) {
            return BIOMES.computeIfAbsent(biome,
                    path -> new class_6880<>(new class_5321<>(BIOME_REGISTRY, class_2960.method_60656(path)), new class_1959()));
        }
    }
}
