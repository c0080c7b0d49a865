// Stand-in for Minecraft's AmbientLeavesBlockSoundPlayer: the ambient sounds leaves make (sound is not played here).
package net.minecraft.world.level.block.sounds;

public final class AmbientLeavesBlockSoundPlayer {
    private static final AmbientLeavesBlockSoundPlayer NONE = new AmbientLeavesBlockSoundPlayer();

    private AmbientLeavesBlockSoundPlayer() {}

    public static AmbientLeavesBlockSoundPlayer noAmbientSound() { return NONE; }
}
