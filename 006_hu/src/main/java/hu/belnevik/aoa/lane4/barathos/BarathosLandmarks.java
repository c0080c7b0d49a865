/*
 * Registers the Barathos landmark blocks and gives each one a block item recorded in the AoaLegacy
 * catalog. It also defines the altar behaviour that summons a boss. register passes each block
 * factory through block, which rejects a name already in the catalog, so register must run only
 * once per startup. Both altars share one class, and its hive flag picks the required offering,
 * the boss type and its spawn point, whether an existing boss blocks a new one, and whether nearby
 * players are pushed away. Spawning happens only on the server, only when BarathosAccess reports
 * the level available, and never on peaceful difficulty.
 */
package hu.belnevik.aoa.lane4.barathos;

import hu.belnevik.aoa.AoaLegacy;
import hu.belnevik.aoa.deeplands.DeeplandsBlocks;
import hu.belnevik.aoa.hunter.OriginalImmortallisMessages;
import hu.belnevik.aoa.lane4.LaneBlocks;

import java.util.Objects;
import java.util.function.Function;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Difficulty;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.CarpetBlock;
import net.minecraft.world.level.block.RedstoneLampBlock;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.TransparentBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraftforge.registries.RegistryObject;

/** Lane-local Barathos builds and Original-compatible ritual-block semantics. */
public final class BarathosLandmarks {
    private BarathosLandmarks() {}

    public static void register() {
        LaneBlocks.registerSolid("baron_castle_wall", SoundType.STONE, true);
        LaneBlocks.registerSolid("hive_wall", SoundType.STONE, true);
        block("baron_glass", properties -> new Glass(properties.strength(0.2F).sound(SoundType.GLASS).noOcclusion()));
        block("iro_glass", properties -> new Glass(properties.strength(0.2F).sound(SoundType.GLASS).noOcclusion()));
        block("baron_carpet", properties -> new Carpet(properties.strength(0.1F).sound(SoundType.WOOL).noOcclusion()));
        // This light level is fixed at 7 whatever the state, while the neon lamp below reads the
        // redstone LIT property and gives 15 when lit and 0 otherwise.
        block("hive_light", properties -> new Glass(properties.strength(0.8F, 0.72F).sound(SoundType.GLASS).lightLevel(state -> 7).noOcclusion()));
        block("neon_lamp", properties -> new Lamp(properties.strength(1.0F, 0.9F)
                .sound(SoundType.GLASS).lightLevel(state -> state.getValue(BlockStateProperties.LIT) ? 15 : 0)));
        // A destroy time of -1 makes both altars impossible to mine, and noLootTable means they
        // drop nothing if they are removed some other way.
        block("baroness_altar", properties -> new Altar(properties.strength(-1.0F, DeeplandsBlocks.legacyResistance(1.0E9F)).noLootTable(), false));
        block("hive_spawner", properties -> new Altar(properties.strength(-1.0F, DeeplandsBlocks.legacyResistance(1.0E9F)).noLootTable(), true));
        block("mineralization_station", properties -> new BarathosMineralization(properties.strength(5.0F, 6.0F)));
    }

    /**
     * The block and item suppliers are deferred, and the item supplier calls block.get() only when
     * the item itself is built.
     */
    private static void block(String name, Function<BlockBehaviour.Properties, Block> factory) {
        // A repeated name throws before anything is registered, so a second call to register fails
        // at the first landmark.
        if (AoaLegacy.CATALOG.containsKey(name)) throw new IllegalStateException("Duplicate Barathos landmark " + name);
        Identifier id = AoaLegacy.id(name);
        // Every landmark starts from properties that carry its registry id and a stone sound, and
        // the factories replace the sound where they set their own.
        RegistryObject<Block> block = AoaLegacy.BLOCKS.register(name, () -> factory.apply(BlockBehaviour.Properties.of()
                .setId(ResourceKey.create(Registries.BLOCK, id)).sound(SoundType.STONE)));
        RegistryObject<Item> item = AoaLegacy.ITEMS.register(name, () -> new BlockItem(block.get(),
                new Item.Properties().setId(ResourceKey.create(Registries.ITEM, id))));
        AoaLegacy.CATALOG.put(name, item);
    }

