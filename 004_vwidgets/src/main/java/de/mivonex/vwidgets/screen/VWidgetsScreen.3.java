package de.mivonex.vwidgets.screen;

import de.mivonex.vwidgets.VWidgetsClient;
import de.mivonex.vwidgets.config.VWidgetsConfig;
import de.mivonex.vwidgets.hud.FirstPersonOverlaySettings;
import de.mivonex.vwidgets.hud.HudWidgetRenderer;
import de.mivonex.vwidgets.hud.WidgetDefinition;
import de.mivonex.vwidgets.hud.WidgetRegistry;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;

@Environment(EnvType.CLIENT)
public final class VWidgetsScreen extends Screen {
	@Environment(EnvType.CLIENT)
	private enum ColorTarget {
		ACCENT("Accent"),
		TEXT("Text"),
		PANEL("Panel"),
		GRADIENT_START("Grad A"),
		GRADIENT_END("Grad B");

		private final String label;

		ColorTarget(String label) {
			this.label = label;
		}
	}

	private WidgetDefinition settingsWidget;
	private ColorTarget colorTarget = ColorTarget.ACCENT;
	private int settingsX;
	private int settingsY;
	private int settingsW;
	private EditBox labelBox;
	private EditBox formatBox;
	private boolean colorEditorOpen;
	private int settingsScroll;

	private void drawSettingsPage(GuiGraphicsExtractor context, int mouseX, int mouseY) {
		if (labelBox != null) {
			labelBox.setVisible(false);
		}

		if (formatBox != null) {
			formatBox.setVisible(false);
		}

		int backX = settingsX;
		int backY = settingsY;
		context.fill(backX, backY, backX + 22, backY + 22,
				inside(mouseX, mouseY, backX, backY, 22, 22) ? 0xFF303030 : 0xFF252525);
		HudWidgetRenderer.drawBorder(context, backX, backY, 22, 22, 0xFF3C3C3C);
		context.text(font, "<", backX + 8, backY + 7, 0xFFF2F2F2, true);
		String title = colorEditorOpen
				? colorTarget.label + " Color"
				: settingsWidget == null ? "Global Settings" : settingsWidget.title() + " Settings";
		context.text(font, title, backX + 32, backY + 7, 0xFFF2F2F2, true);

		clampSettingsScroll();
		int y = settingsContentTop() - settingsScroll;
		updateInputVisibility(y);
		if (colorEditorOpen) {
			drawColorEditorPage(context, settingsContentTop(), mouseX, mouseY);
			return;
		}

		if (settingsWidget == null) {
			drawGlobalSettings(context, y, mouseX, mouseY);
		} else {
			drawWidgetSettings(context, y, mouseX, mouseY);
		}
	}

	private void drawGlobalSettings(GuiGraphicsExtractor context, int y, int mouseX, int mouseY) {
		drawSectionTitle(context, "Color", y);
		y += 16;
		drawColorRow(context, "Label Color", y, ColorTarget.ACCENT, true, mouseX, mouseY);
		y += 31;
		drawColorRow(context, "Value Color", y, ColorTarget.TEXT, true, mouseX, mouseY);
		y += 31;
		drawColorRow(context, "Background", y, ColorTarget.PANEL, true, mouseX, mouseY);
		y += 31;
		drawColorRow(context, "Gradient Start", y, ColorTarget.GRADIENT_START, true, mouseX, mouseY);
		y += 31;
		drawColorRow(context, "Gradient End", y, ColorTarget.GRADIENT_END, true, mouseX, mouseY);
		y += 31;
		drawSliderRow(context, "Line Gap", y, VWidgetsClient.config().lineGap, 0, 12, true, mouseX, mouseY);
		y += 39;

		drawSectionTitle(context, "Themes", y);
		y += 16;
		drawThemeRow(context, y, mouseX, mouseY);
		y += 39;

		drawSectionTitle(context, "Layout", y);
		y += 16;
		drawToggleRow(context, "Widget Background", y, VWidgetsClient.config().showBackground, true, mouseX, mouseY);
		y += 31;
		drawToggleRow(context, "Gradient Background", y, VWidgetsClient.config().gradientBackground, true, mouseX, mouseY);
		y += 31;
		drawToggleRow(context, "Text Shadow", y, VWidgetsClient.config().textShadow, true, mouseX, mouseY);
		y += 31;
		drawToggleRow(context, "Grid Snapping", y, VWidgetsClient.config().snapToGrid, true, mouseX, mouseY);
		y += 31;
		drawToggleRow(context, "Lock Widgets", y, VWidgetsClient.config().lockWidgets, true, mouseX, mouseY);
		y += 31;
		drawToggleRow(context, "Snap Lines", y, VWidgetsClient.config().snapLines, true, mouseX, mouseY);
		y += 31;
		drawSliderRow(context, "Grid Size", y, VWidgetsClient.config().gridSize, 4, 24, true, mouseX, mouseY);
		y += 31;
		drawResetRow(context, "Reset Global Settings", y, mouseX, mouseY);

		y += 39;

		drawSectionTitle(context, "Profiles", y);
		y += 16;
		for (String preset : profileNames()) {
			drawPresetRow(context, preset, y, mouseX, mouseY);
			y += 31;
		}
	}

