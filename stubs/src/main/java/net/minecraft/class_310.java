// Stand-in for Minecraft's client (MinecraftClient): the singleton that owns the window, the screen and the frame.
package net.minecraft;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executor;

public class class_310 implements Executor {
    private static class_310 instance;

    /** currentScreen, world (null when none is loaded) */
    public class_437 field_1755;
    public class_638 field_1687;
    /** textRenderer, keyboard */
    public final class_327 field_1772 = new class_327();
    public final class_309 field_1774 = new class_309();
    private final class_1041 window = new class_1041();
    private final class_1060 textures = new class_1060();
    private final class_320 session = new class_320(System.getProperty("standin.username", "Player"));
    private final class_1144 sounds = new class_1144();
    private final class_4008 splashes = new class_4008();
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private boolean focused = true;
    private volatile boolean running = true;
    /** Mouse position in GUI pixels, where the last click was. */
    public int mouseX = -1, mouseY = -1;

    public class_310() {
        instance = this;
    }

    /** getInstance */
    public static class_310 method_1551() { return instance; }

    /** tick: runs queued tasks, ticks the screen and renders a frame */
    public void method_1574() {
        for (Runnable task; (task = tasks.poll()) != null; ) task.run();
        if (field_1755 != null) field_1755.method_25393();
        render();
    }

    /** Draws the current screen into a new framebuffer image and returns it. */
    public BufferedImage render() {
        BufferedImage image = new BufferedImage(window.method_4489(), window.method_4506(), BufferedImage.TYPE_INT_ARGB);
        Graphics2D clear = image.createGraphics();
        clear.setColor(Color.BLACK);
        clear.fillRect(0, 0, image.getWidth(), image.getHeight());
        clear.dispose();
        class_332 context = new class_332(image, window.method_4495());
        try {
            if (field_1755 != null) field_1755.method_47413(context, mouseX, mouseY, 0F);
        } finally {
            context.dispose();
        }
        return image;
    }

    /** stop */
    public void method_1490() { running = false; }

    public boolean isRunning() { return running; }

    /** Queues the task for the client thread's next tick. */
    @Override public void execute(Runnable task) { tasks.add(task); }

    /** setScreen: the old screen is told it was removed; with no screen and no world the title screen opens */
    public void method_1507(class_437 screen) {
        if (screen == null && field_1687 == null) screen = new class_442();
        class_437 old = field_1755;
        if (old != null && old != screen) old.method_25432();
        field_1755 = screen;
        if (screen != null) screen.method_25423(this, window.method_4486(), window.method_4502());
    }

    /** isWindowFocused */
    public boolean method_1569() { return focused; }

    public void setFocused(boolean focused) { this.focused = focused; }

    /** getWindow */
    public class_1041 method_22683() { return window; }

    /** getTextureManager */
    public class_1060 method_1531() { return textures; }

    /** getSession */
    public class_320 method_1548() { return session; }

    /** getSoundManager */
    public class_1144 method_1483() { return sounds; }

    /** getSplashTextLoader */
    public class_4008 method_18095() { return splashes; }
}
