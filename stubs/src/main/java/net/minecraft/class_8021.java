// Stand-in for Minecraft's Widget: a positioned box.
package net.minecraft;

public interface class_8021 {
    /** getX */
    int method_46426();

    /** getY */
    int method_46427();

    /** getWidth */
    int method_25368();

    /** getHeight */
    int method_25364();

    /** setX */
    void method_46421(int x);

    /** setY */
    void method_46419(int y);
}
