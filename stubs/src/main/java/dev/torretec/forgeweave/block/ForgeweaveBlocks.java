// Stand-in for the forgeweave tool mod's blocks (the mod is absent: made on first use, not registered).
package dev.torretec.forgeweave.block;

import com.google.common.base.Suppliers;

import java.util.function.Supplier;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;

public final class ForgeweaveBlocks {
    public static final Supplier<Block> TOOL_STATION = Suppliers.memoize(() -> new Block(BlockBehaviour.Properties.of()
            .setId(ResourceKey.create(Registries.BLOCK, Identifier.fromNamespaceAndPath("forgeweave", "tool_station")))));

    public static final Supplier<Block> SEARED_BRICKS = block("seared_bricks");
    public static final Supplier<Block> SEARED_TANK = block("seared_tank");
    public static final Supplier<Block> DEEP_CORE = block("deep_core");
    public static final Supplier<Block> CASTING_TABLE = block("casting_table");

    private static Supplier<Block> block(String id) {
        return Suppliers.memoize(() -> new Block(BlockBehaviour.Properties.of()
                .setId(ResourceKey.create(Registries.BLOCK, Identifier.fromNamespaceAndPath("forgeweave", id)))));
    }

    private ForgeweaveBlocks() {}
}
