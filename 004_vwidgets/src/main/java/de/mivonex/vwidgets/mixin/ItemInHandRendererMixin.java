/*
 * Moves and scales the held shield in first person to match the shield_overlay widget's position
 * and scale. When the stack is a shield and that widget is enabled, the HEAD injection pushes a
 * pose and applies the transform. The RETURN injection pops it, so the change covers only that one
 * arm render.
 */
package de.mivonex.vwidgets.mixin;

import com.mojang.blaze3d.vertex.PoseStack;

import de.mivonex.vwidgets.VWidgetsClient;
import de.mivonex.vwidgets.config.VWidgetsConfig;
import de.mivonex.vwidgets.hud.FirstPersonOverlaySettings;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.ItemInHandRenderer;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Environment(EnvType.CLIENT)
@Mixin(ItemInHandRenderer.class)
public abstract class ItemInHandRendererMixin {
    @Unique
    private boolean vwidgets$shieldPosePushed;

    @Inject(method = "submitArmWithItem", at = @At("HEAD"))
    private void vwidgets$beginShieldTransform(AbstractClientPlayer player, float tickProgress, float pitch, InteractionHand hand, float swingProgress, ItemStack stack, float equipProgress, PoseStack matrices, SubmitNodeCollector queue, int light, CallbackInfo ci) {
        // Cleared first so a flag left from an earlier call never causes a pop without a push.
        vwidgets$shieldPosePushed = false;
        if (!stack.is(Items.SHIELD) || VWidgetsClient.config() == null) {
            return;
        }

        VWidgetsConfig.WidgetState state = VWidgetsClient.config().widget(FirstPersonOverlaySettings.SHIELD_ID);
        if (state == null || !state.enabled) {
            return;
        }

        // The offset is the distance from the default position at 0.006 per unit, with y flipped;
        // e.g. x 502 and y 150 give 0.3 and 0.12.
        float xOffset = (state.x - FirstPersonOverlaySettings.SHIELD_DEFAULT_X) * 0.006F;
        float yOffset = -(state.y - FirstPersonOverlaySettings.SHIELD_DEFAULT_Y) * 0.006F;
        // Scale is clamped to 0.5..1.6; e.g. 2.0 becomes 1.6.
        float scale = Math.max(0.5F, Math.min(1.6F, state.scale));

        matrices.pushPose();
        matrices.translate(xOffset, yOffset, 0.0F);
        matrices.scale(scale, scale, scale);
        vwidgets$shieldPosePushed = true;
    }

    @Inject(method = "submitArmWithItem", at = @At("RETURN"))
    private void vwidgets$endShieldTransform(AbstractClientPlayer player, float tickProgress, float pitch, InteractionHand hand, float swingProgress, ItemStack stack, float equipProgress, PoseStack matrices, SubmitNodeCollector queue, int light, CallbackInfo ci) {
        if (vwidgets$shieldPosePushed) {
            matrices.popPose();
            vwidgets$shieldPosePushed = false;
        }
    }
}
