/*
 * Runs scripted gameplay checks inside a live server against the mod's legacy blocks, then writes
 * a JSON pass/fail report. The run method reserves a fixed fixture area, registers a fake survival
 * player, and calls the check groups in a fixed order. Each check goes through check(), which
 * records a boolean or a failure in the shared result maps. Every block write goes through put(),
 * which records the prior state so the finally block can roll the world back. Checks share world,
 * player and block state, and some of them rely on blocks that earlier checks left behind.
 */
package hu.belnevik.futurepreservation.gameplay;

import com.google.gson.GsonBuilder;
import com.mojang.authlib.GameProfile;

import hu.belnevik.futurepreservation.FuturePreservation;
import hu.belnevik.futurepreservation.trident.NativeFixtureChunks;

import io.netty.channel.Channel;
import io.netty.channel.embedded.EmbeddedChannel;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.function.DoubleSupplier;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.network.Connection;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ClientInformation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.CommonListenerCookie;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.Container;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.clock.WorldClocks;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.animal.cow.Cow;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.FallingBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BedPart;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.material.PushReaction;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.util.BlockSnapshot;
import net.minecraftforge.event.level.BlockEvent;

public final class LegacyGameplayChecks {
    /**
     * Result of each named check in the order the checks ran; it becomes the "checks" object of
     * the report.
     */
    private final Map<String, Boolean> checks = new LinkedHashMap<>();
    /**
     * Free-form diagnostic samples that checks attach. They are written to the report as "details"
     * and do not affect pass or fail.
     */
    private final Map<String, Object> details = new LinkedHashMap<>();
    /**
     * Failure messages: "name:false" for a check that returned false, "name:" plus the throwable
     * for one that threw, or a bare throwable from run itself. Any entry makes the report fail.
     */
    private final List<String> errors = new ArrayList<>();
    /**
     * Maps each touched position to the state it had before its first write. It keeps insertion
     * order so the rollback can replay the entries in reverse.
     */
    private final Map<BlockPos, BlockState> restore = new LinkedHashMap<>();
    /**
     * Item entities that checks saw spawn. Cleanup does not rely on this list: it discards every
     * item near POS that is not in initialItems.
     */
    private final List<ItemEntity> drops = new ArrayList<>();
    private ServerLevel world;
    private ServerPlayer actor;
    private EmbeddedChannel channel;
    /**
     * Origin of the fixture. Every check writes within a few blocks of it, and run verifies that
     * this region is empty before starting.
     */
    private static final BlockPos POS = new BlockPos(112, 240, 112);
    /**
     * Held from acquire in run until the finally block closes it, and only if acquire succeeded.
     */
    private NativeFixtureChunks.Lease chunkLease;
    /**
     * Item entities already within 8 blocks of POS before the run. Cleanup leaves these alone and
     * discards only items that appeared later.
     */
    private final Set<ItemEntity> initialItems = new HashSet<>();

    /**
     * Lets a check body throw checked exceptions, such as the NBT file I/O in phase. check turns
     * any throwable into a failed result instead of letting it abort the run.
     */
    @FunctionalInterface
    interface Gate {
        boolean run() throws Exception;
    }

    /**
     * Runs one gate and records its result under the given name. Because Throwable is caught, an
     * AssertionError from an over-drawn Draws only fails this check, and the following checks
     * still run. A repeated name would overwrite the earlier value in checks but keep its original
     * position.
     */
    private void check(String name, Gate gate) {
        try {
            boolean ok = gate.run();
            checks.put(name, ok);
            if (!ok) {
                errors.add(name + ":false");
            }
        } catch (Throwable t) {
            checks.put(name, false);
            errors.add(name + ":" + t);
            t.printStackTrace();
        }
    }

    private Block block(String id) {
        return FuturePreservation.resolveBlock(id);
    }

    private void put(BlockPos pos, BlockState state) {
        // putIfAbsent keeps only the first state seen, so later writes to the same position never
        // replace the pre-run snapshot. Flag 3 both updates neighbours and notifies clients, so
        // neighbour-reactive blocks respond just as they would to a normal placement.
        restore.putIfAbsent(pos, world.getBlockState(pos));
        world.setBlock(pos, state, Block.UPDATE_ALL);
    }

    // Scripted RNG values; fails on any draw beyond the given sequence.
    private static final class Draws implements DoubleSupplier {
        private final double[] values;
        private int index;

        Draws(double... values) {
            this.values = values;
        }

        @Override
        public double getAsDouble() {
            if (index >= values.length) {
                throw new AssertionError("Extra original RNG draw");
            }
            return values[index++];
        }

        /**
         * Lets a check also fail when the code drew fewer values than scripted, so together with
         * the exception above, an exact draw count is enforced.
         */
        boolean consumed() {
            return index == values.length;
        }
    }

