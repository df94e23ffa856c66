/*
 * Reads the bundled splash text file once, while the class is initialised, and all() returns that
 * same unmodifiable list on every call.
 */
package com.braroza;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

/** Loads the EVATEX splash texts bundled with the mod. */
public final class SplashMessages {
    private SplashMessages() {}

    private static final List<String> MESSAGES = load();

    public static List<String> all() { return MESSAGES; }

    private static List<String> load() {
        try (InputStream input = SplashMessages.class.getClassLoader()
                .getResourceAsStream("assets/evatexbackgroundvideo/texts/splashes.txt")) {
            if (input == null) return List.of();
            // Lines are stripped, blank lines are dropped and repeats are removed in first-seen
            // order, so the lines "A", "" and " A " give [A].
            return new String(input.readAllBytes(), StandardCharsets.UTF_8).lines()
                    .map(String::strip).filter(value -> !value.isEmpty()).distinct().toList();
        } catch (Exception exception) {
            VideoMenuClient.LOGGER.warn("Cannot load EVATEX splash texts", exception);
            // A read failure gives an empty list, just as a missing file does.
            return List.of();
        }
    }
}
