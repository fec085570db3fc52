// Stand-in for MinecraftClient (class_310): the client and its game loop. It owns the window, the text renderer, the HUD
// and the first-person renderers; tick() runs one game tick (world, HUD, END_CLIENT_TICK), renderFrame() paints one
// frame at the scaled window size (world backdrop, TNT name tags, hands, fire overlay, HUD, chat, open screen) and run()
// does both 20 times a second until the window closes. The GLFW callbacks call the public on* input handlers, which
// route input as Minecraft's Keyboard and Mouse do: F2 screenshot; with a screen open, keys, characters, clicks, drags
// and scrolls go to it; without one, key bindings count their key, T or / opens the chat, 1-9 and the wheel pick the
// hotbar slot, moving the mouse turns the player and a left click attacks the entity in front of the player.
package net.minecraft;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayDeque;
import java.util.Deque;

import javax.imageio.ImageIO;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.event.player.AttackEntityCallback;
import net.minecraft.client.main.Chat;
import net.minecraft.client.main.DemoWorld;
import net.minecraft.client.main.WorldView;

import org.lwjgl.glfw.GLFW;

public class class_310 {
    public static final int WINDOW_WIDTH = 1280;
    public static final int WINDOW_HEIGHT = 720;
    public static final int GUI_SCALE = 2;
    // degrees a window pixel of mouse movement turns the player (Minecraft's default sensitivity)
    private static final double LOOK_DEGREES_PER_PIXEL = 0.15;
    private static final long TICK_NANOS = 50_000_000L;
    private static final DateTimeFormatter SCREENSHOT_NAME = DateTimeFormatter.ofPattern("yyyy-MM-dd_HH.mm.ss");

    private static class_310 instance;

    public class_746 field_1724;
    public class_638 field_1687;
    public class_437 field_1755;
    public final class_329 field_1705;
    public final class_327 field_1772;
    public final class_329 gui;
    public class_3283 resourcePackManager;
    public class_634 networkHandler;
    public class_642 serverEntry;
    public boolean integratedServer;

    private final class_1041 window;
    private final class_759 heldItemRenderer;
    private final class_956 tntRenderer;
    private final class_9779 tickCounter = new class_9779();
    private final Deque<Long> frameTimes = new ArrayDeque<>();
    private BufferedImage lastFrame;
    private double mouseX;
    private double mouseY;
    private boolean cursorPlaced;
    private int heldButton = -1;
    private int charToSwallow = -1;

    public class_310(int width, int height) {
        instance = this;
        window = new class_1041(width, height, GUI_SCALE, "Minecraft* 1.21.8 - VWidgets test client");
        field_1772 = new class_327();
        field_1705 = new class_329(this);
        gui = field_1705;
        heldItemRenderer = new class_759(this);
        tntRenderer = new class_956(this);
        long handle = window.method_4490();
        GLFW.glfwSetKeyCallback(handle, (w, key, scancode, action, mods) -> onKey(key, scancode, action, mods));
        GLFW.glfwSetCharCallback(handle, (w, codepoint) -> onChar(codepoint));
        GLFW.glfwSetMouseButtonCallback(handle, (w, button, action, mods) -> onMouseButton(button, action, mods));
        GLFW.glfwSetCursorPosCallback(handle, (w, x, y) -> onCursorPos(x, y));
        GLFW.glfwSetScrollCallback(handle, (w, dx, dy) -> onScroll(dx, dy));
    }

    // getInstance
    public static class_310 method_1551() {
        return instance;
    }

    // getWindow
    public class_1041 method_22683() {
        return window;
    }

    // setScreen: the new screen is initialised with the scaled window size
    public void method_1507(class_437 screen) {
        // The previous screen gets no removed() call here, unlike Minecraft.
        field_1755 = screen;
        if (screen != null) {
            screen.method_25423(this, window.method_4486(), window.method_4502());
        }
    }

    // getCurrentFps: frames drawn during the last second
    public int method_47599() {
        pruneFrameTimes(System.nanoTime());
        return frameTimes.size();
    }

    // getNetworkHandler, getCurrentServerEntry, isIntegratedServerRunning
    public class_634 method_1562() {
        return networkHandler;
    }