	private void drawWidgetSettings(GuiGraphicsExtractor context, int y, int mouseX, int mouseY) {
		VWidgetsConfig.WidgetState state = VWidgetsClient.config().widget(settingsWidget.id());

		if (state == null) {
			return;
		}

		if (WidgetRegistry.isWorldAddon(settingsWidget.id())) {
			drawWorldAddonSettings(context, y, state, mouseX, mouseY);
			return;
		}

		if (FirstPersonOverlaySettings.isOverlay(settingsWidget.id())) {
			drawOverlaySettings(context, y, state, mouseX, mouseY);
			return;
		}

		drawTextInputRow(context, "Custom Label", y, mouseX, mouseY);
		y += 31;
		drawTextInputRow(context, "Display Format", y, mouseX, mouseY);
		y += 31;
		drawToggleRow(context, "Enabled", y, state.enabled, true, mouseX, mouseY);
		y += 31;
		drawToggleRow(context, "Use Global Style", y, state.useGlobalStyle, true, mouseX, mouseY);
		y += 31;
		drawToggleRow(context, "Background Box", y,
				state.useGlobalStyle ? VWidgetsClient.config().showBackground : state.showBackground, true, mouseX, mouseY);
		y += 31;
		drawToggleRow(context, "Text Shadow", y,
				state.useGlobalStyle ? VWidgetsClient.config().textShadow : state.textShadow, true, mouseX, mouseY);
		y += 39;

		drawSectionTitle(context, "Visibility", y);
		y += 16;
		drawToggleRow(context, "Hide in Chat", y, state.hideInChat, true, mouseX, mouseY);
		y += 31;
		drawToggleRow(context, "Hide with Tab", y, state.hideWithTab, true, mouseX, mouseY);
		y += 31;
		drawToggleRow(context, "Multiplayer Only", y, state.multiplayerOnly, true, mouseX, mouseY);
		y += 31;
		drawResetAddonRow(context, y, mouseX, mouseY);
		y += 38;

		drawWidgetSpecificSettings(context, y, state, mouseX, mouseY);
	}

	private void drawWorldAddonSettings(GuiGraphicsExtractor context, int y, VWidgetsConfig.WidgetState state,
			int mouseX, int mouseY) {
		drawHintLine(context, "Shows a green-to-red timer above primed TNT.", y);
		y += 35;
		drawToggleRow(context, "Enabled", y, state.enabled, true, mouseX, mouseY);
		y += 39;
		drawHintLine(context, "Left-click the addon card for instant ON / OFF.", y);
	}

	private void drawOverlaySettings(GuiGraphicsExtractor context, int y, VWidgetsConfig.WidgetState state, int mouseX,
			int mouseY) {
		drawHintLine(context, "Drag freely in the preview or fine-tune here.", y);
		y += 35;
		drawToggleRow(context, "Enabled", y, state.enabled, true, mouseX, mouseY);
		y += 39;
		drawSectionTitle(context, "Placement", y);
		y += 16;
		drawSliderRow(context, "Horizontal", y, state.x - settingsWidget.defaultX(), -160, 160, true, mouseX, mouseY);
		y += 31;
		drawSliderRow(context, "Height", y, state.y - settingsWidget.defaultY(), -160, 160, true, mouseX, mouseY);
		y += 31;
		drawSliderRow(context, "Size %", y, Math.round(state.scale * 100.0F), 50, 160, true, mouseX, mouseY);
		y += 31;
		drawResetRow(context, "Reset overlay", y, mouseX, mouseY);
		y += 35;
		drawHintLine(context, "Right-click opens this compact control page.", y);
	}

