// Stand-in for Minecraft's InGameHud (class_329): render draws its layers in order – crosshair, scoreboard sidebar,
// boss bars, action-bar (overlay) message – each a method of its own so that mixins can hook them; tick counts the
// overlay message down.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_329 {
    private final class_310 client;
    private final class_337 bossBarHud;
    private class_2561 field_2018;
    private int field_2041;
    private boolean overlayTinted;

    public class_329(class_310 client) {
        this.client = client;
        this.bossBarHud = new class_337(client);
    }

    // render
    public void method_1753(class_332 context, class_9779 tickCounter) {
        method_1736(context, tickCounter);
        method_55803(context, tickCounter);
        method_70837(context, tickCounter);
        method_55800(context, tickCounter);
    }

    // one game tick: the overlay message runs out
    public void tick() {
        if (field_2041 > 0) {
            field_2041--;
        }
    }

    // setOverlayMessage
    public void method_1758(class_2561 message, boolean tinted) {
        this.field_2018 = message;
        this.field_2041 = 60;
        this.overlayTinted = tinted;
    }

    // getBossBarHud, and the Mojang name WidgetRegistry looks up
    public class_337 method_1740() {
        return bossBarHud;
    }

    public class_337 getBossOverlay() {
        return bossBarHud;
    }

    // renderCrosshair: a plain white plus in the screen centre
    private void method_1736(class_332 context, class_9779 tickCounter) {
        int centerX = context.method_51421() / 2;
        int centerY = context.method_51443() / 2;
        context.method_25294(centerX - 4, centerY, centerX + 5, centerY + 1, 0xFFFFFFFF);
        context.method_25294(centerX, centerY - 4, centerX + 1, centerY + 5, 0xFFFFFFFF);
    }

    // the scoreboard layer: the team-coloured sidebar objective of the player's team, else the SIDEBAR one
    private void method_55803(class_332 context, class_9779 tickCounter) {
        if (client.field_1687 == null) {
            return;
        }
        class_269 scoreboard = client.field_1687.method_8428();
        class_266 objective = null;
        if (client.field_1724 != null) {
            class_268 team = scoreboard.method_1164(client.field_1724.method_5820());
            class_8646 teamSlot = team == null ? null : class_8646.method_52622(team.method_1202());
            objective = teamSlot == null ? null : scoreboard.method_1189(teamSlot);
        }
        if (objective == null) {
            objective = scoreboard.method_1189(class_8646.field_45157);
        }
        if (objective != null) {
            method_1757(context, objective);
        }
    }

    // renderScoreboardSidebar: at most 15 rows at the right edge, vertically a third below the centre; the title
    // centred on a darker row, each entry's name on the left and its score (red by default) on the right
    private void method_1757(class_332 context, class_266 objective) {
        class_327 textRenderer = client.field_1772;
        class_269 scoreboard = objective.method_1117();
        class_9022 numberFormat = objective.method_55380(class_9025.field_47567);
        List<class_2561> names = new ArrayList<>();
        List<class_2561> scores = new ArrayList<>();
        for (class_9011 entry : scoreboard.method_1184(objective)) {
            if (entry.method_55385()) {
                continue;
            }
            names.add(class_268.method_1142(scoreboard.method_1164(entry.comp_2127()), entry.method_55387()));
            scores.add(entry.method_55386(numberFormat));
            if (names.size() >= 15) {
                break;
            }
        }
        class_2561 title = objective.method_1114();
        int titleWidth = textRenderer.method_27525(title);
        int separatorWidth = textRenderer.method_1727(":");
        int contentWidth = titleWidth;
        for (int i = 0; i < names.size(); i++) {
            int scoreWidth = textRenderer.method_27525(scores.get(i));
            contentWidth = Math.max(contentWidth, textRenderer.method_27525(names.get(i)) + (scoreWidth > 0 ? separatorWidth + scoreWidth : 0));
        }
        int lineHeight = textRenderer.field_2000;
        int rows = names.size();
        int bottom = context.method_51443() / 2 + rows * lineHeight / 3;
        int left = context.method_51421() - contentWidth - 3;
        int right = context.method_51421() - 1;
        int top = bottom - rows * lineHeight;
        context.method_25294(left - 2, top - lineHeight - 1, right, top - 1, 0x66000000);
        context.method_25294(left - 2, top - 1, right, bottom, 0x4C000000);
        context.method_51439(textRenderer, title, left + contentWidth / 2 - titleWidth / 2, top - lineHeight, 0xFFFFFFFF, false);
        for (int i = 0; i < rows; i++) {
            int y = top + i * lineHeight;
            context.method_51439(textRenderer, names.get(i), left, y, 0xFFFFFFFF, false);
            class_2561 score = scores.get(i);
            context.method_51439(textRenderer, score, right - textRenderer.method_27525(score), y, 0xFFFFFFFF, false);
        }
    }

    // the boss bar layer
    private void method_70837(class_332 context, class_9779 tickCounter) {
        method_1740().method_1796(context);
    }

    // renderOverlayMessage: the action-bar message centred 68 px above the bottom, fading out over its last second
    private void method_55800(class_332 context, class_9779 tickCounter) {
        if (field_2041 <= 0 || field_2018 == null) {
            return;
        }
        float remaining = field_2041 - tickCounter.method_60637(false);
        int alpha = Math.min(255, (int) (remaining * 255.0F / 20.0F));
        if (alpha <= 8) {
            return;
        }
        class_327 textRenderer = client.field_1772;
        int width = textRenderer.method_27525(field_2018);
        // A tinted message keeps one fixed green here; Minecraft cycles its hue over time.
        int color = overlayTinted ? 0xAAFFAA : 0xFFFFFF;
        context.method_51439(textRenderer, field_2018, context.method_51421() / 2 - width / 2, context.method_51443() - 68, alpha << 24 | color, true);
    }

    // the effect's sprite id: "mob_effect/<effect path>" in the effect's namespace
    public static class_2960 method_71644(class_6880<class_1291> effect) {
        return effect.method_40230()
                .map(key -> class_2960.method_60655(key.method_29177().method_12836(), "mob_effect/" + key.method_29177().method_12832()))
                .orElse(class_2960.method_60656("missingno"));
    }
}
