// Stand-in for the forgeweave tool mod's blocks: the tool station is registered with the game's content; the others are made on first use.
package dev.torretec.forgeweave.block;

import com.google.common.base.Suppliers;

import dev.torretec.forgeweave.menu.ToolStationMenu;

import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

/**
 * Registers the tool station block and its block entity type when the class first loads, so that
 * load has to come before the game freezes its built-in registries.
 */
public final class ForgeweaveBlocks {
    private static final ResourceKey<Block> STATION = ResourceKey.create(Registries.BLOCK, Identifier.fromNamespaceAndPath("forgeweave", "tool_station"));
    private static final Block TOOL_STATION_BLOCK = Registry.register(BuiltInRegistries.BLOCK, STATION, new Station(BlockBehaviour.Properties.of().setId(STATION)));
    public static final Supplier<Block> TOOL_STATION = () -> TOOL_STATION_BLOCK;
    /**
     * The factory reads TOOL_STATION_ENTITY only when an entity is made, and by then the field is
     * set.
     */
    public static final BlockEntityType<ToolStationBlockEntity> TOOL_STATION_ENTITY = Registry.register(BuiltInRegistries.BLOCK_ENTITY_TYPE, STATION.identifier(),
            new BlockEntityType<>((pos, state) -> new ToolStationBlockEntity(ForgeweaveBlocks.TOOL_STATION_ENTITY, pos, state), TOOL_STATION_BLOCK));

    /** The tool station: using it opens its menu on the station's slots. */
    private static final class Station extends Block implements EntityBlock {
        Station(Properties properties) { super(properties); }

        @Override public BlockEntity newBlockEntity(BlockPos pos, BlockState state) { return TOOL_STATION_ENTITY.create(pos, state); }

        @Override protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
            if (!level.isClientSide() && level.getBlockEntity(pos) instanceof ToolStationBlockEntity station)
                player.openMenu(new SimpleMenuProvider((id, inventory, user) -> new ToolStationMenu(id, inventory, station.container(),
                        ContainerLevelAccess.create(level, pos), station, false), Component.translatable(getDescriptionId())));
            return InteractionResult.SUCCESS;
        }
    }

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
