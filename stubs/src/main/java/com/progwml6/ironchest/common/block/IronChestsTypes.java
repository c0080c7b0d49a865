// Stand-in for ironchest's chest types: each type's size and its regular and trapped chest blocks (none registered here).
package com.progwml6.ironchest.common.block;

import java.util.List;

import com.progwml6.ironchest.common.block.regular.entity.AbstractIronChestBlockEntity;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

public enum IronChestsTypes {
    WOOD(27), IRON(54), GOLD(81), DIAMOND(108), COPPER(45), CRYSTAL(108), OBSIDIAN(108), DIRT(1);

    public final int size;

    IronChestsTypes(int size) { this.size = size; }

    /** The type's regular chest (index 0) and trapped chest (index 1), by registry id. */
    public static List<Block> get(IronChestsTypes type) {
        String name = type.name().toLowerCase(java.util.Locale.ROOT);
        return List.of(BuiltInRegistries.BLOCK.getValue(Identifier.fromNamespaceAndPath("ironchest", name + "_chest")),
                BuiltInRegistries.BLOCK.getValue(Identifier.fromNamespaceAndPath("ironchest", "trapped_" + name + "_chest")));
    }

    public AbstractIronChestBlockEntity makeEntity(BlockPos pos, BlockState state, boolean trapped) {
        return new AbstractIronChestBlockEntity(this, pos, state);
    }
}
