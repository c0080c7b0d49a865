// Stand-in for Minecraft's Chicken: a chicken
package net.minecraft.world.entity.animal.chicken;

public class Chicken extends net.minecraft.world.entity.animal.Animal {
    public Chicken(net.minecraft.world.entity.EntityType<? extends Chicken> type, net.minecraft.world.level.Level level) { super(type, level); }

    /**
     * Only wheat seeds count here, whereas Minecraft's chicken accepts several kinds of seeds.
     */
    @Override public boolean isFood(net.minecraft.world.item.ItemStack stack) { return stack.is(net.minecraft.world.item.Items.WHEAT_SEEDS); }

    @Override public net.minecraft.world.entity.AgeableMob getBreedOffspring(net.minecraft.server.level.ServerLevel level, net.minecraft.world.entity.AgeableMob partner) {
        return (net.minecraft.world.entity.AgeableMob) getType().create(level, net.minecraft.world.entity.EntitySpawnReason.BREEDING);
    }
}
