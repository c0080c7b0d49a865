// Stand-in for Minecraft's AmbientCreature: an ambient creature
package net.minecraft.world.entity.ambient;

public abstract class AmbientCreature extends net.minecraft.world.entity.Mob {
    protected AmbientCreature(net.minecraft.world.entity.EntityType<? extends AmbientCreature> type, net.minecraft.world.level.Level level) { super(type, level); }
}
