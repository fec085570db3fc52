// Stand-in for Minecraft's DrawContext (class_332): paints the GUI into a BufferedImage with Java2D. Every fill, text,
// item and sprite goes through the current Matrix3x2fStack transform; colours are ARGB and blend by their alpha.
package net.minecraft;

import com.mojang.blaze3d.pipeline.RenderPipeline;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Path2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.util.ArrayDeque;
import java.util.Deque;

import org.joml.Matrix3x2f;
import org.joml.Matrix3x2fStack;

public class class_332 {
    private static final class_327 ICON_FONT = new class_327();

    private final BufferedImage image;
    private final Graphics2D graphics;
    private final Matrix3x2fStack matrices = new Matrix3x2fStack(64);
    private final Deque<Rectangle> scissors = new ArrayDeque<>();

    // the image's pixels are scaled GUI pixels
    public class_332(BufferedImage image) {
        this.image = image;
        this.graphics = image.createGraphics();
        graphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
        graphics.setRenderingHint(RenderingHints.KEY_STROKE_CONTROL, RenderingHints.VALUE_STROKE_PURE);
        graphics.setComposite(AlphaComposite.SrcOver);
    }

    public Matrix3x2fStack method_51448() {
        return matrices;
    }

    public int method_51421() {
        return image.getWidth();
    }

    public int method_51443() {
        return image.getHeight();
    }

    public void method_25294(int x1, int y1, int x2, int y2, int color) {
        int left = Math.min(x1, x2);
        int top = Math.min(y1, y2);
        fillShape(new Rectangle2D.Float(left, top, Math.max(x1, x2) - left, Math.max(y1, y2) - top), color);
    }

    public void method_51433(class_327 textRenderer, String text, int x, int y, int color, boolean shadow) {
        drawStyled(textRenderer, text, null, false, x, y, color, shadow);
    }

    // drawText(Text): the text's own colour and bold apply, "§" codes inside its string too
    public void method_51439(class_327 textRenderer, class_2561 text, int x, int y, int color, boolean shadow) {
        if (text != null) {
            drawStyled(textRenderer, text.getString(), class_327.styleColor(text), class_327.isBold(text), x, y, color, shadow);
        }
    }

    private void drawStyled(class_327 textRenderer, String text, Integer styleRgb, boolean bold, int x, int y, int color, boolean shadow) {
        int alpha = color >>> 24;
        if (alpha == 0 || text == null || text.isEmpty()) {
            return;
        }
        int baseRgb = styleRgb != null ? styleRgb : color & 0xFFFFFF;
        var runs = textRenderer.runs(text, baseRgb, bold);
        if (shadow) {
            float cursor = x + 1;
            for (class_327.Run run : runs) {
                Path2D.Float path = new Path2D.Float();
                cursor = textRenderer.appendRun(path, run, cursor, y + 1);
                int rgb = run.rgb() == null ? baseRgb : run.rgb();
                fillShape(path, alpha << 24 | (rgb & 0xFCFCFC) >> 2);
            }
        }
        float cursor = x;
        for (class_327.Run run : runs) {
            Path2D.Float path = new Path2D.Float();
            cursor = textRenderer.appendRun(path, run, cursor, y);
            int rgb = run.rgb() == null ? baseRgb : run.rgb();
            fillShape(path, alpha << 24 | rgb);
        }
    }

    // drawItem: a plain 16x16 icon, coloured from the item id, with the first letter of its name
    public void method_51427(class_1799 stack, int x, int y) {
        if (stack == null || stack.method_7960()) {
            return;
        }
        // No item model is drawn, unlike Minecraft's DrawContext, which renders the stack's model
        // and any enchantment glint; here only the item id picks the colour and the first letter.
        String id = stack.method_7909().toString();
        int color = colorFor(id);
        method_25294(x + 1, y + 1, x + 15, y + 15, darker(color));
        method_25294(x + 2, y + 2, x + 14, y + 14, color);
        String path = id.substring(id.indexOf(':') + 1);
        String letter = path.isEmpty() ? "?" : path.substring(0, 1).toUpperCase();
        drawStyled(ICON_FONT, letter, null, false, x + 5, y + 4, 0xFFFFFFFF, true);
    }