    public class_642 method_1558() {
        return serverEntry;
    }

    public boolean method_1496() {
        return integratedServer;
    }

    public void tick() {
        DemoWorld.tick(this);
        field_1705.tick();
        ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(this);
    }

    public BufferedImage renderFrame() {
        int width = window.method_4486();
        int height = window.method_4502();
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        class_332 context = new class_332(image);
        float tickProgress = tickCounter.method_60637(false);
        if (field_1687 != null && field_1724 != null) {
            WorldView view = new WorldView(field_1724, width, height);
            view.drawBackdrop(context);
            view.drawEntities(context, field_1687.entities);
            for (class_1297 entity : field_1687.entities) {
                if (entity instanceof class_1541 tnt) {
                    class_10075 state = new class_10075();
                    tntRenderer.method_62558(tnt, state, tickProgress);
                    tntRenderer.renderLabel(state, context, view, tnt.method_17682());
                }
            }
            heldItemRenderer.renderHands(tickProgress, new class_4587(), class_4597.forScreen(context, 1.0F / 0.006F, 1.0F / 0.006F), field_1724, 0xF000F0);
            class_4603.renderOverlays(this, new class_4587(), class_4597.forScreen(context, 1.0F / 0.004F, 1.0F / 0.006F));
        } else {
            context.method_25294(0, 0, width, height, 0xFF202020);
        }
        field_1705.method_1753(context, tickCounter);
        Chat.render(context, field_1772, field_1755 instanceof class_408);
        if (field_1755 != null) {
            field_1755.method_25394(context, (int) mouseX, (int) mouseY, tickProgress);
        }
        lastFrame = image;
        long now = System.nanoTime();
        frameTimes.addLast(now);
        pruneFrameTimes(now);
        return image;
    }

    // the game loop: 20 ticks a second, a frame after each tick, input handled as it comes, until the window closes
    public void run() {
        long nextTick = System.nanoTime();
        while (!window.shouldClose()) {
            long wait = nextTick - System.nanoTime();
            if (wait > 0) {
                GLFW.glfwWaitEventsTimeout(wait / 1.0E9);
                continue;
            }
            GLFW.glfwPollEvents();
            int ticks = 0;
            while (System.nanoTime() - nextTick >= 0 && ticks < 10) {
                tick();
                nextTick += TICK_NANOS;
                ticks++;
            }
            if (System.nanoTime() - nextTick > 1_000_000_000L) {
                nextTick = System.nanoTime();
            }
            // A frame is drawn only on passes that ran ticks, so about 20 a second; Minecraft
            // draws frames independently of ticks.
            renderFrame();
        }
        window.close();
    }

    // handles the window's pending input events (run() does this itself)
    public void pollEvents() {
        GLFW.glfwPollEvents();
    }

    // writes the last frame to screenshots/<date>.png under the working directory
    public Path saveScreenshot() {
        BufferedImage frame = lastFrame != null ? lastFrame : renderFrame();
        try {
            Path directory = Path.of(System.getProperty("user.dir")).resolve("screenshots");
            Files.createDirectories(directory);
            String base = LocalDateTime.now().format(SCREENSHOT_NAME);
            String name = base + ".png";
            for (int i = 1; Files.exists(directory.resolve(name)); i++) {
                name = base + "_" + i + ".png";
            }
            Path file = directory.resolve(name);
            ImageIO.write(frame, "png", file.toFile());
            Chat.print(class_2561.method_43470("Saved screenshot as " + name));
            return file;
        } catch (IOException exception) {
            Chat.print(class_2561.method_43470("Couldn't save screenshot: " + exception.getMessage()).method_54663(0xFF5555));
            // Minecraft reports a failed screenshot in chat without throwing; this stub also
            // throws.
            throw new UncheckedIOException(exception);
        }
    }

