/*
 * Opens a folder in the system file manager on a CompletableFuture task, trying each OS command
 * from commands in order and then java.awt.Desktop. The result is true once something was
 * launched, and false if every attempt failed or an exception ended the task.
 */
package com.braroza;

import java.awt.Desktop;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

public final class FolderOpener {
    private FolderOpener() {
    }

    public static CompletableFuture<Boolean> open(Path folder) {
        return CompletableFuture.supplyAsync(() -> {
            try {
                // The folder is made absolute, normalized and created if missing before any
                // command sees it.
                Path safeFolder = folder.toAbsolutePath().normalize();
                Files.createDirectories(safeFolder);
                for (List<String> commandLine : commands(System.getProperty("os.name", ""),
                        safeFolder)) {
                    try {
                        ProcessBuilder builder = new ProcessBuilder(commandLine);
                        // Keep the game's library and toolkit paths out of the launched command.
                        for (String inherited : List.of("LD_LIBRARY_PATH", "LD_PRELOAD",
                                "QT_PLUGIN_PATH", "QML2_IMPORT_PATH", "GTK_PATH")) {
                            builder.environment().remove(inherited);
                        }
                        builder.redirectOutput(ProcessBuilder.Redirect.DISCARD)
                                .redirectError(ProcessBuilder.Redirect.DISCARD);
                        Process started = builder.start();
                        // A process still running after 5 seconds counts as success, as does exit
                        // code 0; a nonzero exit or an IOException from start moves on to the next
                        // command.
                        if (!started.waitFor(5, TimeUnit.SECONDS) || started.exitValue() == 0) {
                            return true;
                        }
                    } catch (IOException ignored) {
                    }
                }
                // Reached only after every command failed.
                if (Desktop.isDesktopSupported()
                        && Desktop.getDesktop().isSupported(Desktop.Action.OPEN)) {
                    Desktop.getDesktop().open(safeFolder.toFile());
                    return true;
                }
            } catch (InterruptedException error) {
                // Restores the interrupt flag and falls through to false.
                Thread.currentThread().interrupt();
            } catch (Exception error) {
                VideoMenuClient.LOGGER.warn("Cannot open video folder", error);
            }
            return false;
        });
    }

    public static List<List<String>> commands(String systemName, Path folder) {
        String name = systemName.toLowerCase(Locale.ROOT);
        // Checked before win because darwin contains win; any other name gets three launchers, the
        // last two given a file URI.
        if (name.contains("mac") || name.contains("darwin")) {
            return List.of(List.of("open", folder.toString()));
        }
        if (name.contains("win")) {
            return List.of(List.of("explorer.exe", folder.toString()));
        }
        return List.of(List.of("xdg-open", folder.toString()),
                List.of("gio", "open", folder.toUri().toString()),
                List.of("kioclient", "exec", folder.toUri().toString()));
    }
}
