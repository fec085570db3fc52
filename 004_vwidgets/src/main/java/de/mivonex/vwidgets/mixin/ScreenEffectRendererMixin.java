/*
 * Moves and scales the first-person fire overlay to match the fire_overlay widget's position and
 * scale. It pushes a pose at the start of submitFire when the widget is enabled and pops it when
 * submitFire returns.
 */
package de.mivonex.vwidgets.mixin;

import com.mojang.blaze3d.vertex.PoseStack;

import de.mivonex.vwidgets.VWidgetsClient;
import de.mivonex.vwidgets.config.VWidgetsConfig;
import de.mivonex.vwidgets.hud.FirstPersonOverlaySettings;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.client.renderer.ScreenEffectRenderer;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Environment(EnvType.CLIENT)
@Mixin(ScreenEffectRenderer.class)
public abstract class ScreenEffectRendererMixin {
    @Unique
    private static boolean vwidgets$firePosePushed;

    @Inject(method = "submitFire", at = @At("HEAD"))
    private static void vwidgets$beginFireTransform(PoseStack matrices, SubmitNodeCollector queue, TextureAtlasSprite sprite, CallbackInfo ci) {
        vwidgets$firePosePushed = false;
        if (VWidgetsClient.config() == null) {
            return;
        }

        VWidgetsConfig.WidgetState state = VWidgetsClient.config().widget(FirstPersonOverlaySettings.FIRE_ID);
        if (state == null || !state.enabled) {
            return;
        }

        // Horizontal steps are 0.004 per unit and vertical steps 0.006, with y flipped; e.g. x 280
        // gives 0.2 and y 266 gives 0.12.
        float xOffset = (state.x - FirstPersonOverlaySettings.FIRE_DEFAULT_X) * 0.004F;
        float yOffset = -(state.y - FirstPersonOverlaySettings.FIRE_DEFAULT_Y) * 0.006F;
        float scale = Math.max(0.5F, Math.min(1.6F, state.scale));

        matrices.pushPose();
        matrices.translate(xOffset, yOffset, 0.0F);
        // Z scale stays 1, so only the size in the screen plane changes; the x and y scale are
        // clamped to 0.5..1.6.
        matrices.scale(scale, scale, 1.0F);
        vwidgets$firePosePushed = true;
    }

    @Inject(method = "submitFire", at = @At("RETURN"))
    private static void vwidgets$endFireTransform(PoseStack matrices, SubmitNodeCollector queue, TextureAtlasSprite sprite, CallbackInfo ci) {
        if (vwidgets$firePosePushed) {
            matrices.popPose();
            vwidgets$firePosePushed = false;
        }
    }
}