	private void drawWidgetSpecificSettings(GuiGraphicsExtractor context, int y, VWidgetsConfig.WidgetState state,
			int mouseX, int mouseY) {
		drawSectionTitle(context, "Addon Options", y);
		y += 16;

		switch (widgetType(settingsWidget.id())) {
			case "coords" -> {
				drawToggleRow(context, "One Line", y, state.oneLine, true, mouseX, mouseY);
				y += 31;
				drawSliderRow(context, "Decimals", y, state.decimals, 0, 3, true, mouseX, mouseY);
				y += 31;
				drawToggleRow(context, "Block Coordinates", y, state.blockCoordinates, true, mouseX, mouseY);
				y += 31;
				drawToggleRow(context, "Show Compass", y, state.showCompass, true, mouseX, mouseY);
				y += 31;
				drawToggleRow(context, "Show Biome", y, state.showBiome, true, mouseX, mouseY);
				y += 39;
			}
			case "cps" -> {
				drawToggleRow(context, "Show Right CPS", y, state.showRightClicks, true, mouseX, mouseY);
				y += 39;
			}
			case "keystrokes" -> {
				drawToggleRow(context, "Show Mouse Row", y, state.showMouseButtons, true, mouseX, mouseY);
				y += 31;
				drawToggleRow(context, "Show Mouse CPS", y, state.showMouseCps, state.showMouseButtons, mouseX, mouseY);
				y += 31;
				drawToggleRow(context, "Free Key Layout", y, state.freeKeystrokeLayout, true, mouseX, mouseY);
				y += 31;
				drawResetRow(context, "Reset Key Layout", y, mouseX, mouseY);
				y += 35;
				drawHintLine(context, "Drag keys directly in the preview.", y);
				y += 39;
				drawSectionTitle(context, "Key Picker", y);
				y += 16;
				drawKeyPicker(context, y, state, mouseX, mouseY);
				y += 177;
			}
			case "ping" -> {
				drawHintLine(context, "Use Display Format like [ping: {ping}].", y);
				y += 35;
			}
			case "clock" -> {
				drawHintLine(context, "Use Display Format like {time}.", y);
				y += 35;
			}
			case "date" -> {
				drawHintLine(context, "Use Display Format like {date}.", y);
				y += 35;
			}
			case "biome" -> {
				drawHintLine(context, "Use Display Format like {biome}.", y);
				y += 35;
			}
			case "tps" -> {
				drawHintLine(context, "TPS is a client-side estimate.", y);
				y += 35;
			}
			case "inventory" -> {
				drawHintLine(context, "Use {used}, {free}, {total} or {percent}.", y);
				y += 35;
			}
			case "scoreboard" -> {
				drawHintLine(context, "Moves the original vanilla sidebar.", y);
				y += 35;
			}
			case "crosshair" -> {
				drawToggleRow(context, "Center Lock", y, state.crosshairCenterLock, true, mouseX, mouseY);
				y += 31;
				drawToggleRow(context, "Use Custom", y, state.customCrosshair, true, mouseX, mouseY);
				y += 31;
				drawValueRow(context, "Preset", y, "Preset " + (state.crosshairPreset + 1), true, mouseX, mouseY);
				y += 35;
				drawResetRow(context, "Reset Drawing", y, mouseX, mouseY);
				y += 35;
				drawSectionTitle(context, "Pixel Editor", y);
				y += 16;
				drawCrosshairEditor(context, y, state, mouseX, mouseY);
				y += 133;
			}
			case "action_bar" -> {
				drawHintLine(context, "Drag the original Minecraft action bar anywhere in the preview.", y);
				y += 35;
			}
			case "boss_bar" -> {
				drawHintLine(context, "Drag the original Minecraft boss bar anywhere in the preview.", y);
				y += 35;
			}
			case "arrow_count" -> {
				drawHintLine(context, "Use Display Format like Arrows: {count}.", y);
				y += 35;
			}
			case "item_update" -> {
				drawHintLine(context, "Use {item}, {count}, {durability}, {percent}.", y);
				y += 35;
			}
			case "pack_display" -> {
				drawHintLine(context, "Shows active resource packs when available.", y);
				y += 35;
			}
			case "reach" -> {
				drawHintLine(context, "Last hit: {reach} | Max: {max} | Age: {age}s", y);
				y += 35;
			}
			case "player_count" -> {
				drawHintLine(context, "Use Display Format like Online: {count}.", y);
				y += 35;
			}
			case "server_ip" -> {
				drawHintLine(context, "Use Display Format like {ip} or IP: {address}.", y);
				y += 35;
			}
			case "armor", "armor_helmet", "armor_chest", "armor_legs", "armor_boots", "held_item", "offhand" -> {
				drawToggleRow(context, "Show Empty Slots", y, state.showEmptyArmor, true, mouseX, mouseY);
				y += 31;
				drawValueRow(context, "Durability Display", y,
						state.showDurabilityPercent ? "Percentage" : "Normal", true, mouseX, mouseY);
				y += 31;
				drawValueRow(context, "Durability Position", y, durabilityPositionLabel(state.durabilityPosition), true, mouseX, mouseY);
				y += 31;
				drawToggleRow(context, "Short Item Names", y, state.shortArmorNames, true, mouseX, mouseY);
				y += 31;
				drawToggleRow(context, "Compact Slot Bars", y, state.armorCompactIcons, true, mouseX, mouseY);
				y += 39;
			}
			case "effects" -> {
				drawToggleRow(context, "Show Timers", y, state.showEffectTimers, true, mouseX, mouseY);
				y += 31;
				drawSliderRow(context, "Effect Limit", y, state.effectLimit, 1, 12, true, mouseX, mouseY);
				y += 39;
			}
			case "item_counter" -> {
				drawValueRow(context, "Selected Item", y, itemCounterLabel(state), true, mouseX, mouseY);
				y += 31;
				drawHintLine(context, "Hold an item and click Selected Item.", y);
				y += 35;
			}
			case "combo" -> {
				drawToggleRow(context, "Auto Reset", y, state.comboAutoReset, true, mouseX, mouseY);
				y += 39;
			}
			case "memory" -> {
				drawToggleRow(context, "Show Max Memory", y, state.showMaxValue, true, mouseX, mouseY);
				y += 31;
				drawToggleRow(context, "Show Percent", y, state.showPercent, true, mouseX, mouseY);
				y += 39;
			}
			case "speed" -> {
				drawSliderRow(context, "Decimals", y, state.decimals, 0, 3, true, mouseX, mouseY);
				y += 39;
			}
			case "sprint" -> {
				drawToggleRow(context, "Hide when not sprinting", y, state.hideWhenNotSprinting, true, mouseX, mouseY);
				y += 31;
				drawHintLine(context, "Use {state}, {sprinting}, {icon} or {value}.", y);
				y += 35;
			}
			case "shield_overlay", "fire_overlay" -> {
				drawSliderRow(context, "Height", y, state.y - settingsWidget.defaultY(), -100, 100, true, mouseX, mouseY);
				y += 31;
				drawSliderRow(context, "Size %", y, Math.round(state.scale * 100.0F), 50, 160, true, mouseX, mouseY);
				y += 31;
				drawHintLine(context, "Drag the showcase. Right-click it for these controls.", y);
				y += 35;
			}
			default -> {
				drawHintLine(context, "This widget only uses common settings.", y);
				y += 35;
			}
		}

		drawSectionTitle(context, "Style Override", y);
		y += 16;
		drawEditColorsRow(context, y, state, mouseX, mouseY);
		y += 31;
		drawColorRow(context, "Label Color", y, ColorTarget.ACCENT, true, mouseX, mouseY);
		y += 31;
		drawColorRow(context, "Value Color", y, ColorTarget.TEXT, true, mouseX, mouseY);
		y += 31;
		drawColorRow(context, "Background", y, ColorTarget.PANEL, true, mouseX, mouseY);
		y += 31;
		drawToggleRow(context, "Gradient Background", y,
				state.useGlobalStyle ? VWidgetsClient.config().gradientBackground : state.gradientBackground, true, mouseX, mouseY);
		y += 31;
		drawColorRow(context, "Gradient Start", y, ColorTarget.GRADIENT_START, true, mouseX, mouseY);
		y += 31;
		drawColorRow(context, "Gradient End", y, ColorTarget.GRADIENT_END, true, mouseX, mouseY);
		y += 31;
		drawSliderRow(context, "Line Gap", y, state.lineGap, 0, 12, true, mouseX, mouseY);
	}

