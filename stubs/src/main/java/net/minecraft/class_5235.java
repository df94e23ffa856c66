// Stand-in for Minecraft's backup prompt of a world: zips the world's folder into backups/ in the game folder.
package net.minecraft;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import net.fabricmc.loader.api.FabricLoader;

public class class_5235 extends class_437 {
    private final class_437 parent;
    private final class_34 level;
    private class_2561 result;

    public class_5235(class_437 parent, class_34 level) {
        super(class_2561.method_43471("selectWorld.edit.backup"));
        this.parent = parent;
        this.level = level;
    }

    @Override protected void method_25426() {
        int x = field_22789 / 2, y = field_22790 / 4 + 96;
        // Pressing backup only writes the zip and stays on this screen, unlike the game's backup
        // prompt, which then goes on to load the world.
        method_37063(new class_4185(x - 155, y, 150, 20, class_2561.method_43471("selectWorld.edit.backup"), button -> backup(), class_4185.field_40754));
        method_37063(new class_4185(x + 5, y, 150, 20, class_2561.method_43471("gui.back"), button -> method_25419(), class_4185.field_40754));
    }

    /** Writes backups/FOLDER_yyyy-MM-dd_HH-mm-ss.zip with every file of the world, and says where or why not. */
    private void backup() {
        Path world = class_528.saves().resolve(level.method_248());
        Path zip = FabricLoader.getInstance().getGameDir().resolve("backups")
                .resolve(level.method_248() + "_" + LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd_HH-mm-ss")) + ".zip");
        try {
            Files.createDirectories(zip.getParent());
            try (OutputStream out = Files.newOutputStream(zip); ZipOutputStream archive = new ZipOutputStream(out); Stream<Path> files = Files.walk(world)) {
                for (Path file : files.filter(Files::isRegularFile).toList()) {
                    archive.putNextEntry(new ZipEntry(level.method_248() + "/" + world.relativize(file).toString().replace('\\', '/')));
                    Files.copy(file, archive);
                    archive.closeEntry();
                }
            }
            result = class_2561.method_43470("Saved " + zip.getFileName());
        } catch (IOException exception) {
            result = class_2561.method_43470("Backup failed: " + exception.getMessage());
        }
    }

    @Override public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        super.method_25394(context, mouseX, mouseY, delta);
        context.method_27534(field_22793, field_22785, field_22789 / 2, field_22790 / 4, 0xFFFFFFFF);
        context.method_27534(field_22793, class_2561.method_43470(level.method_252() + " (" + level.method_248() + ")"), field_22789 / 2, field_22790 / 4 + 30, 0xFFA0A0A0);
        if (result != null) context.method_27534(field_22793, result, field_22789 / 2, field_22790 / 4 + 50, 0xFFE0E0E0);
    }

    @Override public void method_25419() { field_22787.method_1507(parent); }
}
