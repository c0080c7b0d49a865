// Stand-in for Minecraft's Tool component: mining rules (which blocks a tool mines, how fast, and whether they drop).
package net.minecraft.world.item.component;

import java.util.List;
import java.util.Optional;

import net.minecraft.core.HolderSet;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

public record Tool(List<Rule> rules, float defaultMiningSpeed, int damagePerBlock, boolean canDestroyBlocksInCreative) {
    public record Rule(HolderSet<Block> blocks, Optional<Float> speed, Optional<Boolean> correctForDrops) {
        public static Rule minesAndDrops(HolderSet<Block> blocks, float speed) { return new Rule(blocks, Optional.of(speed), Optional.of(true)); }
        public static Rule deniesDrops(HolderSet<Block> blocks) { return new Rule(blocks, Optional.empty(), Optional.of(false)); }
        public static Rule overrideSpeed(HolderSet<Block> blocks, float speed) { return new Rule(blocks, Optional.of(speed), Optional.empty()); }
    }

    /** The first rule naming the block and a speed decides; otherwise the default speed. */
    public float getMiningSpeed(BlockState state) {
        for (Rule rule : rules) if (rule.speed().isPresent() && rule.blocks().contains(state.holder())) return rule.speed().get();
        return defaultMiningSpeed;
    }

    /** The first rule naming the block and a drop verdict decides; otherwise no. */
    public boolean isCorrectForDrops(BlockState state) {
        for (Rule rule : rules) if (rule.correctForDrops().isPresent() && rule.blocks().contains(state.holder())) return rule.correctForDrops().get();
        return false;
    }
}
