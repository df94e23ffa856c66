// Stand-in for Minecraft's SplashTextResourceSupplier: reads the splash lines and keeps them as texts.
package net.minecraft;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.List;

public class class_4008 {
    private List<class_2561> field_17906 = List.of();

    /** Reads assets/minecraft/texts/splashes.txt: one splash a line, blank lines and # comments left out. */
    public List<String> prepare(class_3300 manager, class_3695 profiler) {
        try (InputStream input = class_4008.class.getClassLoader().getResourceAsStream("assets/minecraft/texts/splashes.txt")) {
            if (input == null) return List.of();
            return new String(input.readAllBytes(), StandardCharsets.UTF_8).lines().map(String::strip).filter(line -> !line.isEmpty() && !line.startsWith("#")).toList();
        } catch (IOException exception) {
            throw new UncheckedIOException("Cannot read splashes", exception);
        }
    }

    /** apply: the prepared lines become the splash texts */
    public void method_18175(List<String> lines, class_3300 manager, class_3695 profiler) {
        field_17906 = lines.stream().<class_2561>map(class_2561::method_43470).toList();
    }

    /** The splash texts in order. */
    public List<class_2561> splashes() { return field_17906; }
}
