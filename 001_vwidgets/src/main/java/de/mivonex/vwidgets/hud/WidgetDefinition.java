/*
 * Describes one HUD widget: its id, title, default on/off state, default position and the provider
 * of its lines.
 */
package de.mivonex.vwidgets.hud;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

@Environment(EnvType.CLIENT)
public record WidgetDefinition(String id, String title, boolean enabledByDefault, int defaultX, int defaultY, WidgetLineProvider provider) {
}
