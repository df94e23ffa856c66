// Stand-in for Minecraft's WorldListWidget: the world folders under saves/ in the game folder, newest first.
package net.minecraft;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.stream.Stream;

import net.fabricmc.loader.api.FabricLoader;

public class class_528 extends class_350<class_528.WorldEntry> {
    public class_528(int width, int height, int y) {
        super(width, height, y, 36);
    }

    public static Path saves() { return FabricLoader.getInstance().getGameDir().resolve("saves"); }

    /**
     * Reads the worlds again, keeping those whose name or folder holds the search text. A world's name is the
     * first line of name.txt in its folder when there is one, else the folder's name.
     */
    public void load(String search) {
        List<class_34> levels = new ArrayList<>();
        if (Files.isDirectory(saves())) try (Stream<Path> folders = Files.list(saves())) {
            for (Path folder : folders.filter(Files::isDirectory).toList()) {
                Path nameFile = folder.resolve("name.txt");
                String name = Files.isRegularFile(nameFile) ? Files.readString(nameFile, StandardCharsets.UTF_8).strip().lines().findFirst().orElse("") : "";
                String id = folder.getFileName().toString();
                levels.add(new class_34(id, name.isEmpty() ? id : name, Files.getLastModifiedTime(folder).toMillis()));
            }
        } catch (IOException exception) {
            throw new UncheckedIOException("Cannot list " + saves(), exception);
        }
        String needle = search.toLowerCase(Locale.ROOT);
        String selected = method_25334() == null ? null : method_25334().level.method_248();
        replaceEntries(levels.stream()
                .filter(level -> level.method_252().toLowerCase(Locale.ROOT).contains(needle) || level.method_248().toLowerCase(Locale.ROOT).contains(needle))
                .sorted(Comparator.comparingLong(class_34::lastModified).reversed()).map(WorldEntry::new).toList());
        entries().stream().filter(entry -> entry.level.method_248().equals(selected)).findFirst().ifPresent(this::setSelected);
    }

    /** getRowWidth: world rows are wider than the default */
    @Override public int method_25322() { return 270; }

    /** One world: its name and details. */
    public static class WorldEntry extends class_350.Entry {
        private final class_34 level;

        public WorldEntry(class_34 level) {
            this.level = level;
        }

        /** The world's summary. */
        public class_34 method_73463() { return level; }

        @Override protected void render(class_332 context, int x, int y, int width, int height, boolean hovered) {
            class_327 font = class_310.method_1551().field_1772;
            context.method_51433(font, fit(font, level.method_252(), width - 6), x + 3, y + 1, 0xFFFFFFFF, false);
            context.method_51433(font, fit(font, level.method_27429().getString(), width - 6), x + 3, y + 12, 0xFF808080, false);
        }
    }
}
