/*
 * Checks the second line of the coordinates widget for one player position, in block mode and in
 * decimal mode.
 */
package de.mivonex.vwidgets.hud;

import static org.junit.jupiter.api.Assertions.assertEquals;

import de.mivonex.vwidgets.TestGame;
import de.mivonex.vwidgets.VWidgetsClient;
import de.mivonex.vwidgets.config.VWidgetsConfig;

import java.util.List;

import net.minecraft.class_310;

import org.junit.jupiter.api.Test;

class WidgetRegistryTest {
    private static List<String> lines(String id) {
        return VWidgetsClient.widgets().byId(id).provider().lines(class_310.method_1551(), VWidgetsClient.cpsTracker());
    }

    @Test
    void coordinatesReadThePlayerPosition() {
        class_310 client = TestGame.fresh();
        client.field_1724.method_5814(12.75, 70.0, -3.25);
        VWidgetsConfig.WidgetState state = VWidgetsClient.config().widget("coords");

        // Block mode floors each axis, so -3.25 becomes -4, not -3; with block mode off and two
        // decimals, the exact values are printed.
        assertEquals("12 / 70 / -4", lines("coords").get(1));

        state.blockCoordinates = false;
        state.decimals = 2;
        assertEquals("12.75 / 70.00 / -3.25", lines("coords").get(1));
    }
}
