// Stand-in for Minecraft's AbstractHorse: a rideable horse-like animal
package net.minecraft.world.entity.animal.equine;

public abstract class AbstractHorse extends net.minecraft.world.entity.animal.Animal {
    protected AbstractHorse(net.minecraft.world.entity.EntityType<? extends AbstractHorse> type, net.minecraft.world.level.Level level) { super(type, level); }
}
