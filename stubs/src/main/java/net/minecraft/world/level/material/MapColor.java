// Stand-in for Minecraft's MapColor: one of the 64 indexed map colours of a block.
package net.minecraft.world.level.material;

public class MapColor {
    private static final MapColor[] BY_ID = new MapColor[64];
    public final int id;
    /** The colour's RGB value (the stand-in knows only the index; 0 here). */
    public final int col = 0;

    private MapColor(int id) { this.id = id; }

    /** The map colour with this index (0..63). */
    public static MapColor byId(int id) {
        if (id < 0 || id >= BY_ID.length) throw new IndexOutOfBoundsException("Map colour index " + id);
        synchronized (BY_ID) {
            if (BY_ID[id] == null) BY_ID[id] = new MapColor(id);
            return BY_ID[id];
        }
    }

    public static final MapColor NONE = byId(0);
    public static final MapColor PLANT = byId(7);
    public static final MapColor METAL = byId(6);
    public static final MapColor STONE = byId(11);
    public static final MapColor COLOR_PURPLE = byId(24);
    public static final MapColor COLOR_RED = byId(28);
    public static final MapColor COLOR_LIGHT_BLUE = byId(17);
}