	private void drawColorEditorPage(GuiGraphicsExtractor context, int y, int mouseX, int mouseY) {
		int current = currentTargetColor();
		context.fill(settingsX, y, settingsX + settingsW, y + 42, 0xFF252525);
		context.fill(settingsX + 12, y + 10, settingsX + 62, y + 32, current);
		HudWidgetRenderer.drawBorder(context, settingsX + 12, y + 10, 50, 22, 0xFF626262);
		context.text(font, colorHex(current), settingsX + 74, y + 17, 0xFFF2F2F2, false);

		y += 54;
		drawColorTarget(context, settingsX, y, 60, ColorTarget.ACCENT, mouseX, mouseY);
		drawColorTarget(context, settingsX + 66, y, 52, ColorTarget.TEXT, mouseX, mouseY);
		drawColorTarget(context, settingsX + 124, y, 72, ColorTarget.PANEL, mouseX, mouseY);

		y += 22;
		drawColorTarget(context, settingsX, y, 82, ColorTarget.GRADIENT_START, mouseX, mouseY);
		drawColorTarget(context, settingsX + 88, y, 76, ColorTarget.GRADIENT_END, mouseX, mouseY);

		y += 30;
		drawColorSwatches(context, y, mouseX, mouseY);
		y += 48;
		drawColorSlider(context, 0, "R", y, mouseX, mouseY);
		drawColorSlider(context, 1, "G", y + 22, mouseX, mouseY);
		drawColorSlider(context, 2, "B", y + 44, mouseX, mouseY);
	}

