// Stand-in for Minecraft's CreateWorldScreen: names a new world and makes its folder under saves/.
package net.minecraft;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

public class class_525 extends class_437 {
    private final class_437 parent;
    private final String name;
    private class_342 nameField;

    /** name: the name to start from (Re-Create), or null for a new world. */
    public class_525(class_437 parent, String name) {
        super(class_2561.method_43471("selectWorld.create"));
        this.parent = parent;
        this.name = name;
    }

    @Override protected void method_25426() {
        String text = nameField != null ? nameField.method_1882() : name != null ? name : class_2561.method_43471("selectWorld.newWorld").getString();
        // Only the name is asked for, while the game's screen also sets game mode, difficulty,
        // seed and world type. Creating only makes the folder and name.txt and generates no world.
        nameField = method_37063(new class_342(field_22793, field_22789 / 2 - 100, 60, 200, 20, class_2561.method_43471("selectWorld.enterName")));
        nameField.method_1852(text);
        method_48265(nameField);
        method_37063(new class_4185(field_22789 / 2 - 155, field_22790 - 28, 150, 20, class_2561.method_43471("selectWorld.create"), button -> create(), class_4185.field_40754));
        method_37063(new class_4185(field_22789 / 2 + 5, field_22790 - 28, 150, 20, class_2561.method_43471("gui.cancel"), button -> method_25419(), class_4185.field_40754));
    }

    /** The folder is the name with unsafe characters replaced, numbered when taken; name.txt keeps the name. */
    private void create() {
        String shown = nameField.method_1882().strip().isEmpty() ? class_2561.method_43471("selectWorld.newWorld").getString() : nameField.method_1882().strip();
        String base = shown.replaceAll("[^A-Za-z0-9 _-]", "_");
        try {
            Path folder = class_528.saves().resolve(base);
            for (int number = 1; Files.exists(folder); number++) folder = class_528.saves().resolve(base + " (" + number + ")");
            Files.createDirectories(folder);
            Files.writeString(folder.resolve("name.txt"), shown + "\n", StandardCharsets.UTF_8);
        } catch (IOException exception) {
            throw new UncheckedIOException("Cannot create the world " + shown, exception);
        }
        method_25419();
    }

    @Override public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        super.method_25394(context, mouseX, mouseY, delta);
        context.method_27534(field_22793, field_22785, field_22789 / 2, 20, 0xFFFFFFFF);
        context.method_51439(field_22793, nameField.method_25369(), field_22789 / 2 - 100, 48, 0xFFA0A0A0, false);
    }

    @Override public void method_25419() { field_22787.method_1507(parent); }
}
