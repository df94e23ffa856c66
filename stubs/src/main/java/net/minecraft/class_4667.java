// Stand-in for Minecraft's GameOptionsScreen: an option page over a parent screen, its on/off options and Done.
package net.minecraft;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class class_4667 extends class_437 {
    /** The on/off options as set this session, by translation key; all start off. */
    private static final Map<String, Boolean> VALUES = new HashMap<>();

    protected final class_437 parent;
    private final List<String> toggles;

    public class_4667(class_437 parent, class_2561 title) {
        this(parent, title, List.of());
    }

    protected class_4667(class_437 parent, class_2561 title, List<String> toggles) {
        super(title);
        this.parent = parent;
        this.toggles = toggles;
    }

    private static boolean value(String key) { return VALUES.getOrDefault(key, false); }

    private static class_2561 label(String key) {
        return class_2561.method_43469("options.generic_value", class_2561.method_43471(key), class_2561.method_43471(value(key) ? "options.on" : "options.off"));
    }

    /** The options in two columns, Done below them. */
    @Override protected void method_25426() {
        for (int index = 0; index < toggles.size(); index++) {
            String key = toggles.get(index);
            method_37063(new class_4185(field_22789 / 2 - 155 + index % 2 * 160, 32 + index / 2 * 24, 150, 20, label(key), button -> {
                // Flipping only changes the static map for this session, with every option
                // starting off; Minecraft keeps options in GameOptions and writes them to
                // options.txt, which this stub never reads or writes.
                VALUES.put(key, !value(key));
                button.method_25355(label(key));
            }, class_4185.field_40754));
        }
        method_37063(new class_4185(field_22789 / 2 - 100, field_22790 - 27, 200, 20, class_2561.method_43471("gui.done"), button -> method_25419(), class_4185.field_40754));
    }

    @Override public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        super.method_25394(context, mouseX, mouseY, delta);
        context.method_27534(field_22793, field_22785, field_22789 / 2, 12, 0xFFFFFFFF);
    }

    @Override public void method_25419() { field_22787.method_1507(parent); }
}
