// Stand-in for Minecraft's Ocelot: an ocelot
package net.minecraft.world.entity.animal.feline;

public class Ocelot extends net.minecraft.world.entity.animal.Animal {
    public Ocelot(net.minecraft.world.entity.EntityType<? extends Ocelot> type, net.minecraft.world.level.Level level) { super(type, level); }

    /**
     * Nothing counts as food here, whereas Minecraft's ocelot takes raw cod and raw salmon.
     */
    @Override public boolean isFood(net.minecraft.world.item.ItemStack stack) { return false; }

    @Override public net.minecraft.world.entity.AgeableMob getBreedOffspring(net.minecraft.server.level.ServerLevel level, net.minecraft.world.entity.AgeableMob partner) {
        return (net.minecraft.world.entity.AgeableMob) getType().create(level, net.minecraft.world.entity.EntitySpawnReason.BREEDING);
    }
}
