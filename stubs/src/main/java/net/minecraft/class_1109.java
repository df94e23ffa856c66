// Stand-in for Minecraft's PositionedSoundInstance: a sound to play, with pitch and volume.
package net.minecraft;

public final class class_1109 {
    private final class_3414 sound;
    private final float pitch;
    private final float volume;

    private class_1109(class_3414 sound, float pitch, float volume) {
        this.sound = sound;
        this.pitch = pitch;
        this.volume = volume;
    }

    /** master(sound, pitch, volume): a UI sound, not placed in the world */
    public static class_1109 method_4757(class_3414 sound, float pitch, float volume) { return new class_1109(sound, pitch, volume); }

    public class_3414 sound() { return sound; }

    public float pitch() { return pitch; }

    public float volume() { return volume; }
}
