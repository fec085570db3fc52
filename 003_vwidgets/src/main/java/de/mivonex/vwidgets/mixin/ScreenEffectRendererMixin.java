/*
 * Moves and scales the first-person fire overlay from the widget state stored under
 * FirstPersonOverlaySettings.FIRE_ID. The head injection pushes a transformed pose and the return
 * injection pops it, and a static flag links them so a pop happens only after a push.
 */
package de.mivonex.vwidgets.mixin;

import de.mivonex.vwidgets.VWidgetsClient;
import de.mivonex.vwidgets.config.VWidgetsConfig;
import de.mivonex.vwidgets.hud.FirstPersonOverlaySettings;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_310;
import net.minecraft.class_4587;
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
     * Static because the injected methods are static; it is cleared at every head call so a stale
     * value cannot cause an extra pop.
     */
    @Unique
    private static boolean vwidgets$firePosePushed;

    @Inject(method = "method_23070", at = @At("HEAD"))
    private static void vwidgets$beginFireTransform(class_310 client, class_4587 poseStack, CallbackInfo callbackInfo) {
        vwidgets$firePosePushed = false;
        if (VWidgetsClient.config() == null) {
            return;
        }

        VWidgetsConfig.WidgetState state = VWidgetsClient.config().widget(FirstPersonOverlaySettings.FIRE_ID);
        if (state == null || !state.enabled) {
            return;
        }

        // Offsets are measured from the default position: for example, x 25 units past
        // FIRE_DEFAULT_X gives 25 * 0.004 = 0.1, and y 50 units past FIRE_DEFAULT_Y gives -0.3
        // because the sign is flipped.
        float xOffset = (state.x - FirstPersonOverlaySettings.FIRE_DEFAULT_X) * 0.004F;
        float yOffset = -(state.y - FirstPersonOverlaySettings.FIRE_DEFAULT_Y) * 0.006F;
        // Clamped to 0.5 through 1.6, so a saved scale of 2.0 draws at 1.6.
        float scale = Math.max(0.5F, Math.min(1.6F, state.scale));

        poseStack.method_22903();
        poseStack.method_46416(xOffset, yOffset, 0.0F);
        poseStack.method_22905(scale, scale, 1.0F);
        vwidgets$firePosePushed = true;
    }

    @Inject(method = "method_23070", at = @At("RETURN"))
    private static void vwidgets$endFireTransform(class_310 client, class_4587 poseStack, CallbackInfo callbackInfo) {
        if (vwidgets$firePosePushed) {
            poseStack.method_22909();
            vwidgets$firePosePushed = false;
        }
    }
}
