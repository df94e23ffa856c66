// Stand-in for Minecraft's LevelSummary: a world folder under saves/ with its shown name and last change.
package net.minecraft;

import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;

public class class_34 {
    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm").withZone(ZoneId.systemDefault());
    private final String folder;
    private final String name;
    private final long lastModified;

    public class_34(String folder, String name, long lastModified) {
        this.folder = folder;
        this.name = name;
        this.lastModified = lastModified;
    }

    /** getDisplayName */
    public String method_252() { return name; }

    /** getName: the folder under saves/ */
    public String method_248() { return folder; }

    public long lastModified() { return lastModified; }

    /** getDetails: the folder and when it last changed */
    public class_2561 method_27429() {
        return class_2561.method_43470(folder + " (" + DATE.format(Instant.ofEpochMilli(lastModified)) + ")");
    }
}
