/*
 * Holds the ids and default positions of the shield and fire first-person overlays. The render
 * mixins subtract these defaults from the configured position, so a widget left at its default
 * gets no offset.
 */
package de.mivonex.vwidgets.hud;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

@Environment(EnvType.CLIENT)
public final class FirstPersonOverlaySettings {
    public static final String SHIELD_ID = "shield_overlay";
    public static final int SHIELD_DEFAULT_X = 452;
    public static final int SHIELD_DEFAULT_Y = 170;
    public static final String FIRE_ID = "fire_overlay";
    public static final int FIRE_DEFAULT_X = 230;
    public static final int FIRE_DEFAULT_Y = 286;

    private FirstPersonOverlaySettings() {
    }

    public static boolean isOverlay(String id) {
        return SHIELD_ID.equals(id) || FIRE_ID.equals(id);
    }
}
