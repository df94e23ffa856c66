// Stand-in for Minecraft's SoundManager: there is no audio device for game sounds, so it records what it was asked to play.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public final class class_1144 {
    private final List<String> played = new ArrayList<>();

    /** play */
    public synchronized void method_4873(class_1109 sound) {
        played.add(sound.sound().method_14833().toString());
    }

    /** The ids of the sounds played since the last call, oldest first. */
    public synchronized List<String> takePlayed() {
        List<String> result = List.copyOf(played);
        played.clear();
        return result;
    }
}
