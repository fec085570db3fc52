/*
 * Wraps class_759's method_3228 so that, when the held item matches field_8255 and the SHIELD_ID
 * widget is enabled, the pose stack is shifted and scaled for the whole call. The HEAD hook pushes
 * a pose and sets a flag, and the RETURN hook pops only if that flag is set, so each push is
 * paired with exactly one pop.
 */
package de.mivonex.vwidgets.mixin;

import de.mivonex.vwidgets.VWidgetsClient;
import de.mivonex.vwidgets.config.VWidgetsConfig;
import de.mivonex.vwidgets.hud.FirstPersonOverlaySettings;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_11659;
import net.minecraft.class_1268;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_4587;
import net.minecraft.class_742;
import net.minecraft.class_759;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Environment(EnvType.CLIENT)
@Mixin(class_759.class)
public abstract class ItemInHandRendererMixin {

    /**
     * Per-instance record of whether the HEAD hook pushed a pose during the current call.
     */
    @Unique
    private boolean vwidgets$shieldPosePushed;

    @Inject(method = "method_3228", at = @At("HEAD"))
    private void vwidgets$beginShieldTransform(class_742 player, float partialTicks, float pitch, class_1268 hand, float swingProgress, class_1799 item, float equipProgress, class_4587 poseStack, class_11659 submitNodeCollector, int packedLight, CallbackInfo callbackInfo) {
        // Cleared first so a skipped call can never pop a pose pushed by an earlier one.
        vwidgets$shieldPosePushed = false;
        if (!item.method_31574(class_1802.field_8255) || VWidgetsClient.config() == null) {
            return;
        }
        VWidgetsConfig.WidgetState state = VWidgetsClient.config().widget(FirstPersonOverlaySettings.SHIELD_ID);
        if (state == null || !state.enabled) {
            return;
        }

        // Each config unit is 0.006 in pose space. A state.x 10 above the default shifts by 0.06,
        // and a larger y gives a negative vertical shift.
        float dx = (state.x - FirstPersonOverlaySettings.SHIELD_DEFAULT_X) * 0.006F;
        float dy = -(state.y - FirstPersonOverlaySettings.SHIELD_DEFAULT_Y) * 0.006F;
        // Clamped to the range 0.5 to 1.6, so a stored scale of 2.0 is applied as 1.6.
        float scale = Math.max(0.5F, Math.min(1.6F, state.scale));
        poseStack.method_22903();
        poseStack.method_46416(dx, dy, 0.0F);
        poseStack.method_22905(scale, scale, scale);
        vwidgets$shieldPosePushed = true;
    }

    @Inject(method = "method_3228", at = @At("RETURN"))
    private void vwidgets$endShieldTransform(class_742 player, float partialTicks, float pitch, class_1268 hand, float swingProgress, class_1799 item, float equipProgress, class_4587 poseStack, class_11659 submitNodeCollector, int packedLight, CallbackInfo callbackInfo) {
        // Pops only what the HEAD hook pushed, then clears the flag for the next call.
        if (vwidgets$shieldPosePushed) {
            poseStack.method_22909();
            vwidgets$shieldPosePushed = false;
        }
    }
}
