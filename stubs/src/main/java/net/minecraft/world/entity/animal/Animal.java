// Stand-in for Minecraft's Animal: a breedable animal
package net.minecraft.world.entity.animal;

public abstract class Animal extends net.minecraft.world.entity.AgeableMob {
    protected Animal(net.minecraft.world.entity.EntityType<? extends Animal> type, net.minecraft.world.level.Level level) { super(type, level); }
    public static net.minecraft.world.entity.ai.attributes.AttributeSupplier.Builder createAnimalAttributes() { return net.minecraft.world.entity.Mob.createMobAttributes().add(net.minecraft.world.entity.ai.attributes.Attributes.TEMPT_RANGE, 10.0); }
    /** Whether the stack is this animal's breeding food (none by default). */
    public boolean isFood(net.minecraft.world.item.ItemStack stack) { return false; }

    private int inLove;

    public void setInLove(net.minecraft.world.entity.player.Player player) { inLove = 600; }

    public boolean isInLove() { return inLove > 0; }

    public void resetLove() { inLove = 0; }
}
