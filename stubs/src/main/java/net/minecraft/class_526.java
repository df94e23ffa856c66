// Stand-in for Minecraft's SelectWorldScreen: searches, picks and manages the worlds under saves/.
package net.minecraft;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Stream;

public class class_526 extends class_437 {
    private final class_437 parent;
    private class_342 search;
    private class_528 list;
    private class_4185 play, edit, delete, recreate;

    public class_526(class_437 parent) {
        super(class_2561.method_43471("selectWorld.title"));
        this.parent = parent;
    }

    @Override protected void method_25426() {
        String text = search == null ? "" : search.method_1882();
        search = method_37063(new class_342(field_22793, field_22789 / 2 - 100, 22, 200, 20, class_2561.method_43471("selectWorld.search")));
        search.method_1852(text);
        search.method_47404(class_2561.method_43471("selectWorld.search"));
        method_48265(search);
        class_528.WorldEntry selected = list == null ? null : list.method_25334();
        list = method_37063(new class_528(field_22789, field_22790 - 112, 48));
        if (selected != null) list.setSelected(selected);
        list.load(text);
        search.method_1863(list::load);
        int x = field_22789 / 2, y = field_22790 - 52;
        // Play shows a notice instead of loading the world, as the game's screen would.
        play = button(x - 154, y, 150, "selectWorld.select", button -> field_22787.method_1507(new class_442.Notice(this,
                class_2561.method_43470(level().method_252()), List.of(class_2561.method_43470("Playing a world is not part of the stand-in.")), null)));
        button(x + 4, y, 150, "selectWorld.create", button -> field_22787.method_1507(new class_525(this, null)));
        edit = button(x - 154, y + 24, 72, "selectWorld.edit", button -> field_22787.method_1507(new class_524(this, level())));
        delete = button(x - 76, y + 24, 72, "selectWorld.delete", button -> {
            class_34 level = level();
            field_22787.method_1507(new class_442.Notice(this, class_2561.method_43471("selectWorld.deleteQuestion"),
                    List.of(class_2561.method_43470(level.method_252() + " (" + level.method_248() + ")")), () -> remove(level)));
        });
        recreate = button(x + 4, y + 24, 72, "selectWorld.recreate", button -> field_22787.method_1507(new class_525(this, level().method_252())));
        button(x + 82, y + 24, 72, "gui.back", button -> method_25419());
        // The world buttons act on the selection, so they are active only with one.
        list.onSelectionChanged(() -> play.field_22763 = edit.field_22763 = delete.field_22763 = recreate.field_22763 = list.method_25334() != null);
    }

    private class_4185 button(int x, int y, int width, String key, class_4185.class_4241 action) {
        return method_37063(new class_4185(x, y, width, 20, class_2561.method_43471(key), action, class_4185.field_40754));
    }

    private class_34 level() { return list.method_25334().method_73463(); }

    /** Deletes the world's folder with everything in it. */
    private static void remove(class_34 level) {
        try (Stream<Path> files = Files.walk(class_528.saves().resolve(level.method_248()))) {
            for (Path file : files.sorted(Comparator.reverseOrder()).toList()) Files.delete(file);
        } catch (IOException exception) {
            throw new UncheckedIOException("Cannot delete " + level.method_248(), exception);
        }
    }

    @Override public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        super.method_25394(context, mouseX, mouseY, delta);
        context.method_27534(field_22793, field_22785, field_22789 / 2, 8, 0xFFFFFFFF);
    }

    @Override public void method_25419() { field_22787.method_1507(parent); }
}
