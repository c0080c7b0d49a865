// Stand-in for the forgeweave tool mod's MiningLevel: the tool tier a block needs, read from its mining-tier tags.
package dev.torretec.forgeweave.tool;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

public final class MiningLevel {
    /** Tier 1 stone, 2 iron, 3 diamond, 4 hardcinder. */
    private static final String[] TAGS = {"minecraft:needs_stone_tool", "minecraft:needs_iron_tool",
            "minecraft:needs_diamond_tool", "forgeweave:needs_hardcinder_tool"};

    public static int required(BlockState state) {
        for (int tier = TAGS.length; tier > 0; tier--)
            if (state.is(TagKey.create(Registries.BLOCK, Identifier.parse(TAGS[tier - 1])))) return tier;
        return 0;
    }

    private MiningLevel() {}
}
