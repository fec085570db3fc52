/*
 * Adds a countdown label to the TNT render state after method_62558 of class_956 has filled it in.
 * The code reads the remaining ticks from the state and formats them as seconds. It picks a colour
 * from the share of an 80-tick fuse that is left, then writes the styled text and its offset back
 * into the same state.
 */
package de.mivonex.vwidgets.mixin;

import de.mivonex.vwidgets.VWidgetsClient;
import de.mivonex.vwidgets.config.VWidgetsConfig;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_10075;
import net.minecraft.class_1541;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_956;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Environment(EnvType.CLIENT)
@Mixin(class_956.class)
public abstract class TntRendererMixin {
    /**
     * The full fuse length is used only to turn the remaining ticks into a 0 to 1 ratio for the
     * colour.
     */
    @Unique
    private static final float VWIDGETS$DEFAULT_FUSE_TICKS = 80.0F;
    @Unique
    private static final double VWIDGETS$MAX_DISTANCE_SQUARED = 64.0D * 64.0D;

    @Inject(
            method = "method_62558(Lnet/minecraft/class_1541;Lnet/minecraft/class_10075;F)V",
            at = @At("TAIL")
    )
    private void vwidgets$addCountdown(class_1541 tnt, class_10075 state, float partialTick, CallbackInfo callbackInfo) {
        if (VWidgetsClient.config() == null) {
            return;
        }

        VWidgetsConfig.WidgetState stateConfig = VWidgetsClient.config().widget("tnt_countdown");
        if (stateConfig == null || !stateConfig.enabled) {
            return;
        }

        // States whose field_53332 exceeds 4096, which is 64 squared, get no label.
        if (state.field_53332 > VWIDGETS$MAX_DISTANCE_SQUARED) {
            return;
        }

        float remainingTicks = Math.max(0.0F, state.field_53596);
        // Halving the ticks and rounding up gives tenths of a second. For example, 37 ticks gives
        // 18.5, which rounds to 19 and shows "1.9s", and 80 ticks shows "4.0s". A negative value
        // has already been raised to 0, so it shows "0.0s".
        int tenths = Math.max(0, (int) Math.ceil(remainingTicks / 2.0F));
        String time = (tenths / 10) + "." + (tenths % 10) + "s";
        int color = vwidgets$countdownColor(remainingTicks / VWIDGETS$DEFAULT_FUSE_TICKS);
        state.field_53337 = class_2561.method_43470("TNT " + time)
                .method_54663(color)
                .method_27694(style -> style.method_10982(true));
        // The label is offset only on the y axis, 0.65 above the value of tnt.method_17682().
        state.field_53338 = new class_243(0.0D, tnt.method_17682() + 0.65D, 0.0D);
    }

    @Unique
    private static int vwidgets$countdownColor(float remainingRatio) {
        float ratio = Math.max(0.0F, Math.min(1.0F, remainingRatio));
        // In the upper half the colour fades from the first constant at ratio 0.5 to the second at
        // 1.0, so a ratio of 0.75 gives amount 0.5. Below 0.5 the lower pair is used, with the
        // ratio doubled.
        if (ratio >= 0.5F) {
            float amount = (ratio - 0.5F) * 2.0F;
            return vwidgets$lerpColor(0xFFFFD230, 0xFF45DC62, amount);
        }

        return vwidgets$lerpColor(0xFFFF4040, 0xFFFFD230, ratio * 2.0F);
    }

    @Unique
    private static int vwidgets$lerpColor(int from, int to, float amount) {
        amount = Math.max(0.0F, Math.min(1.0F, amount));
        // Each channel is extracted by shift and mask and interpolated separately. Halfway between
        // 0xFFD230 and 0x45DC62, red becomes 255 + (69 - 255) * 0.5 = 162.
        int red = Math.round((from >>> 16 & 255) + ((to >>> 16 & 255) - (from >>> 16 & 255)) * amount);
        int green = Math.round((from >>> 8 & 255) + ((to >>> 8 & 255) - (from >>> 8 & 255)) * amount);
        int blue = Math.round((from & 255) + ((to & 255) - (from & 255)) * amount);
        // Only the low 24 colour bits are rebuilt, so the top byte of from and to is dropped and
        // the result's top byte is 0.
        return red << 16 | green << 8 | blue;
    }
}
