/*
 * Checks the command lists FolderOpener.commands builds from a system name and a folder. macOS
 * names map to open and Windows to explorer.exe. Linux and FreeBSD get three fallbacks in order,
 * the last two taking a file URI instead of a path.
 */
package com.braroza;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Opening the backgrounds folder: the desktop command each system gets. */
class FolderOpenerTest {
    @TempDir static Path game;

    @BeforeAll
    static void gameDir() {
        // Set before any test so code that resolves the game directory lands in the temporary
        // folder.
        System.setProperty("standin.gameDir", game.toString());
    }

    @Test
    void eachSystemGetsItsOpener() {
        // The space in the name makes the two forms differ, since toUri percent-encodes it.
        Path folder = game.resolve("my backgrounds");
        String uri = folder.toUri().toString();
        assertEquals(List.of(List.of("open", folder.toString())), FolderOpener.commands("Mac OS X", folder));
        assertEquals(List.of(List.of("open", folder.toString())), FolderOpener.commands("Darwin", folder));
        assertEquals(List.of(List.of("explorer.exe", folder.toString())), FolderOpener.commands("Windows 11", folder));
        assertEquals(List.of(List.of("xdg-open", folder.toString()), List.of("gio", "open", uri), List.of("kioclient", "exec", uri)),
                FolderOpener.commands("Linux", folder));
        assertEquals(FolderOpener.commands("Linux", folder), FolderOpener.commands("FreeBSD", folder));
    }
}
