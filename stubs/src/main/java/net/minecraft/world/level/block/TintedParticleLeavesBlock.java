// Stand-in for Minecraft's TintedParticleLeavesBlock: leaves that drop tinted particles now and then.
package net.minecraft.world.level.block;

public class TintedParticleLeavesBlock extends LeavesBlock {
    protected final float leafParticleChance;
    public TintedParticleLeavesBlock(float leafParticleChance, Properties properties) { super(null, properties); this.leafParticleChance = leafParticleChance; }
}
