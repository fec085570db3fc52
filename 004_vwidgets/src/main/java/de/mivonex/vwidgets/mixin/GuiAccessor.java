/*
 * Mixin interface on Hud that exposes two of its methods as invokers and two of its fields as
 * getters, under vwidgets$-prefixed names. Other code can use it to draw the scoreboard sidebar
 * and the overlay message directly, and to read that message's text and time values.
 */
package de.mivonex.vwidgets.mixin;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.Hud;
import net.minecraft.network.chat.Component;
import net.minecraft.world.scores.Objective;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;
import org.spongepowered.asm.mixin.gen.Invoker;

@Environment(EnvType.CLIENT)
@Mixin(Hud.class)
public interface GuiAccessor {
    @Invoker("displayScoreboardSidebar")
    void vwidgets$displayScoreboardSidebar(GuiGraphicsExtractor context, Objective objective);

    @Invoker("extractOverlayMessage")
    void vwidgets$extractOverlayMessage(GuiGraphicsExtractor context, DeltaTracker tickCounter);

    @Accessor("overlayMessageString")
    Component vwidgets$overlayMessageString();

    @Accessor("overlayMessageTime")
    int vwidgets$overlayMessageTime();
}
