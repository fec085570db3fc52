// Stand-in for Minecraft's Biome (class_1959); the world hands out registry entries of it by position.
package net.minecraft;

public final class class_1959 {
}
