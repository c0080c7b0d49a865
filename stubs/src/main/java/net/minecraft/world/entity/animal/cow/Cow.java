// Stand-in for Minecraft's Cow: a cow
package net.minecraft.world.entity.animal.cow;

public class Cow extends net.minecraft.world.entity.animal.Animal {
    public Cow(net.minecraft.world.entity.EntityType<? extends Cow> type, net.minecraft.world.level.Level level) { super(type, level); }
    public static net.minecraft.world.entity.ai.attributes.AttributeSupplier.Builder createAttributes() { return net.minecraft.world.entity.animal.Animal.createAnimalAttributes().add(net.minecraft.world.entity.ai.attributes.Attributes.MAX_HEALTH, 10.0).add(net.minecraft.world.entity.ai.attributes.Attributes.MOVEMENT_SPEED, 0.2); }

    /**
     * Vanilla tests the cow food item tag; this stub accepts only wheat.
     */
    @Override public boolean isFood(net.minecraft.world.item.ItemStack stack) { return stack.is(net.minecraft.world.item.Items.WHEAT); }

    @Override public net.minecraft.world.entity.AgeableMob getBreedOffspring(net.minecraft.server.level.ServerLevel level, net.minecraft.world.entity.AgeableMob partner) {
        return (net.minecraft.world.entity.AgeableMob) getType().create(level, net.minecraft.world.entity.EntitySpawnReason.BREEDING);
    }
}
