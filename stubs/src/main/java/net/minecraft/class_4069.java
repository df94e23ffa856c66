// Stand-in for Minecraft's ParentElement: hands input to its children and keeps which one is focused.
package net.minecraft;

import java.util.List;

public interface class_4069 extends class_364 {
    /** children */
    List<? extends class_364> method_25396();

    /** getFocused */
    class_364 method_25399();

    /** setFocused(child): the old one loses focus, the new one gets it */
    void method_25395(class_364 focused);

    /** The first child that takes the click gets the focus. */
    @Override default boolean method_25402(double mouseX, double mouseY, int button) {
        for (class_364 child : List.copyOf(method_25396())) {
            if (child.method_25402(mouseX, mouseY, button)) {
                if (method_25396().contains(child)) method_25395(child);
                return true;
            }
        }
        return false;
    }

    @Override default boolean method_25406(double mouseX, double mouseY, int button) {
        class_364 focused = method_25399();
        return focused != null && focused.method_25406(mouseX, mouseY, button);
    }

    @Override default boolean method_25404(int keyCode, int scanCode, int modifiers) {
        class_364 focused = method_25399();
        return focused != null && focused.method_25404(keyCode, scanCode, modifiers);
    }

    @Override default boolean method_25400(char chr, int modifiers) {
        class_364 focused = method_25399();
        return focused != null && focused.method_25400(chr, modifiers);
    }
}