    public static void runServer(MinecraftServer server) {
        new LegacyGameplayChecks().run(server);
    }

    /**
     * Must run on the server thread. The fixture needs every block with x from -2 to 4, y from -1
     * to 2 and z from -2 to 2 around POS to be empty; otherwise the run aborts before any world
     * write, and only the error and the report remain. The groups run in sequence and do not reset
     * blocks between checks.
     */
    private void run(MinecraftServer server) {
        world = server.overworld();
        try {
            if (!server.isSameThread())
                throw new IllegalStateException("Server thread required");
            chunkLease = NativeFixtureChunks.acquire(world, POS);
            for (int x = -2; x <= 4; x++)
                for (int y = -1; y <= 2; y++)
                    for (int z = -2; z <= 2; z++)
                        if (!world.isEmptyBlock(POS.offset(x, y, z)))
                            throw new IllegalStateException("QA fixture requires empty area");
            // Snapshot taken before any check runs, so pre-existing drops near the fixture survive
            // cleanup.
            initialItems.addAll(world.getEntitiesOfClass(ItemEntity.class, new AABB(POS).inflate(8)));
            GameProfile profile = new GameProfile(
                    UUID.fromString("7d40b6a4-588c-46cd-a33a-4b8a68838c04"), "Procedure-QA");
            actor = new ServerPlayer(server, world, profile, ClientInformation.createDefault());
            channel = new EmbeddedChannel();
            // The connection's channel() returns the embedded channel, so no real network socket
            // is used.
            Connection connection = new Connection(PacketFlow.SERVERBOUND) {
                @Override
                public Channel channel() {
                    return LegacyGameplayChecks.this.channel;
                }
            };
            // send is overridden to discard every packet, so the fake player never needs a client
            // on the other end.
            actor.connection = new ServerGamePacketListenerImpl(server, connection, actor,
                    CommonListenerCookie.createInitial(profile, false)) {
                @Override
                public void send(Packet<?> packet) {
                }
            };
            // Stands the player on the block centre one block above POS, in survival mode, before
            // it joins the world.
            actor.setPos(POS.getX() + 0.5, POS.getY() + 1, POS.getZ() + 0.5);
            actor.setGameMode(GameType.SURVIVAL);
            world.addNewPlayer(actor);
            check("native_actor_registered", () -> world.getEntity(actor.getUUID()) == actor);
            originalProperties();
            randomBoundaries();
            compost();
            rose();
            ores();
            phase(server);
            walls();
            anchor(server);
            utility();
            barrelAndBed();
        } catch (Throwable t) {
            errors.add(t.toString());
            t.printStackTrace();
        } finally {
            // Empties the inventory and removes the player, then confirms the UUID no longer
            // resolves. That confirmation is itself recorded as a check.
            if (actor != null) {
                actor.getInventory().clearContent();
                world.removePlayerImmediately(actor, Entity.RemovalReason.DISCARDED);
                check("native_actor_cleaned", () -> world.getEntity(actor.getUUID()) == null);
            }
            // Clears the inventories of legacy block entities before their blocks are replaced, so
            // their stored items are not carried into the rollback.
            for (BlockPos pos : restore.keySet())
                if (world.getBlockEntity(pos) instanceof LegacyStateEntity state)
                    state.clearContent();
            // Restores positions in reverse order of first touch, so blocks placed on top of
            // supports, such as a bed after its stone, are reverted before the blocks beneath
            // them.
            var rollback = new ArrayList<>(restore.entrySet());
            Collections.reverse(rollback);
            for (var e : rollback)
                world.setBlock(e.getKey(), e.getValue(), Block.UPDATE_ALL);
            for (ItemEntity item : world.getEntitiesOfClass(ItemEntity.class, new AABB(POS).inflate(8)))
                if (!initialItems.contains(item))
                    item.discard();
            if (channel != null)
                channel.finishAndReleaseAll();
            if (chunkLease != null)
                chunkLease.close();
            Map<String, Object> report = new LinkedHashMap<>();
            report.put("checks", checks);
            report.put("details", details);
            report.put("errors", errors);
            // Passing needs at least one recorded check and an empty error list. A run that aborts
            // before any check therefore never reports success.
            report.put("passed", !checks.isEmpty() && errors.isEmpty());
            report.put("minecraft_launched_by_child", false);
            try {
                Files.createDirectories(Path.of("qa"));
                Files.writeString(Path.of("qa/legacy-preservation-future-procedures.json"),
                        new GsonBuilder().setPrettyPrinting().create().toJson(report));
            } catch (Exception e) {
                // A failure to write the report is rethrown unchecked after all world cleanup has
                // already happened.
                throw new IllegalStateException(e);
            }
        }
    }