    // drawStackOverlay: the count when above 1, a durability bar for a damaged item
    public void method_51431(class_327 textRenderer, class_1799 stack, int x, int y) {
        if (stack == null || stack.method_7960()) {
            return;
        }
        if (stack.method_7963() && stack.method_7919() > 0 && stack.method_7936() > 0) {
            float remaining = Math.max(0.0F, (stack.method_7936() - stack.method_7919()) / (float) stack.method_7936());
            int barWidth = Math.round(13.0F * remaining);
            int barColor = Color.HSBtoRGB(remaining / 3.0F, 1.0F, 1.0F) | 0xFF000000;
            method_25294(x + 2, y + 13, x + 15, y + 15, 0xFF000000);
            method_25294(x + 2, y + 13, x + 2 + barWidth, y + 14, barColor);
        }
        int count = stack.method_7947();
        if (count > 1) {
            String text = String.valueOf(count);
            method_51433(textRenderer, text, x + 17 - textRenderer.method_1727(text), y + 9, 0xFFFFFFFF, true);
        }
    }

    // drawGuiTexture: a plain square coloured from the sprite id
    public void method_52706(RenderPipeline pipeline, class_2960 sprite, int x, int y, int width, int height) {
        // The pipeline argument is ignored and no sprite texture is looked up, unlike Minecraft's
        // DrawContext, which draws the sprite's texture through that pipeline.
        int color = colorFor(sprite == null ? "missingno" : sprite.toString());
        method_25294(x, y, x + width, y + height, darker(color));
        method_25294(x + 1, y + 1, x + width - 1, y + height - 1, color);
    }

    // enableScissor: the rectangle goes through the current transform and narrows the clip until disableScissor
    public void method_44379(int x1, int y1, int x2, int y2) {
        Rectangle rect = transform().createTransformedShape(
                new Rectangle2D.Float(Math.min(x1, x2), Math.min(y1, y2), Math.abs(x2 - x1), Math.abs(y2 - y1))).getBounds();
        Rectangle current = scissors.peek();
        if (current != null) {
            rect = rect.intersection(current);
            if (rect.isEmpty()) {
                rect = new Rectangle(rect.x, rect.y, 0, 0);
            }
        }
        scissors.push(rect);
        graphics.setClip(rect);
    }

    public void method_44380() {
        if (scissors.isEmpty()) {
            throw new IllegalStateException("Scissor stack underflow");
        }
        scissors.pop();
        graphics.setClip(scissors.peek());
    }

    // a polygon given in device pixels, only clipped (used for the world and the first-person overlays)
    public void fillPolygon(float[] xs, float[] ys, int color) {
        Path2D.Float path = new Path2D.Float();
        path.moveTo(xs[0], ys[0]);
        for (int i = 1; i < xs.length; i++) {
            path.lineTo(xs[i], ys[i]);
        }
        path.closePath();
        fill(path, color);
    }

    private void fillShape(Shape shape, int color) {
        fill(transform().createTransformedShape(shape), color);
    }

    private void fill(Shape deviceShape, int color) {
        if (color >>> 24 == 0) {
            return;
        }
        graphics.setColor(new Color(color, true));
        graphics.fill(deviceShape);
    }

    private AffineTransform transform() {
        Matrix3x2f m = matrices;
        return new AffineTransform(m.m00, m.m01, m.m10, m.m11, m.m20, m.m21);
    }

    private static int colorFor(String id) {
        int hash = id.hashCode();
        float hue = ((hash >>> 8) & 0xFFFF) / 65536.0F;
        return Color.HSBtoRGB(hue, 0.55F, 0.85F) | 0xFF000000;
    }

    private static int darker(int color) {
        return color & 0xFF000000 | (color & 0xFEFEFE) >> 1;
    }
}
