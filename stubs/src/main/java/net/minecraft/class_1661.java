// Stand-in for Minecraft's PlayerInventory (class_1661): slots 0-8 hotbar, 9-35 main, 36-39 armor
// (feet, legs, chest, head), 40 off hand; the selected hotbar slot is the main hand.
package net.minecraft;

import java.util.Arrays;

public final class class_1661 {
    private final class_1799[] stacks = new class_1799[41];
    public int selectedSlot;

    public class_1661() {
        Arrays.fill(stacks, class_1799.field_8037);
    }

    public int method_5439() {
        return stacks.length;
    }

    public class_1799 method_5438(int slot) {
        return slot >= 0 && slot < stacks.length ? stacks[slot] : class_1799.field_8037;
    }

    public void method_5447(int slot, class_1799 stack) {
        if (slot >= 0 && slot < stacks.length) {
            stacks[slot] = stack == null ? class_1799.field_8037 : stack;
        }
    }

    // names read by WidgetRegistry through reflection
    public int getContainerSize() {
        return method_5439();
    }

    public class_1799 getItem(int slot) {
        return method_5438(slot);
    }

    public class_1799 getSelectedItem() {
        return selectedSlot >= 0 && selectedSlot < 9 ? stacks[selectedSlot] : class_1799.field_8037;
    }
}
