/*
 * Hooks four render methods of the targeted HUD class so configured widgets replace vanilla
 * pieces. Head injections cancel the vanilla crosshair, scoreboard and action bar when their
 * widgets are enabled, and draw a replacement in place for the scoreboard and action bar. A tail
 * injection then draws the widgets through HudWidgetRenderer after the vanilla HUD pass.
 */
package de.mivonex.vwidgets.mixin;

import de.mivonex.vwidgets.VWidgetsClient;
import de.mivonex.vwidgets.config.VWidgetsConfig;
import de.mivonex.vwidgets.hud.HudWidgetRenderer;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_310;
import net.minecraft.class_329;
import net.minecraft.class_332;
import net.minecraft.class_9779;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Environment(EnvType.CLIENT)
@Mixin(class_329.class)
public abstract class GuiMixin {
    @Inject(method = "method_1736(Lnet/minecraft/class_332;Lnet/minecraft/class_9779;)V", at = @At("HEAD"), cancellable = true)
    private void vwidgets$replaceCrosshair(class_332 context, class_9779 tickCounter, CallbackInfo info) {
        // Nothing is drawn here, so the crosshair widget is left to the tail pass in
        // vwidgets$renderHud.
        if (VWidgetsClient.isWidgetEnabled("crosshair")) {
            info.cancel();
        }
    }

    @Inject(method = "method_55803(Lnet/minecraft/class_332;Lnet/minecraft/class_9779;)V", at = @At("HEAD"), cancellable = true)
    private void vwidgets$replaceScoreboard(class_332 context, class_9779 tickCounter, CallbackInfo info) {
        if (VWidgetsClient.isWidgetEnabled("scoreboard")) {
            HudWidgetRenderer.renderVanillaSlotWidget(context, class_310.method_1551(), VWidgetsClient.widgets(), VWidgetsClient.config(), VWidgetsClient.cpsTracker(), "scoreboard");
            info.cancel();
        }
    }

    /**
     * require = 0 lets the game load without error if this target method is not found, leaving the
     * vanilla action bar in place.
     */
    @Inject(method = "method_55800(Lnet/minecraft/class_332;Lnet/minecraft/class_9779;)V", at = @At("HEAD"), cancellable = true, require = 0)
    private void vwidgets$replaceActionBar(class_332 context, class_9779 tickCounter, CallbackInfo info) {
        // When HudWidgetRenderer reports it is already rendering the vanilla action bar, the call
        // goes through to vanilla code instead of being intercepted again.
        if (HudWidgetRenderer.isRenderingVanillaActionBar()) {
            return;
        }
        if (VWidgetsClient.isWidgetEnabled("action_bar")) {
            VWidgetsConfig.WidgetState state = VWidgetsClient.config().widget("action_bar");
            if (state != null && HudWidgetRenderer.rendersInVanillaSlot("action_bar", state)) {
                HudWidgetRenderer.renderVanillaActionBar(context, class_310.method_1551(), VWidgetsClient.widgets(), VWidgetsClient.config(), VWidgetsClient.cpsTracker(), tickCounter);
            }
            info.cancel();
        }
    }

    /**
     * Runs at TAIL, so widgets are drawn over the vanilla HUD using the same context.
     */
    @Inject(method = "method_1753(Lnet/minecraft/class_332;Lnet/minecraft/class_9779;)V", at = @At("TAIL"))
    private void vwidgets$renderHud(class_332 context, class_9779 tickCounter, CallbackInfo info) {
        HudWidgetRenderer.render(context, class_310.method_1551(), VWidgetsClient.widgets(), VWidgetsClient.config(), VWidgetsClient.cpsTracker());
    }
}
