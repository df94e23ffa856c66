// Stand-in for Minecraft's ButtonWidget: a pressable widget with a press action.
package net.minecraft;

import java.util.function.Supplier;

public class class_4185 extends class_4264 {
    /** DEFAULT_NARRATION_SUPPLIER */
    public static final class_7841 field_40754 = Supplier::get;

    protected final class_4241 onPress;

    public class_4185(int x, int y, int width, int height, class_2561 message, class_4241 onPress, class_7841 narration) {
        super(x, y, width, height, message);
        this.onPress = onPress;
    }

    @Override public void method_25306() { onPress.onPress(this); }

    /** PressAction */
    public interface class_4241 {
        void onPress(class_4185 button);
    }

    /** NarrationSupplier: the words a narrator would say for the button's message. */
    public interface class_7841 {
        class_5250 createNarration(Supplier<class_5250> message);
    }
}
