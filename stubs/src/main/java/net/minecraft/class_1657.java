// Stand-in for Minecraft's PlayerEntity (class_1657): a named player whose equipment lives in its inventory.
package net.minecraft;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class class_1657 extends class_1309 {
    private final String name;
    private final class_1661 inventory = new class_1661();
    // interaction-range attributes (survival defaults)
    public double entityReach = 3.0;
    public double blockReach = 4.5;

    public class_1657(class_1937 world, String name) {
        // The UUID is always the offline one derived from the name, whereas Minecraft's
        // PlayerEntity takes it from the GameProfile it is given.
        super(world, "minecraft:player", 0.6F, 1.8F,
                UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)));
        this.name = name;
    }

    public class_1661 method_31548() {
        return inventory;
    }

    // names read by WidgetRegistry through reflection
    public class_1661 getInventory() {
        return inventory;
    }

    public double entityInteractionRange() {
        return entityReach;
    }

    public double blockInteractionRange() {
        return blockReach;
    }

    @Override
    public String method_5820() {
        return name;
    }

    @Override
    public float eyeHeight() {
        return 1.62F;
    }

    @Override
    public class_1799 method_6118(class_1304 slot) {
        if (slot == class_1304.field_6173) {
            return inventory.getSelectedItem();
        }
        return inventory.method_5438(slot.inventorySlot());
    }

    @Override
    public void equipStack(class_1304 slot, class_1799 stack) {
        inventory.method_5447(slot == class_1304.field_6173 ? inventory.selectedSlot : slot.inventorySlot(), stack);
    }
}