    /**
     * Feeds the two drop-count procedures exact draw sequences and requires both the expected
     * count and that every draw was used.
     */
    private void randomBoundaries() {
        // Row i is the full draw sequence for case i. For example, the third row { 0.25, 0.25, 0.0
        // } must yield 5 after exactly three draws, and the last row must yield 2 after three
        // draws of 0.25.
        double[][] goldDraws = { { 0.0 }, { 0.25, 0.0 }, { 0.25, 0.25, 0.0 }, { 0.25, 0.25, 0.25 } };
        int[] goldExpected = { 3, 4, 5, 2 };
        for (int i = 0; i < goldDraws.length; i++) {
            int index = i;
            check("original_gold_rng_branch_" + i, () -> {
                Draws rng = new Draws(goldDraws[index]);
                return LegacyGameplayBlocks.netherGoldProcedureCount(rng) == goldExpected[index] && rng.consumed();
            });
        }
        // The first row needs three draws of 0.0 to yield 4. The single-draw row { 0.10 } must
        // yield 0 without a second draw.
        double[][] gildedDraws = { { 0.0, 0.0, 0.0 }, { 0.0, 0.0, 0.10 }, { 0, 0.10 }, { 0.10 } };
        int[] gildedExpected = { 4, 3, 2, 0 };
        for (int i = 0; i < gildedDraws.length; i++) {
            int index = i;
            check("original_gilded_rng_branch_" + i, () -> {
                Draws rng = new Draws(gildedDraws[index]);
                return LegacyGameplayBlocks.gildedExplosionNuggets(rng) == gildedExpected[index] && rng.consumed();
            });
        }
    }

    /**
     * For every block id listed in the overrides resource, the expected piston reaction is
     * IGNORE_ENTITY for ids beginning "respawnanchor", POPPED for soulfire, soulfiretorch and
     * witherroseplant, and PUSH_PULL otherwise. Only "soulfire" may be replaceable, so "soulfire"
     * must report POPPED and true.
     */
    private void originalProperties() {
        for (String id : FuturePreservation.resource("/META-INF/future-procedures-overrides.json").keySet())
            check("original_material_piston_replaceable/" + id, () -> {
                BlockState state = block(id).defaultBlockState();
                PushReaction expected = id.startsWith("respawnanchor") ? PushReaction.IGNORE_ENTITY
                        : List.of("soulfire", "soulfiretorch", "witherroseplant").contains(id) ? PushReaction.POPPED
                                : PushReaction.PUSH_PULL;
                return state.getPistonPushReaction() == expected && state.canBeReplaced() == id.equals("soulfire");
            });
        // Soul fire must also count as free space for falling blocks and carry the fire tag.
        check("native_falling_block_can_pass_original_soul_fire", () -> {
            BlockState state = block("soulfire").defaultBlockState();
            return FallingBlock.isFree(state) && state.canBeReplaced() && state.is(BlockTags.FIRE);
        });
    }

