/*
 * Shows a fuse countdown above primed TNT by swapping the entity's custom name for the length of
 * its render call. The head injection saves the current name and visibility, sets a coloured
 * seconds label and forces it visible. The return injection restores both, and the changed flag
 * ties the two so restoring happens only after a swap.
 */
package de.mivonex.vwidgets.mixin;

import de.mivonex.vwidgets.VWidgetsClient;

import java.util.Locale;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_124;
import net.minecraft.class_1541;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_956;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Environment(EnvType.CLIENT)
@Mixin(class_956.class)
public abstract class TntRendererMixin {
    @Unique
    private class_2561 vwidgets$originalName;
    @Unique
    private boolean vwidgets$originalVisible;
    @Unique
    private boolean vwidgets$changed;

    @Inject(method = "method_4135", at = @At("HEAD"))
    private void vwidgets$addCountdown(
            class_1541 tnt,
            float entityYaw,
            float tickDelta,
            class_4587 poseStack,
            class_4597 vertexConsumers,
            int light,
            CallbackInfo callbackInfo
    ) {
        vwidgets$changed = false;
        class_310 client = class_310.method_1551();
        // method_5858 gives a squared distance, so 4096 limits the countdown to TNT within 64
        // blocks of the player.
        if (!VWidgetsClient.isWidgetEnabled("tnt_countdown") || client.field_1724 == null || tnt.method_5858(client.field_1724) > 4096.0D) {
            return;
        }

        // Remaining fuse ticks minus the partial tick, at 20 ticks per second: 30 ticks with
        // tickDelta 0.5 gives 1.475, shown as "1.5s" in the middle colour. The value is floored at
        // zero.
        float seconds = Math.max(0.0F, (tnt.method_6969() - tickDelta) / 20.0F);
        class_124 color = seconds > 2.5F ? class_124.field_1060 : seconds > 1.25F ? class_124.field_1054 : class_124.field_1061;

        vwidgets$originalName = tnt.method_5797();
        vwidgets$originalVisible = tnt.method_5807();
        tnt.method_5665(class_2561.method_43470(String.format(Locale.ROOT, "%.1fs", seconds)).method_27692(color));
        tnt.method_5880(true);
        vwidgets$changed = true;
    }

    @Inject(method = "method_4135", at = @At("RETURN"))
    private void vwidgets$restoreName(
            class_1541 tnt,
            float entityYaw,
            float tickDelta,
            class_4587 poseStack,
            class_4597 vertexConsumers,
            int light,
            CallbackInfo callbackInfo
    ) {
        if (!vwidgets$changed) {
            return;
        }
        // The saved name and visibility are put back, so the label exists only during this render
        // call.
        tnt.method_5665(vwidgets$originalName);
        tnt.method_5880(vwidgets$originalVisible);
        vwidgets$changed = false;
    }
}
