/*
 * Adds a bold countdown name tag above primed TNT when the tnt_countdown widget is enabled and the
 * TNT is within 64 blocks of the camera. The tag shows the remaining fuse in seconds with one
 * decimal. Its color blends through three constants according to the share of an 80-tick fuse that
 * is left.
 */
package de.mivonex.vwidgets.mixin;

import de.mivonex.vwidgets.VWidgetsClient;
import de.mivonex.vwidgets.config.VWidgetsConfig;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.client.renderer.entity.TntRenderer;
import net.minecraft.client.renderer.entity.state.TntRenderState;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.item.PrimedTnt;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Environment(EnvType.CLIENT)
@Mixin(TntRenderer.class)
public abstract class TntRendererMixin {
    @Unique
    private static final float VWIDGETS$DEFAULT_FUSE_TICKS = 80.0F;
    @Unique
    private static final double VWIDGETS$MAX_DISTANCE_SQUARED = 64.0D * 64.0D;

    @Inject(method = "extractRenderState(Lnet/minecraft/world/entity/item/PrimedTnt;Lnet/minecraft/client/renderer/entity/state/TntRenderState;F)V", at = @At("TAIL"))
    private void vwidgets$addCountdown(PrimedTnt tnt, TntRenderState state, float tickProgress, CallbackInfo ci) {
        if (VWidgetsClient.config() == null) {
            return;
        }

        VWidgetsConfig.WidgetState stateConfig = VWidgetsClient.config().widget("tnt_countdown");
        if (stateConfig == null || !stateConfig.enabled) {
            return;
        }

        if (state.distanceToCameraSq > VWIDGETS$MAX_DISTANCE_SQUARED) {
            return;
        }

        float remainingTicks = Math.max(0.0F, state.fuseRemainingInTicks);
        // Two ticks make a tenth of a second at 20 ticks per second, rounded up; 37 ticks gives 19
        // tenths, shown as 1.9s, and 80 ticks gives 4.0s.
        int tenths = Math.max(0, (int) Math.ceil(remainingTicks / 2.0F));
        String time = (tenths / 10) + "." + (tenths % 10) + "s";
        // Ratios above 1, from fuses longer than 80 ticks, are clamped inside the color function.
        int color = vwidgets$countdownColor(remainingTicks / VWIDGETS$DEFAULT_FUSE_TICKS);

        state.nameTag = Component.literal("TNT " + time).withColor(color).withStyle(style -> style.withBold(true));
        // Attaches the tag 0.65 above the top of the entity's bounding box.
        state.nameTagAttachment = new Vec3(0.0D, tnt.getBbHeight() + 0.65D, 0.0D);
    }

    @Unique
    private static int vwidgets$countdownColor(float remainingRatio) {
        float ratio = Math.max(0.0F, Math.min(1.0F, remainingRatio));
        // A ratio of 1 gives 0xFF45DC62, 0.5 gives 0xFFFFD230 and 0 gives 0xFFFF4040, blending
        // linearly within each half. E.g. 37/80 = 0.4625 blends from 0xFFFF4040 toward 0xFFFFD230
        // by 0.925.
        if (ratio >= 0.5F) {
            float amount = (ratio - 0.5F) * 2.0F;
            return vwidgets$lerpColor(0xFFFFD230, 0xFF45DC62, amount);
        }

        return vwidgets$lerpColor(0xFFFF4040, 0xFFFFD230, ratio * 2.0F);
    }

    @Unique
    private static int vwidgets$lerpColor(int from, int to, float amount) {
        // Red, green and blue are each interpolated separately and rounded, then packed back into
        // one int.
        float clamped = Math.max(0.0F, Math.min(1.0F, amount));
        int red = Math.round(((from >>> 16) & 0xFF) + ((((to >>> 16) & 0xFF) - ((from >>> 16) & 0xFF)) * clamped));
        int green = Math.round(((from >>> 8) & 0xFF) + ((((to >>> 8) & 0xFF) - ((from >>> 8) & 0xFF)) * clamped));
        int blue = Math.round((from & 0xFF) + (((to & 0xFF) - (from & 0xFF)) * clamped));
        return (red << 16) | (green << 8) | blue;
    }
}
