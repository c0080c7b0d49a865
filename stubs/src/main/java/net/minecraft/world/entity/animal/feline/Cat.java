// Stand-in for Minecraft's Cat: a cat
package net.minecraft.world.entity.animal.feline;

public class Cat extends net.minecraft.world.entity.animal.Animal {
    public Cat(net.minecraft.world.entity.EntityType<? extends Cat> type, net.minecraft.world.level.Level level) { super(type, level); }

    /**
     * Nothing counts as food here, whereas Minecraft's cat breeds with raw cod and raw salmon.
     */
    @Override public boolean isFood(net.minecraft.world.item.ItemStack stack) { return false; }

    @Override public net.minecraft.world.entity.AgeableMob getBreedOffspring(net.minecraft.server.level.ServerLevel level, net.minecraft.world.entity.AgeableMob partner) {
        return (net.minecraft.world.entity.AgeableMob) getType().create(level, net.minecraft.world.entity.EntitySpawnReason.BREEDING);
    }

    private boolean tame;
    private net.minecraft.world.entity.EntityReference<net.minecraft.world.entity.LivingEntity> owner;

    public boolean isTame() { return tame; }

    public void tame(net.minecraft.world.entity.player.Player player) {
        tame = true;
        owner = net.minecraft.world.entity.EntityReference.of(player);
        if (player instanceof net.minecraft.server.level.ServerPlayer server) net.minecraft.advancements.triggers.CriteriaTriggers.TAME_ANIMAL.trigger(server, this);
    }

    public net.minecraft.world.entity.EntityReference<net.minecraft.world.entity.LivingEntity> getOwnerReference() { return owner; }
}
