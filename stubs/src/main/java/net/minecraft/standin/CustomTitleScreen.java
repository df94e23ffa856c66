// Stand-in for another mod's title screen (a TitleScreen subclass named like CustomTitleScreen), opened by `open custom-title`.
package net.minecraft.standin;

public class CustomTitleScreen extends net.minecraft.class_442 {}
