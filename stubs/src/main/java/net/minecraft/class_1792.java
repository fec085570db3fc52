// Stand-in for Minecraft's Item (class_1792): an item type with its id, stack size and durability.
package net.minecraft;

public final class class_1792 {
    private final class_2960 id;
    private final int maxDamage;

    public class_1792(String path, int maxDamage) {
        this.id = class_2960.method_60656(path);
        this.maxDamage = maxDamage;
    }

    public int maxDamage() {
        return maxDamage;
    }

    // "diamond_sword" -> "Diamond Sword"
    public String displayName() {
        StringBuilder name = new StringBuilder();
        for (String word : id.method_12832().split("_")) {
            if (word.isEmpty()) {
                continue;
            }
            if (name.length() > 0) {
                name.append(' ');
            }
            name.append(Character.toUpperCase(word.charAt(0))).append(word.substring(1));
        }
        return name.toString();
    }

    @Override
    public String toString() {
        return id.toString();
    }
}
