// Stand-in for Minecraft's Sheep: a sheep
package net.minecraft.world.entity.animal.sheep;

public class Sheep extends net.minecraft.world.entity.animal.Animal implements net.minecraft.world.entity.Shearable {
    public Sheep(net.minecraft.world.entity.EntityType<? extends Sheep> type, net.minecraft.world.level.Level level) { super(type, level); }

    @Override public boolean isFood(net.minecraft.world.item.ItemStack stack) { return stack.is(net.minecraft.world.item.Items.WHEAT); }

    @Override public net.minecraft.world.entity.AgeableMob getBreedOffspring(net.minecraft.server.level.ServerLevel level, net.minecraft.world.entity.AgeableMob partner) {
        return (net.minecraft.world.entity.AgeableMob) getType().create(level, net.minecraft.world.entity.EntitySpawnReason.BREEDING);
    }

    private boolean sheared;

    public boolean isSheared() { return sheared; }

    public void setSheared(boolean sheared) { this.sheared = sheared; }

    @Override public boolean readyForShearing() { return isAlive() && !sheared && !isBaby(); }

    /** Drops one to three white wool and leaves the sheep bare. */
    @Override public void shear(net.minecraft.server.level.ServerLevel level, net.minecraft.sounds.SoundSource source, net.minecraft.world.item.ItemStack tool) {
        sheared = true;
        int count = 1 + getRandom().nextInt(3);
        // The wool is always white here, whereas Minecraft's sheep drops wool of its own colour
        // and plays the shear sound.
        for (int i = 0; i < count; i++) spawnAtLocation(level, net.minecraft.world.level.block.Blocks.WOOL.white());
    }
}
