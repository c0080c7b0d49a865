// Stand-in for Minecraft's SoundType: the named step/break sound set of a block (sounds are not played).
package net.minecraft.world.level.block;

/**
 * Unlike Minecraft's SoundType, which carries volume, pitch and the break, step, place, hit and
 * fall sounds, this stub holds only a name.
 */
public class SoundType {
    public static final SoundType WOOD = new SoundType("wood");
    public static final SoundType GRAVEL = new SoundType("gravel");
    public static final SoundType GRASS = new SoundType("grass");
    public static final SoundType STONE = new SoundType("stone");
    public static final SoundType METAL = new SoundType("metal");
    public static final SoundType GLASS = new SoundType("glass");
    public static final SoundType WOOL = new SoundType("wool");
    public static final SoundType SAND = new SoundType("sand");
    public static final SoundType SNOW = new SoundType("snow");
    public static final SoundType LADDER = new SoundType("ladder");
    public static final SoundType ANVIL = new SoundType("anvil");
    public static final SoundType SLIME_BLOCK = new SoundType("slime_block");

    private final String name;

    public SoundType(String name) { this.name = name; }

    @Override public String toString() { return "SoundType[" + name + "]"; }
}