    private static final class Glass extends TransparentBlock {
        Glass(Properties properties) { super(properties); }
    }

    private static final class Carpet extends CarpetBlock {
        Carpet(Properties properties) { super(properties); }
    }

    private static final class Lamp extends RedstoneLampBlock {
        Lamp(Properties properties) { super(properties); }
    }

    private static final class Altar extends Block {
        private final boolean hive;

        Altar(Properties properties, boolean hive) {
            super(properties);
            this.hive = hive;
        }

        @Override
        protected InteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos,
                Player player, InteractionHand hand, BlockHitResult hit) {
            // Any other item passes, which lets normal item use go ahead; the hive altar takes a
            // hive egg and the other altar a warlock gem.
            if (!stack.is(AoaLegacy.item(hive ? "hive_egg" : "warlock_gem"))) return InteractionResult.PASS;
            // On the client this reports success without acting, and all spawning work runs only
            // on the server.
            if (!(level instanceof ServerLevel server) || !(player instanceof ServerPlayer serverPlayer))
                return InteractionResult.SUCCESS;
            if (!BarathosAccess.available(server)) return InteractionResult.PASS;
            if (server.getDifficulty() == Difficulty.PEACEFUL) {
                OriginalImmortallisMessages.send(player, "message.feedback.spawnBoss.difficultyFail");
                return InteractionResult.PASS;
            }
            // While any Hive King is within 20 blocks of the altar, use reports success but spawns
            // nothing and keeps the egg.
            if (hive && !server.getEntitiesOfClass(HiveKing.class, new AABB(pos).inflate(20.0D)).isEmpty())
                return InteractionResult.SUCCESS;
            Entity entity = hive ? new HiveKing(BarathosBosses.HIVE_KING.get(), server)
                    : new Baroness(BarathosBosses.BARONESS.get(), server);
            // The Hive King is hatched before it is placed, and it is set near the far corner of
            // the block top (x+0.99, y+1.05, z+0.99); the Baroness stands at the centre of the
            // block top.
            if (entity instanceof HiveKing king) {
                king.hatch();
                king.setPos(pos.getX() + 0.99D, pos.getY() + 1.050000001D, pos.getZ() + 0.99D);
            } else entity.setPos(pos.getX() + 0.5D, pos.getY() + 1.0D, pos.getZ() + 0.5D);
            // If the level refuses the entity, nothing is consumed and the use passes.
            if (!server.addFreshEntity(Objects.requireNonNull(entity))) return InteractionResult.PASS;
            // Players with instabuild, such as creative players, keep their offering.
            if (!serverPlayer.getAbilities().instabuild) stack.shrink(1);
            // After a Baroness spawns, every living player within 5 blocks is thrown 10 units away
            // from the block centre on each horizontal axis. Because signum fixes the size of the
            // push, a player at x+3.0 gets +10 on x, and a player exactly on the centre line gets
            // no push on that axis.
            if (!hive) for (Player near : server.getEntitiesOfClass(Player.class,
                    new AABB(pos).inflate(5.0D), LivingEntity::isAlive)) {
                near.push(Math.signum(near.getX() - pos.getX() - 0.5D) * 10.0D, 0.1D,
                        Math.signum(near.getZ() - pos.getZ() - 0.5D) * 10.0D);
                near.syncVelocity = true;
            }
            String message = hive ? "message.mob.hiveKing.spawn" : "message.mob.baroness.spawn";
            // 2500 is 50 squared, so the announcement reaches only players within 50 blocks of the
            // summoner, and each of them sees the summoner's display name.
            for (ServerPlayer alive : server.players()) if (alive.distanceToSqr(serverPlayer) <= 2500.0D)
                alive.sendSystemMessage(Component.translatable(message, serverPlayer.getDisplayName()));
            return InteractionResult.SUCCESS;
        }
    }
}
