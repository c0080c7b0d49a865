// Stand-in for Minecraft's AgeableMob: a mob with a baby age
package net.minecraft.world.entity;

public abstract class AgeableMob extends net.minecraft.world.entity.PathfinderMob {
    protected AgeableMob(net.minecraft.world.entity.EntityType<? extends AgeableMob> type, net.minecraft.world.level.Level level) { super(type, level); }

    private int age;

    /** Below 0 while a baby (counting up to 0), above 0 while it may not breed. */
    public int getAge() { return age; }

    public void setAge(int age) { this.age = age; }

    @Override public boolean isBaby() { return age < 0; }
    /** The baby two of these make; none unless the kind can breed. */
    public AgeableMob getBreedOffspring(net.minecraft.server.level.ServerLevel level, AgeableMob partner) { return null; }
}
