// Stand-in for Minecraft's Util: here only the operating system hook that opens links.
package net.minecraft;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URI;

public final class class_156 {
    private static final class_158 OS = new class_158();

    private class_156() {}

    /** getOperatingSystem */
    public static class_158 method_668() { return OS; }

    /** OperatingSystem */
    public static final class class_158 {
        /** open(uri): hands the address to the desktop's opener, xdg-open from PATH */
        public void method_673(URI uri) {
            try {
                new ProcessBuilder("xdg-open", uri.toString()).redirectErrorStream(true)
                        .redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
            } catch (IOException exception) {
                throw new UncheckedIOException("Cannot open " + uri, exception);
            }
        }
    }
}