    public void onKey(int key, int scancode, int action, int mods) {
        charToSwallow = -1;
        if (key == GLFW.GLFW_KEY_F2 && action == GLFW.GLFW_PRESS) {
            saveScreenshot();
            return;
        }
        if (field_1755 != null) {
            // Key releases never reach the screen here; Minecraft passes them to its keyReleased.
            if (action != GLFW.GLFW_RELEASE) {
                field_1755.method_25404(key, scancode, mods);
            }
            return;
        }
        if (action != GLFW.GLFW_PRESS) {
            return;
        }
        class_304.onKeyPressed(key);
        if (key == GLFW.GLFW_KEY_T) {
            method_1507(new class_408(""));
            charToSwallow = 't';
        } else if (key == GLFW.GLFW_KEY_SLASH) {
            method_1507(new class_408("/"));
            charToSwallow = '/';
        } else if (key >= GLFW.GLFW_KEY_1 && key <= GLFW.GLFW_KEY_9 && field_1724 != null) {
            field_1724.method_31548().selectedSlot = key - GLFW.GLFW_KEY_1;
        }
    }

    // the character of the key that opened the chat is not typed into it
    public void onChar(int codepoint) {
        if (charToSwallow != -1 && Character.toLowerCase(codepoint) == charToSwallow) {
            charToSwallow = -1;
            return;
        }
        charToSwallow = -1;
        if (field_1755 == null) {
            return;
        }
        for (char c : Character.toChars(codepoint)) {
            // Modifiers are always 0 here; Minecraft passes the held modifier keys.
            field_1755.method_25400(c, 0);
        }
    }

    public void onMouseButton(int button, int action, int mods) {
        if (action == GLFW.GLFW_PRESS) {
            heldButton = button;
        } else if (action == GLFW.GLFW_RELEASE && heldButton == button) {
            heldButton = -1;
        }
        if (field_1755 != null) {
            if (action == GLFW.GLFW_PRESS) {
                field_1755.method_25402(mouseX, mouseY, button);
            } else if (action == GLFW.GLFW_RELEASE) {
                field_1755.method_25406(mouseX, mouseY, button);
            }
            return;
        }
        if (action == GLFW.GLFW_PRESS && button == GLFW.GLFW_MOUSE_BUTTON_LEFT) {
            attack();
        }
    }

    // window pixels; screens get scaled GUI coordinates, and a drag while a button is held
    public void onCursorPos(double windowX, double windowY) {
        double x = windowX / GUI_SCALE;
        double y = windowY / GUI_SCALE;
        // the first position the window reports is where the cursor is, not a movement
        if (!cursorPlaced) {
            mouseX = x;
            mouseY = y;
            cursorPlaced = true;
        }
        double deltaX = x - mouseX;
        double deltaY = y - mouseY;
        mouseX = x;
        mouseY = y;
        if (field_1755 != null && heldButton != -1) {
            field_1755.method_25403(x, y, heldButton, deltaX, deltaY);
        } else if (field_1755 == null && field_1724 != null) {
            field_1724.setYaw((float) (field_1724.method_36454() + deltaX * GUI_SCALE * LOOK_DEGREES_PER_PIXEL));
            field_1724.setPitch((float) (field_1724.method_36455() + deltaY * GUI_SCALE * LOOK_DEGREES_PER_PIXEL));
        }
    }

    public void onScroll(double horizontal, double vertical) {
        if (field_1755 != null) {
            field_1755.method_25401(mouseX, mouseY, horizontal, vertical);
            return;
        }
        if (field_1724 != null && vertical != 0.0) {
            class_1661 inventory = field_1724.method_31548();
            inventory.selectedSlot = Math.floorMod(inventory.selectedSlot - (int) Math.signum(vertical), 9);
        }
    }

    private void attack() {
        if (field_1724 == null || field_1687 == null) {
            return;
        }
        class_1297 target = field_1687.targetedEntity(field_1724, 3.0);
        if (target != null) {
            // The callback's result is ignored and no attack follows; in Minecraft a PASS result
            // lets the attack go ahead.
            AttackEntityCallback.EVENT.invoker().interact(field_1724, field_1687, class_1268.field_5808, target, null);
        }
    }

    private void pruneFrameTimes(long now) {
        while (!frameTimes.isEmpty() && now - frameTimes.peekFirst() > 1_000_000_000L) {
            frameTimes.removeFirst();
        }
    }
}
