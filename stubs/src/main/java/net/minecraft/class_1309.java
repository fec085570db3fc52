// Stand-in for Minecraft's LivingEntity (class_1309): equipment and status effects.
package net.minecraft;

import java.util.Collection;
import java.util.Collections;
import java.util.EnumMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class class_1309 extends class_1297 {
    private final Map<class_1304, class_1799> equipment = new EnumMap<>(class_1304.class);
    private final Map<class_6880<class_1291>, class_1293> effects = new LinkedHashMap<>();

    public class_1309(class_1937 world, String type, float width, float height) {
        super(world, type, width, height);
    }

    protected class_1309(class_1937 world, String type, float width, float height, UUID uuid) {
        super(world, type, width, height, uuid);
    }

    public class_1799 method_6118(class_1304 slot) {
        return equipment.getOrDefault(slot, class_1799.field_8037);
    }

    public void equipStack(class_1304 slot, class_1799 stack) {
        equipment.put(slot, stack == null ? class_1799.field_8037 : stack);
    }

    public class_1799 method_6047() {
        return method_6118(class_1304.field_6173);
    }

    public class_1799 method_6079() {
        return method_6118(class_1304.field_6171);
    }

    public Collection<class_1293> method_6026() {
        return Collections.unmodifiableCollection(effects.values());
    }

    // replaces an active effect of the same type
    public void addStatusEffect(class_1293 effect) {
        // The new instance overwrites the old one, whereas Minecraft's LivingEntity merges it into
        // an active effect through its upgrade logic and can refuse effects the entity cannot
        // have.
        effects.put(effect.method_5579(), effect);
    }

    // one game tick: durations count down, run-out effects are removed
    public void tickStatusEffects() {
        Iterator<class_1293> iterator = effects.values().iterator();
        while (iterator.hasNext()) {
            if (!iterator.next().tick()) {
                iterator.remove();
            }
        }
    }
}
