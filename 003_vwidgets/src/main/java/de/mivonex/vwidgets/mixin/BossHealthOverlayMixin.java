/*
 * Takes over drawing of the "boss_bar" widget at the head of the target's render method: once the
 * widget is enabled, vanilla drawing is always cancelled, and HudWidgetRenderer draws the widget
 * in the vanilla slot only when its saved state says it belongs there.
 */
package de.mivonex.vwidgets.mixin;

import de.mivonex.vwidgets.VWidgetsClient;
import de.mivonex.vwidgets.config.VWidgetsConfig;
import de.mivonex.vwidgets.hud.HudWidgetRenderer;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_337;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Environment(EnvType.CLIENT)
@Mixin(class_337.class)
public abstract class BossHealthOverlayMixin {
    @Inject(method = "method_1796(Lnet/minecraft/class_332;)V", at = @At("HEAD"), cancellable = true)
    private void vwidgets$replaceBossBar(class_332 context, CallbackInfo info) {
        if (!VWidgetsClient.isWidgetEnabled("boss_bar")) {
            return;
        }

        VWidgetsConfig.WidgetState state = VWidgetsClient.config().widget("boss_bar");
        if (HudWidgetRenderer.rendersInVanillaSlot("boss_bar", state)) {
            HudWidgetRenderer.renderVanillaSlotWidget(context, class_310.method_1551(), VWidgetsClient.widgets(), VWidgetsClient.config(), VWidgetsClient.cpsTracker(), "boss_bar");
        }
        // Cancelled even when nothing was drawn above, so an enabled widget placed elsewhere
        // leaves this slot empty.
        info.cancel();
    }
}
