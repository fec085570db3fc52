/*
 * Exposes two methods and two fields of class_329 to mod code through Mixin-generated invoker and
 * accessor methods, with a vwidgets$ prefix so these names cannot clash with members of the
 * target.
 */
package de.mivonex.vwidgets.mixin;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_266;
import net.minecraft.class_329;
import net.minecraft.class_332;
import net.minecraft.class_9779;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;
import org.spongepowered.asm.mixin.gen.Invoker;

@Environment(EnvType.CLIENT)
@Mixin(class_329.class)
public interface GuiAccessor {
    @Invoker("method_1757")
    void vwidgets$displayScoreboardSidebar(class_332 context, class_266 objective);

    /**
     * This targets the same method_55800 that GuiMixin intercepts at its head, so a call through
     * this invoker still passes through that injection.
     */
    @Invoker("method_55800")
    void vwidgets$renderOverlayMessage(class_332 context, class_9779 tickCounter);

    @Accessor("field_2018")
    class_2561 vwidgets$overlayMessageString();

    @Accessor("field_2041")
    int vwidgets$overlayMessageTime();
}
