// Stand-in for Minecraft's NarratorStatus: what the narrator reads out.
package net.minecraft.client;

public enum NarratorStatus {
    OFF(0), ALL(1), CHAT(2), SYSTEM(3);

    private final int id;

    NarratorStatus(int id) { this.id = id; }

    public int getId() { return id; }

    /** The status with this id, wrapping around past the last one. */
    public static NarratorStatus byId(int id) {
        NarratorStatus[] values = values();
        return values[Math.floorMod(id, values.length)];
    }
}
