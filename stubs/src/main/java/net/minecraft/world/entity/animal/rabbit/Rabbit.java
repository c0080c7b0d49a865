// Stand-in for Minecraft's Rabbit: a rabbit of one of the coat variants (read from its data component).
package net.minecraft.world.entity.animal.rabbit;

import net.minecraft.core.component.DataComponents;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class Rabbit extends net.minecraft.world.entity.animal.Animal {
    public enum Variant { BROWN, WHITE, BLACK, WHITE_SPLOTCHED, GOLD, SALT, EVIL }

    private Variant variant = Variant.BROWN;

    public Rabbit(EntityType<? extends Rabbit> type, Level level) { super(type, level); }

    public Variant getVariant() { return variant; }

    public void setVariant(Variant variant) { this.variant = variant; }

    /** Takes the variant from a RABBIT_VARIANT component; other components are handled by the entity. */
    @Override public <T> void setComponent(net.minecraft.core.component.DataComponentType<T> type, T value) {
        if (type == (Object) DataComponents.RABBIT_VARIANT && value instanceof Variant v) variant = v;
        else super.setComponent(type, value);
    }

    @Override public boolean isFood(net.minecraft.world.item.ItemStack stack) { return false; }

    @Override public net.minecraft.world.entity.AgeableMob getBreedOffspring(net.minecraft.server.level.ServerLevel level, net.minecraft.world.entity.AgeableMob partner) {
        return (net.minecraft.world.entity.AgeableMob) getType().create(level, net.minecraft.world.entity.EntitySpawnReason.BREEDING);
    }
}