    /**
     * Checks each composter stage at the 0.85 boundary, then special inputs and emptying a
     * finished composter.
     */
    private void compost() {
        for (int i = 0; i < 8; i++) {
            int index = i;
            // Stage 0 uses id "composter" and stage i uses "composter"+i. A draw of exactly .85
            // must consume one pie (3 to 2) and leave the stage unchanged. The next representable
            // value below .85 must consume another (2 to 1) and advance: stage 3 becomes
            // composter4, and stage 7 becomes composterfinished.
            check("composter_actual_world_stage_" + i + "_85percent_boundary", () -> {
                LegacyGameplayBlocks.Composter composter = (LegacyGameplayBlocks.Composter) block(
                        index == 0 ? "composter" : "composter" + index);
                put(POS, composter.defaultBlockState());
                actor.getInventory().clearContent();
                actor.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.PUMPKIN_PIE, 3));
                var rng = new Draws(.85);
                composter.compost(world, POS, actor, rng);
                boolean raised = world.getBlockState(POS).is(composter)
                        && actor.getMainHandItem().getCount() == 2 && rng.consumed();
                // A failed first half returns early, so the second draw is only tried on a state
                // that held.
                if (!raised)
                    return false;
                var falling = new Draws(Math.nextDown(.85));
                composter.compost(world, POS, actor, falling);
                return world.getBlockState(POS)
                                .is(block(index == 7 ? "composterfinished" : "composter" + (index + 1)))
                        && actor.getMainHandItem().getCount() == 1 && falling.consumed();
            });
        }
        // Two cakes and a draw of 0 must become one cake and composter1 even in creative mode.
        // Survival is restored afterwards because later checks assume it.
        check("composter_creative_still_consumes_original_item", () -> {
            actor.setGameMode(GameType.CREATIVE);
            LegacyGameplayBlocks.Composter composter = (LegacyGameplayBlocks.Composter) block("composter");
            put(POS, composter.defaultBlockState());
            actor.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.CAKE, 2));
            composter.compost(world, POS, actor, new Draws(0));
            actor.setGameMode(GameType.SURVIVAL);
            return actor.getMainHandItem().getCount() == 1 && world.getBlockState(POS).is(block("composter1"));
        });

        // Looks the dye up by registry id. One of the two stacks must be taken and the composter
        // must reach composter1.
        check("composter_old_dye_item_identity_accepts_red_dye", () -> {
            LegacyGameplayBlocks.Composter composter = (LegacyGameplayBlocks.Composter) block("composter");
            put(POS, composter.defaultBlockState());
            actor.getInventory().clearContent();
            actor.setItemInHand(InteractionHand.MAIN_HAND,
                    new ItemStack(
                            BuiltInRegistries.ITEM.getValue(Identifier.parse("minecraft:red_dye")),
                            2));
            composter.compost(world, POS, actor, new Draws(0));
            return actor.getMainHandItem().getCount() == 1
                    && world.getBlockState(POS).is(block("composter1"));
        });

        // Both scripted draws must be used and two of the three ferns taken, yet the composter
        // only reaches composter1.
        check("composter_old_tallgrass_identity_runs_both_groups", () -> {
            LegacyGameplayBlocks.Composter composter = (LegacyGameplayBlocks.Composter) block("composter");
            put(POS, composter.defaultBlockState());
            actor.getInventory().clearContent();
            actor.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.FERN, 3));
            var rng = new Draws(0, 0);
            composter.compost(world, POS, actor, rng);
            return actor.getMainHandItem().getCount() == 1
                    && world.getBlockState(POS).is(block("composter1"))
                    && rng.consumed();
        });

        // The empty Draws makes any RNG draw throw, so this check proves that poppies are rejected
        // before any randomness: the stack stays at 2 and the block is unchanged.
        check("composter_does_not_add_native_poppy_input", () -> {
            LegacyGameplayBlocks.Composter composter = (LegacyGameplayBlocks.Composter) block("composter");
            put(POS, composter.defaultBlockState());
            actor.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.POPPY, 2));
            composter.compost(world, POS, actor, new Draws());
            return actor.getMainHandItem().getCount() == 2
                    && world.getBlockState(POS).is(composter);
        });

        // Drops are found by diffing item entities within 2 blocks before and after the click.
        // Exactly one bone meal in total must appear, and the block must reset to the empty
        // composter.
        check("composter_finished_real_right_click_bonemeal_and_reset", () -> {
            LegacyGameplayBlocks.Composter composter = (LegacyGameplayBlocks.Composter) block("composterfinished");
            put(POS, composter.defaultBlockState());
            var before = new HashSet<>(world.getEntitiesOfClass(ItemEntity.class, new AABB(POS).inflate(2)));
            actor.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
            composter.useWithoutItem(world.getBlockState(POS), world, POS, actor,
                    new BlockHitResult(Vec3.atCenterOf(POS), Direction.UP, POS, false));
            var spawned = world.getEntitiesOfClass(ItemEntity.class, new AABB(POS).inflate(2)).stream()
                    .filter(item -> !before.contains(item)).toList();
            drops.addAll(spawned);
            return world.getBlockState(POS).is(block("composter"))
                    && spawned.stream().filter(item -> item.getItem().is(Items.BONE_MEAL))
                            .mapToInt(item -> item.getItem().getCount()).sum() == 1;
        });
    }

    private void rose() {
        // Dirt is placed below first. The cow is created but never added to the world, and
        // entityInside is called directly. The wither effect must last exactly 20 ticks at
        // amplifier 1.
        check("wither_rose_real_collision_20ticks_amplifier1", () -> {
            put(POS.below(), Blocks.DIRT.defaultBlockState());
            LegacyGameplayBlocks.Rose rose = (LegacyGameplayBlocks.Rose) block("witherroseplant");
            put(POS, rose.defaultBlockState());
            Cow cow = Objects.requireNonNull(EntityTypes.COW.create(world, EntitySpawnReason.COMMAND));
            rose.entityInside(world.getBlockState(POS), world, POS, cow, null, true);
            MobEffectInstance effect = cow.getEffect(MobEffects.WITHER);
            return effect != null && effect.getDuration() == 20 && effect.getAmplifier() == 1;
        });
    }

    private void ores() {
        // With a null block entity and a diamond pickaxe, the loot must be a single stack of
        // exactly 3 gold nuggets.
        check("native_gold_getDrops_fixed_three_ignores_fortune", () -> {
            var drops = Block.getDrops(block("nethergoldore").defaultBlockState(), world, POS,
                    null, actor, new ItemStack(Items.DIAMOND_PICKAXE));
            return drops.size() == 1 && drops.getFirst().is(Items.GOLD_NUGGET)
                    && drops.getFirst().getCount() == 3;
        });
        // Normal loot for gilded blackstone must be empty, even with a diamond pickaxe.
        check("native_gilded_normal_mining_has_original_zero_base_drop",
                () -> Block.getDrops(block("gildedblackstone").defaultBlockState(), world, POS,
                        null, actor, new ItemStack(Items.DIAMOND_PICKAXE)).isEmpty());
        // No scripted RNG is used here, so only the range is checked. The nuggets from newly
        // spawned items must total between 2 and 5 inclusive, and onDestroyedByPlayer must report
        // the removal.
        check("native_gold_player_removal_emits_original_additional_2to5", () -> {
            LegacyGameplayBlocks.Ore ore = (LegacyGameplayBlocks.Ore) block("nethergoldore");
            put(POS, ore.defaultBlockState());
            AABB box = new AABB(POS).inflate(2);
            var before = new HashSet<>(world.getEntitiesOfClass(ItemEntity.class, box));
            boolean removed = ore.onDestroyedByPlayer(world.getBlockState(POS), world, POS,
                    actor, false, world.getFluidState(POS));
            var spawned = world.getEntitiesOfClass(ItemEntity.class, box).stream()
                    .filter(item -> !before.contains(item)).toList();
            drops.addAll(spawned);
            int nuggets = spawned.stream().filter(item -> item.getItem().is(Items.GOLD_NUGGET))
                    .mapToInt(item -> item.getItem().getCount()).sum();
            return removed && nuggets >= 2 && nuggets <= 5;
        });
    }

    private void phase(MinecraftServer server) {
        // Stores a diamond stack in the last of the nine slots and sets the dist and complete
        // fields. It then writes the full block entity NBT to a compressed file under qa and
        // rebuilds a fresh entity from that file. The rebuilt entity must keep the stack, the dist
        // value 4 and the complete flag. The live scaffold is emptied before the comparison.
        check("native_scaffold_hidden_9slot_inventory_and_dist_disk_NBT", () -> {
            put(POS.below(), Blocks.STONE.defaultBlockState());
            put(POS, block("scaffoldingsolid").defaultBlockState());
            LegacyStateEntity scaffold = (LegacyStateEntity) world.getBlockEntity(POS);
            if (scaffold == null || scaffold.getContainerSize() != 9)
                return false;
            scaffold.setItem(8, new ItemStack(Items.DIAMOND, 7));
            scaffold.legacyData.putDouble("dist", 4);
            scaffold.legacyData.putBoolean("complete", true);
            Path file = Path.of("qa/legacy-preservation-future-phase.dat");
            Files.createDirectories(file.getParent());
            NbtIo.writeCompressed(scaffold.saveWithFullMetadata(server.registryAccess()), file);
            LegacyStateEntity roundTrip = (LegacyStateEntity) BlockEntity
                    .loadStatic(POS, world.getBlockState(POS),
                            NbtIo.readCompressed(file, NbtAccounter.unlimitedHeap()),
                            server.registryAccess());
            scaffold.clearContent();
            return roundTrip != null
                    && roundTrip.getItem(8).is(Items.DIAMOND) && roundTrip.getItem(8).getCount() == 7
                    && roundTrip.legacyData.getDoubleOr("dist", -1) == 4
                    && roundTrip.legacyData.getBooleanOr("complete", false);
        });
        // With air directly below, a direct call to the scaffolding change procedure must remove
        // the block at POS.
        check("native_scaffold_exact_air_below_repeated_east_neighbor_rule", () -> {
            put(POS.below(), Blocks.AIR.defaultBlockState());
            put(POS, block("scaffoldingsolid").defaultBlockState());
            OriginalPhaseProcedures.ScaffoldingChange(world, POS.getX(), POS.getY(), POS.getZ());
            return world.getBlockState(POS).isAir();
        });
        // Slot 0 holds the input, slot 1 the fuel and slot 2 the output. One tick must burn one
        // coal (3 to 2) while leaving both ores in place and the output slot empty.
        check("native_original_blast_consumes_coal_without_invented_smelt", () -> {
            put(POS, block("blastfurnace").defaultBlockState());
            LegacyStateEntity furnace = (LegacyStateEntity) world.getBlockEntity(POS);
            if (furnace == null || furnace.getContainerSize() != 3)
                return false;
            furnace.setItem(0, new ItemStack(Items.IRON_ORE, 2));
            furnace.setItem(1, new ItemStack(Items.COAL, 3));
            furnace.originalBlastTick();
            boolean ok = furnace.getItem(0).getCount() == 2
                    && furnace.getItem(1).getCount() == 2 && furnace.getItem(2).isEmpty();
            furnace.clearContent();
            return ok;
        });
    }

    private void walls() {
        // Stone below, north, south and above lets the smart-wall procedure swap the wall for its
        // smooth form. Clearing the block above and running the off procedure must then restore
        // the plain wall.
        check("native_smart_wall_flatten_and_neighbor_revert", () -> {
            put(POS.below(), Blocks.STONE.defaultBlockState());
            put(POS.north(), Blocks.STONE.defaultBlockState());
            put(POS.south(), Blocks.STONE.defaultBlockState());
            put(POS.above(), Blocks.STONE.defaultBlockState());
            put(POS, block("andesitewall").defaultBlockState());
            OriginalPhaseProcedures.SmartWallsPro(world, POS.getX(), POS.getY(), POS.getZ());
            if (!world.getBlockState(POS).is(block("andesitewallsmooth")))
                return false;
            put(POS.above(), Blocks.AIR.defaultBlockState());
            OriginalPhaseProcedures.StoneBrickWallSmartOff(world, POS.getX(), POS.getY(), POS.getZ());
            return world.getBlockState(POS).is(block("andesitewall"));
        });
    }

    private void anchor(MinecraftServer server) {
        // LEGACY_DIMENSION is a shared static hook. It is forced to return -1 here and restored in
        // finally, so later checks see the previous hook even if this one throws. A fully charged
        // anchor must still take one of two glowstone and keep its state.
        check("native_anchor_glowstone_consumed_even_when_fully_charged", () -> {
            var oldDimension = LegacyGameplayBlocks.LEGACY_DIMENSION;
            try {
                LegacyGameplayBlocks.LEGACY_DIMENSION = level -> -1;
                LegacyGameplayBlocks.Anchor anchor = (LegacyGameplayBlocks.Anchor) block("respawnanchorlevel4");
                put(POS, anchor.defaultBlockState());
                actor.getInventory().clearContent();
                actor.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.GLOWSTONE, 2));
                anchor.useItemOn(actor.getMainHandItem(), world.getBlockState(POS), world, POS, actor,
                        InteractionHand.MAIN_HAND, new BlockHitResult(Vec3.atCenterOf(POS), Direction.UP, POS, false));
                return actor.getMainHandItem().getCount() == 1 && world.getBlockState(POS).is(anchor);
            } finally {
                LegacyGameplayBlocks.LEGACY_DIMENSION = oldDimension;
            }
        });
        // The dimension hook returns 664564 for this check. The anchor x and y are read from the
        // WORLD data and z from the MAP data, and all three must equal the clicked position. Old
        // values are captured first and written back in finally, and both data objects are marked
        // dirty so the restored values are the ones saved.
        check("native_anchor_legacy664564_shared_worldXY_mapZ_not_player_spawn", () -> {
            var oldDimension = LegacyGameplayBlocks.LEGACY_DIMENSION;
            LegacyAnchorData worldAnchor = world.getDataStorage()
                    .computeIfAbsent(LegacyAnchorData.WORLD);
            LegacyAnchorData mapAnchor = server.overworld().getDataStorage()
                    .computeIfAbsent(LegacyAnchorData.MAP);
            double oldX = worldAnchor.x, oldY = worldAnchor.y, oldZ = mapAnchor.z;
            try {
                LegacyGameplayBlocks.LEGACY_DIMENSION = level -> 664564;
                LegacyGameplayBlocks.Anchor anchor = (LegacyGameplayBlocks.Anchor) block("respawnanchorlevel1");
                put(POS, anchor.defaultBlockState());
                actor.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
                anchor.useWithoutItem(world.getBlockState(POS), world, POS, actor,
                        new BlockHitResult(Vec3.atCenterOf(POS), Direction.UP, POS, false));
                LegacyAnchorData currentWorld = world.getDataStorage()
                        .computeIfAbsent(LegacyAnchorData.WORLD);
                LegacyAnchorData currentMap = server.overworld().getDataStorage()
                        .computeIfAbsent(LegacyAnchorData.MAP);
                return currentWorld.x == POS.getX() && currentWorld.y == POS.getY()
                        && currentMap.z == POS.getZ();
            } finally {
                worldAnchor.x = oldX;
                worldAnchor.y = oldY;
                mapAnchor.z = oldZ;
                worldAnchor.setDirty();
                mapAnchor.setDirty();
                LegacyGameplayBlocks.LEGACY_DIMENSION = oldDimension;
            }
        });
    }

    private void utility() {
        // Each put sends a neighbour update to the lantern below. Any non-air block above, water
        // here, must turn it into hanging_lantern, and air above must turn it back.
        check("native_lantern_uses_any_nonair_above_and_reverts", () -> {
            put(POS.above(), Blocks.AIR.defaultBlockState());
            put(POS, block("lantern").defaultBlockState());
            if (!world.getBlockState(POS).is(block("lantern")))
                return false;
            put(POS.above(), Blocks.WATER.defaultBlockState());
            if (!world.getBlockState(POS).is(block("hanging_lantern")))
                return false;
            put(POS.above(), Blocks.AIR.defaultBlockState());
            return world.getBlockState(POS).is(block("lantern"));
        });
        // Reads the light emission of the state actually stored at POS.
        check("native_soul_lantern_original_light15_not_native10", () -> {
            put(POS, block("soulfirelantern").defaultBlockState());
            return world.getBlockState(POS).getLightEmission() == 15;
        });
        // The cow is not added to the world. The contact must set exactly 100 fire ticks, five
        // seconds at 20 ticks per second, and remove exactly 4 health.
        check("native_soul_fire_collision_ignite5seconds_damage4", () -> {
            put(POS.below(), Blocks.SOUL_SAND.defaultBlockState());
            LegacyUtilityBlock soulFire = (LegacyUtilityBlock) block("soulfire");
            put(POS, soulFire.defaultBlockState());
            Cow cow = Objects.requireNonNull(EntityTypes.COW.create(world, EntitySpawnReason.COMMAND));
            float health = cow.getHealth();
            soulFire.entityInside(world.getBlockState(POS), world, POS, cow, null, true);
            return cow.isOnFire() && cow.getRemainingFireTicks() == 100 && cow.getHealth() == health - 4;
        });
        // Passes the default soul fire state and the creative player straight to entityInside. The
        // player must stay unlit with unchanged health, and survival is restored afterwards.
        check("native_soul_fire_creative_player_exempt", () -> {
            LegacyUtilityBlock soulFire = (LegacyUtilityBlock) block("soulfire");
            actor.setGameMode(GameType.CREATIVE);
            actor.clearFire();
            float health = actor.getHealth();
            soulFire.entityInside(soulFire.defaultBlockState(), world, POS, actor, null, true);
            boolean ok = !actor.isOnFire() && actor.getHealth() == health;
            actor.setGameMode(GameType.SURVIVAL);
            return ok;
        });
        // Relies on the soul fire that the collision check left at POS. Replacing the soul sand
        // below with air must leave POS empty.
        check("native_soul_fire_support_only_requires_nonair_neighbor", () -> {
            put(POS.below(), Blocks.AIR.defaultBlockState());
            return world.getBlockState(POS).isAir();
        });
        // With stone below and to the west, placing the standing torch must yield the wall variant
        // facing WEST.
        check("native_soul_torch_source_wall_rotation", () -> {
            put(POS.below(), Blocks.STONE.defaultBlockState());
            put(POS.west(), Blocks.STONE.defaultBlockState());
            put(POS, block("soulfiretorch").defaultBlockState());
            BlockState state = world.getBlockState(POS);
            return state.is(block("wallsoultorch"))
                    && state.getValue(BlockStateProperties.HORIZONTAL_FACING) == Direction.WEST;
        });
        // Places vanilla fire on soul sand and posts a place event whose placed-against state is
        // the soul sand. A global listener must then replace the fire with soul fire.
        check("native_original_global_fire_place_event", () -> {
            put(POS.below(), Blocks.SOUL_SAND.defaultBlockState());
            put(POS, Blocks.FIRE.defaultBlockState());
            var snapshot = BlockSnapshot.create(world.dimension(), world, POS, Block.UPDATE_ALL);
            BlockEvent.EntityPlaceEvent.BUS.post(new BlockEvent.EntityPlaceEvent(snapshot,
                    world.getBlockState(POS.below()), actor));
            return world.getBlockState(POS).is(block("soulfire"));
        });
        // The bell sound must be registered under the expected key, and its ogg file must be on
        // the classpath.
        check("native_original_bell_sound_and_private_audio_present",
                () -> BuiltInRegistries.SOUND_EVENT.getKey(LegacyGameplayBlocks.BELL_SOUND.get())
                        .toString().equals("futureminecraf:activatebell")
                        && LegacyGameplayChecks.class.getResource("/assets/futureminecraf/sounds/bellsound.ogg") != null);
    }

    private void barrelAndBed() {
        // Resetting containerMenu to the inventory menu first means any change afterwards proves
        // that the click opened a menu. Slot 26 of the menu is the container's last slot. A
        // shift-click with button 0 must move all 7 diamonds into the empty player inventory and
        // leave the container slot empty.
        check("native_barrel_27slots_actual_open_and_last_slot_shiftmove", () -> {
            put(POS, block("barrel").defaultBlockState());
            Container container = (Container) world.getBlockEntity(POS);
            if (container == null || container.getContainerSize() != 27)
                return false;
            container.setItem(26, new ItemStack(Items.DIAMOND, 7));
            actor.getInventory().clearContent();
            actor.containerMenu = actor.inventoryMenu;
            world.getBlockState(POS).useWithoutItem(world, actor,
                    new BlockHitResult(Vec3.atCenterOf(POS), Direction.UP, POS, false));
            var menu = actor.containerMenu;
            if (menu == actor.inventoryMenu || !menu.getSlot(26).getItem().is(Items.DIAMOND))
                return false;
            menu.clicked(26, 0, ContainerInput.QUICK_MOVE, actor);
            boolean ok = actor.getInventory().countItem(Items.DIAMOND) == 7
                    && container.getItem(26).isEmpty();
            actor.closeContainer();
            return ok;
        });
        // With the menu reset to the inventory menu, a right-click on the legacy blast furnace
        // must leave it unchanged, which shows that no menu opened.
        check("native_original_blast_right_click_has_no_live_GUI", () -> {
            put(POS, block("blastfurnace").defaultBlockState());
            actor.containerMenu = actor.inventoryMenu;
            world.getBlockState(POS).useWithoutItem(world, actor,
                    new BlockHitResult(Vec3.atCenterOf(POS), Direction.UP, POS, false));
            return actor.containerMenu == actor.inventoryMenu;
        });
        // Sets the overworld clock to 6000 ticks, which is daytime, and refreshes sky brightness
        // so the bed sees day. A south-facing bed is built with its foot at POS, its head one
        // block south, and stone under both. An empty-hand use on the foot must consume the
        // action, keep both halves, and set a forced respawn one block above POS in this
        // dimension. The sample goes into details for diagnosis. The finally block wakes the
        // player and restores the respawn point and the clock.
        check("native_original_day_bed_complete_gamemode_use_forces_above_clicked_half", () -> {
            long originalClock = world.getOverworldClockTime();
            var overworldClock = world.registryAccess().lookupOrThrow(Registries.WORLD_CLOCK)
                    .getOrThrow(WorldClocks.OVERWORLD);
            ServerPlayer.RespawnConfig originalRespawn = actor.getRespawnConfig();
            try {
                world.clockManager().setTotalTicks(overworldClock, 6000L);
                world.updateSkyBrightness();
                actor.setGameMode(GameType.SURVIVAL);
                actor.getInventory().clearContent();
                actor.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
                actor.setRespawnPosition(null, false);
                Block red = BuiltInRegistries.BLOCK.getValue(Identifier.parse("minecraft:red_bed"));
                BlockState foot = red.defaultBlockState()
                        .setValue(BlockStateProperties.HORIZONTAL_FACING, Direction.SOUTH)
                        .setValue(BlockStateProperties.BED_PART, BedPart.FOOT);
                BlockState head = foot.setValue(BlockStateProperties.BED_PART, BedPart.HEAD);
                put(POS.below(), Blocks.STONE.defaultBlockState());
                put(POS.south().below(), Blocks.STONE.defaultBlockState());
                put(POS.south(), head);
                put(POS, foot);
                BlockHitResult hit = new BlockHitResult(Vec3.atCenterOf(POS), Direction.UP, POS, false);
                InteractionResult result = actor.gameMode.useItemOn(actor, world,
                        actor.getMainHandItem(), InteractionHand.MAIN_HAND, hit);
                ServerPlayer.RespawnConfig respawn = actor.getRespawnConfig();
                Map<String, Object> sample = new LinkedHashMap<>();
                sample.put("clock", world.getOverworldClockTime());
                sample.put("bright", world.isBrightOutside());
                sample.put("foot", world.getBlockState(POS).toString());
                sample.put("head", world.getBlockState(POS.south()).toString());
                sample.put("result", result.toString());
                sample.put("respawn", String.valueOf(respawn));
                details.put("day_bed_complete_native_use", sample);
                return result.consumesAction() && world.getBlockState(POS).is(red)
                        && world.getBlockState(POS.south()).is(red) && respawn != null
                        && respawn.forced() && respawn.respawnData().dimension().equals(world.dimension())
                        && respawn.respawnData().pos().equals(POS.above());
            } finally {
                if (actor.isSleeping())
                    actor.stopSleepInBed(true, true);
                actor.setRespawnPosition(originalRespawn, false);
                world.clockManager().setTotalTicks(overworldClock, originalClock);
                world.updateSkyBrightness();
            }
        });
    }

}
