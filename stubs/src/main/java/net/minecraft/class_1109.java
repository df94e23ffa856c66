// Stand-in for Minecraft's PositionedSoundInstance: a sound to play.
package net.minecraft;

public final class class_1109 {
    private final class_3414 sound;

    private class_1109(class_3414 sound) {
        this.sound = sound;
    }

    /** master(sound, pitch, volume): a UI sound, not placed in the world */
    public static class_1109 method_4757(class_3414 sound, float pitch, float volume) { return new class_1109(sound); }

    public class_3414 sound() { return sound; }
}
