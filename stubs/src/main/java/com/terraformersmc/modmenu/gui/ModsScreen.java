// Stand-in for Mod Menu's mod list: every loaded mod by name, id and version, with each modmenu entrypoint's config button.
package com.terraformersmc.modmenu.gui;

import com.terraformersmc.modmenu.api.ModMenuApi;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.loader.api.FabricLoader;
import net.fabricmc.loader.api.ModContainer;
import net.fabricmc.loader.api.entrypoint.EntrypointContainer;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_4185;
import net.minecraft.class_437;

public class ModsScreen extends class_437 {
    private final class_437 parent;
    private final List<String> rows = new ArrayList<>();

    public ModsScreen(class_437 parent) {
        super(class_2561.method_43471("modmenu.title"));
        this.parent = parent;
    }

    /** One row a mod (two lines); a mod with a modmenu entrypoint gets "Configure NAME" beside its row, opening its config screen. */
    @Override protected void method_25426() {
        rows.clear();
        FabricLoader loader = FabricLoader.getInstance();
        List<EntrypointContainer<ModMenuApi>> apis = loader.getEntrypointContainers("modmenu", ModMenuApi.class);
        int y = 36;
        // Each mod gets a fixed 24-pixel row with no scrolling, search, icons or description,
        // unlike Mod Menu's list, so rows past the bottom are drawn off screen; Mod Menu shows one
        // configure button for the selected mod rather than one per row.
        for (ModContainer mod : loader.getAllMods()) {
            var metadata = mod.getMetadata();
            rows.add(metadata.getName());
            rows.add(metadata.getId() + " " + metadata.getVersion().getFriendlyString());
            for (EntrypointContainer<ModMenuApi> api : apis) {
                if (!api.getProvider().getMetadata().getId().equals(metadata.getId())) continue;
                method_37063(new class_4185(field_22789 / 2 + 10, y - 6, 150, 20, class_2561.method_43470("Configure " + metadata.getName()), button -> {
                    class_437 screen = api.getEntrypoint().getModConfigScreenFactory().create(this);
                    if (screen != null) field_22787.method_1507(screen);
                }, class_4185.field_40754));
            }
            y += 24;
        }
        method_37063(new class_4185(field_22789 / 2 - 100, field_22790 - 27, 200, 20, class_2561.method_43471("gui.done"), button -> method_25419(), class_4185.field_40754));
    }

    @Override public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        super.method_25394(context, mouseX, mouseY, delta);
        context.method_27534(field_22793, field_22785, field_22789 / 2, 12, 0xFFFFFFFF);
        // Name above id and version, cut to the column left of the buttons.
        int x = Math.max(8, field_22789 / 2 - 210);
        for (int line = 0; line < rows.size(); line++) {
            String text = rows.get(line);
            while (text.length() > 1 && field_22793.method_1727(text) > field_22789 / 2 + 4 - x) text = text.substring(0, text.length() - 1);
            context.method_51433(field_22793, text, x, 31 + line / 2 * 24 + line % 2 * 10, line % 2 == 0 ? 0xFFFFFFFF : 0xFF909090, false);
        }
    }

    @Override public void method_25419() { field_22787.method_1507(parent); }
}