	private void drawTextInputRow(GuiGraphicsExtractor context, String label, int y, int mouseX, int mouseY) {
		if (!settingRowVisible(y)) {
			return;
		}

		drawRowBase(context, label, y, true, mouseX, mouseY);
		int inputX = settingsX + 112;
		boolean focused = "Custom Label".equals(label) && labelBox != null && labelBox.isFocused()
				|| "Display Format".equals(label) && formatBox != null && formatBox.isFocused();
		boolean hovered = inside(mouseX, mouseY, inputX - 6, y + 4, settingsX + settingsW - inputX - 2, 20);

		if (focused || hovered) {
			context.fill(inputX - 6, y + 5, settingsX + settingsW - 8, y + 23, focused ? 0x66303944 : 0x44252C35);
		}
		context.fill(inputX - 6, y + 23, settingsX + settingsW - 8, y + 24,
				focused ? VWidgetsClient.config().accentColor : 0xFF3C3C3C);
	}

	private void drawColorRow(GuiGraphicsExtractor context, String label, int y, ColorTarget target, boolean enabled,
			int mouseX, int mouseY) {
		if (!settingRowVisible(y)) {
			return;
		}

		drawRowBase(context, label, y, enabled, mouseX, mouseY);
		int color = colorForTarget(target, enabled);
		int swatchX = settingsX + settingsW - 34;
		context.fill(swatchX + 1, y + 7, swatchX + 21, y + 23, 0x55000000);
		context.fill(swatchX, y + 6, swatchX + 20, y + 22, color);
		HudWidgetRenderer.drawBorder(context, swatchX, y + 6, 20, 16,
				colorTarget == target && enabled ? -1 : 0xFF3C3C3C);
	}

	private void drawToggleRow(GuiGraphicsExtractor context, String label, int y, boolean active, boolean enabled,
			int mouseX, int mouseY) {
		if (!settingRowVisible(y)) {
			return;
		}

		drawRowBase(context, label, y, enabled, mouseX, mouseY);
		drawSwitch(context, settingsX + settingsW - 47, y + 5, active,
				enabled && inside(mouseX, mouseY, settingsX, y, settingsW, 28));
	}

	private void drawSliderRow(GuiGraphicsExtractor context, String label, int y, int value, int min, int max,
			boolean enabled, int mouseX, int mouseY) {
		if (!settingRowVisible(y)) {
			return;
		}

		drawRowBase(context, label, y, enabled, mouseX, mouseY);
		int trackX = settingsX + settingsW - 100;
		int trackW = 72;
		int clamped = clamp(value, min, max);
		// Map the clamped value onto the track width.
		int knobX = trackX + Math.round((float) ((clamped - min) * trackW) / Math.max(1, max - min));
		context.fill(trackX, y + 13, trackX + trackW, y + 18, enabled ? 0xFF252D36 : 0xFF171B20);
		context.fill(trackX, y + 14, knobX, y + 17,
				enabled ? VWidgetsClient.config().accentColor : 0xFF555555);
		context.fill(knobX - 4, y + 9, knobX + 4, y + 22, 0x55000000);
		context.fill(knobX - 3, y + 10, knobX + 3, y + 21,
				enabled ? 0xFFF2F2F2 : 0xFF747474);
		context.text(font, String.valueOf(clamped), settingsX + settingsW - 18, y + 10,
				enabled ? 0xFFF2F2F2 : 0xFF747474, false);
	}

	private void drawValueRow(GuiGraphicsExtractor context, String label, int y, String value, boolean enabled,
			int mouseX, int mouseY) {
		if (!settingRowVisible(y)) {
			return;
		}

		drawRowBase(context, label, y, enabled, mouseX, mouseY);
		int x = settingsX + settingsW - font.width(value) - 10;
		context.text(font, value, Math.max(settingsX + 112, x), y + 10,
				enabled ? 0xFFF2F2F2 : 0xFF747474, false);
	}

}
