/*
 * Function producing a widget's text lines from the client and the shared CpsTracker.
 */
package de.mivonex.vwidgets.hud;

import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.client.Minecraft;

@Environment(EnvType.CLIENT)
@FunctionalInterface
public interface WidgetLineProvider {
    List<String> lines(Minecraft client, CpsTracker cpsTracker);
}
