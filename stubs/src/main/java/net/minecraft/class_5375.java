// Stand-in for Minecraft's PackScreen: the resource packs found in resourcepacks/ in the game folder, and its folder.
package net.minecraft;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import net.fabricmc.loader.api.FabricLoader;

public class class_5375 extends class_437 {
    private final class_437 parent;
    private final List<String> packs = new ArrayList<>();

    public class_5375(class_437 parent) {
        super(class_2561.method_43471("resourcePack.title"));
        this.parent = parent;
    }

    private static Path folder() { return FabricLoader.getInstance().getGameDir().resolve("resourcepacks"); }

    /** Lists the folders and .zip files of resourcepacks/, after the built-in Default. */
    @Override protected void method_25426() {
        // Pack names are only listed, and none can be selected or applied. The game's screen shows
        // available and selected packs and moves packs between them.
        packs.clear();
        packs.add("Default");
        if (Files.isDirectory(folder())) try (Stream<Path> files = Files.list(folder())) {
            files.filter(file -> Files.isDirectory(file) || file.getFileName().toString().endsWith(".zip"))
                    .map(file -> file.getFileName().toString()).sorted().forEach(packs::add);
        } catch (IOException exception) {
            throw new UncheckedIOException("Cannot list " + folder(), exception);
        }
        int x = field_22789 / 2, y = field_22790 - 27;
        method_37063(new class_4185(x - 154, y, 150, 20, class_2561.method_43471("pack.openFolder"), button -> {
            try {
                class_156.method_668().method_673(Files.createDirectories(folder()).toUri());
            } catch (IOException exception) {
                throw new UncheckedIOException("Cannot make " + folder(), exception);
            }
        }, class_4185.field_40754));
        method_37063(new class_4185(x + 4, y, 150, 20, class_2561.method_43471("gui.done"), button -> method_25419(), class_4185.field_40754));
    }

    @Override public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        super.method_25394(context, mouseX, mouseY, delta);
        context.method_27534(field_22793, field_22785, field_22789 / 2, 12, 0xFFFFFFFF);
        for (int line = 0; line < packs.size() && 36 + line * 12 < field_22790 - 40; line++)
            context.method_51433(field_22793, packs.get(line), field_22789 / 2 - 100, 36 + line * 12, 0xFFE0E0E0, false);
    }

    @Override public void method_25419() { field_22787.method_1507(parent); }
}
