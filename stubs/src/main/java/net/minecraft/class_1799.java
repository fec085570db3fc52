// Stand-in for Minecraft's ItemStack (class_1799): an item with a count and, for tools and armor, damage.
package net.minecraft;

public final class class_1799 {
    public static final class_1799 field_8037 = new class_1799(class_1802.AIR, 0);

    private final class_1792 item;
    private int count;
    private int damage;

    public class_1799(class_1792 item, int count) {
        this.item = item == null ? class_1802.AIR : item;
        this.count = count;
    }

    public boolean method_7960() {
        return this == field_8037 || item == class_1802.AIR || count <= 0;
    }

    public boolean method_7963() {
        return !method_7960() && item.maxDamage() > 0;
    }

    public int method_7936() {
        return item.maxDamage();
    }

    public int method_7919() {
        return damage;
    }

    public int method_7947() {
        return method_7960() ? 0 : count;
    }

    public class_2561 method_7964() {
        // This builds a literal English name from the item id, whereas Minecraft returns the
        // item's translatable name or a custom name set on the stack.
        return class_2561.method_43470(item.displayName());
    }

    public class_1792 method_7909() {
        return method_7960() ? class_1802.AIR : item;
    }

    public boolean method_31574(class_1792 other) {
        return method_7909() == other;
    }

    public class_1799 setDamage(int damage) {
        if (this != field_8037) {
            this.damage = Math.max(0, Math.min(item.maxDamage(), damage));
        }
        return this;
    }

    @Override
    public String toString() {
        return method_7947() + " " + method_7909();
    }
}
