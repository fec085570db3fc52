/*
 * Wraps class_4603's static method_23070 so that, when the FIRE_ID widget is enabled, the pose
 * stack is shifted and scaled before the call and restored on return. A static flag pairs the push
 * in the HEAD hook with the pop in the RETURN hook.
 */
package de.mivonex.vwidgets.mixin;

import de.mivonex.vwidgets.VWidgetsClient;
import de.mivonex.vwidgets.config.VWidgetsConfig;
import de.mivonex.vwidgets.hud.FirstPersonOverlaySettings;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1058;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_4603;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Environment(EnvType.CLIENT)
@Mixin(class_4603.class)
public abstract class ScreenEffectRendererMixin {

    /**
     * Static because the hooked method is static, so all calls share this single flag.
     */
    @Unique
    private static boolean vwidgets$firePosePushed;

    @Inject(method = "method_23070", at = @At("HEAD"))
    private static void vwidgets$beginFireTransform(class_4587 poseStack, class_4597 buffers, class_1058 sprite, CallbackInfo callbackInfo) {
        // Reset first so a call that skips the transform never pops.
        vwidgets$firePosePushed = false;
        if (VWidgetsClient.config() == null) {
            return;
        }
        VWidgetsConfig.WidgetState state = VWidgetsClient.config().widget(FirstPersonOverlaySettings.FIRE_ID);
        if (state == null || !state.enabled) {
            return;
        }

        // Horizontal steps are 0.004 per unit against 0.006 vertically. A state.x 25 above the
        // default shifts by 0.1.
        float dx = (state.x - FirstPersonOverlaySettings.FIRE_DEFAULT_X) * 0.004F;
        float dy = -(state.y - FirstPersonOverlaySettings.FIRE_DEFAULT_Y) * 0.006F;
        float scale = Math.max(0.5F, Math.min(1.6F, state.scale));
        poseStack.method_22903();
        poseStack.method_46416(dx, dy, 0.0F);
        // Z scale stays 1, so only the width and height are scaled.
        poseStack.method_22905(scale, scale, 1.0F);
        vwidgets$firePosePushed = true;
    }

    @Inject(method = "method_23070", at = @At("RETURN"))
    private static void vwidgets$endFireTransform(class_4587 poseStack, class_4597 buffers, class_1058 sprite, CallbackInfo callbackInfo) {
        // Pops only when this call pushed, keeping the stack balanced.
        if (vwidgets$firePosePushed) {
            poseStack.method_22909();
            vwidgets$firePosePushed = false;
        }
    }
}
