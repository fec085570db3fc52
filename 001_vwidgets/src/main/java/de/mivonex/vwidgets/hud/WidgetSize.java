/*
 * Immutable pair holding a widget's width and height.
 */
package de.mivonex.vwidgets.hud;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

@Environment(EnvType.CLIENT)
public record WidgetSize(int width, int height) {
}
