// Stand-in for Minecraft's AbstractTeam (class_270): a named team that decorates its members' names.
package net.minecraft;

public abstract class class_270 {
    public abstract String name();

    public abstract class_5250 decorate(class_2561 name);
}
