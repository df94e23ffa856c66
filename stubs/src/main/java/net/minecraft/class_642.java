// Stand-in for Minecraft's ServerInfo: one entry of the server list and what its last status check found.
package net.minecraft;

public class class_642 {
    /** name, address ("host" or "host:port") */
    public String field_3752;
    public String field_3761;
    /** label: the status line; ping in ms, -1 while unknown; playerCountLabel, null as no player count is read */
    public class_2561 field_3753;
    public long field_3758 = -1L;
    public class_2561 field_3757;

    public class_642(String name, String address) {
        this.field_3752 = name;
        this.field_3761 = address;
    }
}
