// Stand-in for Minecraft's NumberFormat (class_9022): how a score is shown on the sidebar.
package net.minecraft;

public interface class_9022 {
    class_5250 format(int number);
}
