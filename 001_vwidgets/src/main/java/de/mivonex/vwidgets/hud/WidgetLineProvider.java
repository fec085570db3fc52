/*
 * Functional interface through which a widget produces its text lines from the client and the
 * shared click tracker.
 */
package de.mivonex.vwidgets.hud;

import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_310;

@FunctionalInterface
@Environment(EnvType.CLIENT)
public interface WidgetLineProvider {
    List<String> lines(class_310 client, CpsTracker cpsTracker);
}
