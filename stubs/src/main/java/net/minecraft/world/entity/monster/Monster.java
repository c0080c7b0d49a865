// Stand-in for Minecraft's Monster: a hostile pathfinding mob.
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.level.Level;

public abstract class Monster extends PathfinderMob implements Enemy {
    protected Monster(EntityType<? extends Monster> type, Level level) {
        super(type, level);
    }
    public static net.minecraft.world.entity.ai.attributes.AttributeSupplier.Builder createMonsterAttributes() { return net.minecraft.world.entity.Mob.createMobAttributes().add(net.minecraft.world.entity.ai.attributes.Attributes.ATTACK_DAMAGE); }
    public boolean isPreventingPlayerRest(net.minecraft.server.level.ServerLevel level, net.minecraft.world.entity.player.Player player) { return true; }

    /** Monsters spawn in the dark, not in peaceful, on a block they may stand on. */
    public static boolean checkMonsterSpawnRules(net.minecraft.world.entity.EntityType<? extends Monster> type, net.minecraft.world.level.ServerLevelAccessor level, net.minecraft.world.entity.EntitySpawnReason reason, net.minecraft.core.BlockPos pos, net.minecraft.util.RandomSource random) {
        // Unlike Minecraft, this checks neither the block underneath nor sky and block light
        // separately, only raw brightness against a random 0 to 7.
        return level.getLevel().getDifficulty() != net.minecraft.world.Difficulty.PEACEFUL && level.getLevel().getMaxLocalRawBrightness(pos) <= random.nextInt(8);
    }
}
