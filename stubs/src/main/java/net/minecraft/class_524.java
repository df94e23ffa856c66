// Stand-in for Minecraft's EditWorldScreen: renames a world (its name.txt), opens its folder or offers a backup.
package net.minecraft;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

public class class_524 extends class_437 {
    private final class_437 parent;
    private final class_34 level;
    private class_342 nameField;

    public class_524(class_437 parent, class_34 level) {
        super(class_2561.method_43471("selectWorld.edit.title"));
        this.parent = parent;
        this.level = level;
    }

    private Path folder() { return class_528.saves().resolve(level.method_248()); }

    @Override protected void method_25426() {
        int x = field_22789 / 2 - 100, y = field_22790 / 4;
        String text = nameField == null ? level.method_252() : nameField.method_1882();
        nameField = method_37063(new class_342(field_22793, x, y + 12, 200, 20, class_2561.method_43471("selectWorld.enterName")));
        nameField.method_1852(text);
        method_48265(nameField);
        // Only open-folder and backup are offered here. The game's edit screen also resets the
        // icon, opens the backups folder, optimizes the world and exports generation settings.
        button(x, y + 44, 200, "selectWorld.edit.openFolder", () -> class_156.method_668().method_673(folder().toUri()));
        button(x, y + 68, 200, "selectWorld.edit.backup", () -> field_22787.method_1507(new class_5235(this, level)));
        button(x, y + 100, 98, "selectWorld.edit.save", () -> {
            try {
                Files.writeString(folder().resolve("name.txt"), nameField.method_1882().strip() + "\n", StandardCharsets.UTF_8);
            } catch (IOException exception) {
                throw new UncheckedIOException("Cannot rename " + level.method_248(), exception);
            }
            method_25419();
        });
        button(x + 102, y + 100, 98, "gui.cancel", this::method_25419);
    }

    private void button(int x, int y, int width, String key, Runnable action) {
        method_37063(new class_4185(x, y, width, 20, class_2561.method_43471(key), button -> action.run(), class_4185.field_40754));
    }

    @Override public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        super.method_25394(context, mouseX, mouseY, delta);
        context.method_27534(field_22793, field_22785, field_22789 / 2, 15, 0xFFFFFFFF);
        context.method_51439(field_22793, nameField.method_25369(), nameField.method_46426(), nameField.method_46427() - 12, 0xFFA0A0A0, false);
    }

    @Override public void method_25419() { field_22787.method_1507(parent); }
}
