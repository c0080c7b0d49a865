// Stand-in for Minecraft's Spider: a spider
package net.minecraft.world.entity.monster.spider;

public class Spider extends net.minecraft.world.entity.monster.Monster {
    public Spider(net.minecraft.world.entity.EntityType<? extends Spider> type, net.minecraft.world.level.Level level) { super(type, level); }
}
