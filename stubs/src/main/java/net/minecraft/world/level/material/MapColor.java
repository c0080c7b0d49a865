// Stand-in for Minecraft's MapColor: one of the 64 indexed map colours of a block.
package net.minecraft.world.level.material;

public class MapColor {
    private static final MapColor[] BY_ID = new MapColor[64];
    public final int id;
    /** The colour's RGB value. */
    public final int col;
    private static final int[] RGB = {
            0x000000, 0x7FB238, 0xF7E9A3, 0xC7C7C7, 0xFF0000, 0xA0A0FF, 0xA7A7A7, 0x007C00, 0xFFFFFF, 0xA4A8B8,
            0x976D4D, 0x707070, 0x4040FF, 0x8F7748, 0xFFFCF5, 0xD87F33, 0xB24CD8, 0x6699D8, 0xE5E533, 0x7FCC19,
            0xF27FA5, 0x4C4C4C, 0x999999, 0x4C7F99, 0x7F3FB2, 0x334CB2, 0x664C33, 0x667F33, 0x993333, 0x191919,
            0xFAEE4D, 0x5CDBD5, 0x4A80FF, 0x00D93A, 0x815631, 0x700200, 0xD1B1A1, 0x9F5224, 0x95576C, 0x706C8A,
            0xBA8524, 0x677535, 0xA04D4E, 0x392923, 0x876B62, 0x575C5C, 0x7A4958, 0x4C3E5C, 0x4C3223, 0x4C522A,
            0x8E3C2E, 0x251610, 0xBD3031, 0x943F61, 0x5C191D, 0x167E86, 0x3A8E8C, 0x562C3E, 0x14B485, 0x646464,
            0xD8AF93, 0x7FA796, 0x000000, 0x000000};

    private MapColor(int id) { this.id = id; this.col = RGB[id]; }

    /** The map colour with this index (0..63). */
    public static MapColor byId(int id) {
        if (id < 0 || id >= BY_ID.length) throw new IndexOutOfBoundsException("Map colour index " + id);
        synchronized (BY_ID) {
            // Every index in range gets its own instance, made on first use; Minecraft's table has
            // fixed entries and gives NONE for an index that has none.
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
