// Stand-in for Minecraft's TelemetryInfoScreen: says what telemetry the game sends (the stand-in sends none).
package net.minecraft;

public class class_8219 extends class_437 {
    private final class_437 parent;

    public class_8219(class_437 parent) {
        super(class_2561.method_43471("telemetry_info.screen.title"));
        this.parent = parent;
    }

    @Override protected void method_25426() {
        // Only a Done button is shown here. The game's screen also lists the telemetry events and
        // has further buttons.
        method_37063(new class_4185(field_22789 / 2 - 100, field_22790 - 27, 200, 20, class_2561.method_43471("gui.done"), button -> method_25419(), class_4185.field_40754));
    }

    @Override public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        super.method_25394(context, mouseX, mouseY, delta);
        context.method_27534(field_22793, field_22785, field_22789 / 2, 12, 0xFFFFFFFF);
        context.method_27534(field_22793, class_2561.method_43471("telemetry_info.screen.description"), field_22789 / 2, 40, 0xFFA0A0A0);
    }

    @Override public void method_25419() { field_22787.method_1507(parent); }
}
