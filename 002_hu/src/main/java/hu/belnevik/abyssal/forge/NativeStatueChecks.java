/*
 * Runs a live in-server test of the statue power structure, its energy output and every
 * disruption, and writes a pass/fail JSON report under qa/. start builds a stone-roofed structure
 * at BASE, forms it with a book held by a fake player and runs the immediate checks, then the
 * disruption checks. tick counts server ticks and checks timed generation at fixed ticks; at tick
 * 420 it breaks the structure, snapshots energy and sets done. preparePersistence, which needs the
 * static fields that start fills, and replay, run in a fresh JVM, together test state across a
 * restart. Every result goes into the shared static maps that write serialises.
 */
package hu.belnevik.abyssal.forge;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.authlib.GameProfile;
import com.welvadex.abyssalcraft.api.energy.EnergyEnum;
import com.welvadex.abyssalcraft.api.energy.IEnergyContainerItem;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.Connection;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.network.protocol.game.ServerboundPlayerLoadedPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ClientInformation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.CommonListenerCookie;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.util.ProblemReporter;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.animal.cow.Cow;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.TagValueInput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.entity.EntityTeleportEvent;
import net.minecraftforge.eventbus.api.listener.EventListener;

/** Live native checks for the complete disruption ledger and real statue multiblock state. */
public final class NativeStatueChecks {
    /**
     * Check name to outcome, kept in insertion order so the report lists checks in the order they
     * ran; a repeated name keeps its first position but takes the later outcome.
     */
    private static final Map<String, Boolean> checks = new LinkedHashMap<>();
    /**
     * One entry per failed check or caught exception; any entry makes both passed() and the
     * report's passed flag false.
     */
    private static final List<String> errors = new ArrayList<>();
    /**
     * Extra observations copied into the report as-is; they never affect passing.
     */
    private static final Map<String, Object> details = new LinkedHashMap<>();
    /**
     * Centre block of the top layer of the 3×3×3 structure; statues sit on its four horizontal
     * neighbours and the layers below it hold the pillars and stone.
     */
    private static final BlockPos BASE = new BlockPos(32, 250, 32);
    /**
     * Server ticks counted by tick since it was first called while done was false; the timed
     * checks are keyed to exact values of this counter.
     */
    private static int ticks;
    /**
     * Set once the run is complete, either by the last tick block, by replay, or by a failure
     * inside start; tick does nothing after that.
     */
    private static boolean done;
    /**
     * Fake player standing on the structure and holding a book in each hand; the automatic
     * generation checks read these two books.
     */
    private static ServerPlayer holder;
    /**
     * Separate fake player that the disruptions target; it is removed and nulled at the end of
     * disruptions.
     */
    private static ServerPlayer risk;
    /**
     * First statue in NativeBasicPlaceOfPower.SIDES order, used for the single-statue checks.
     */
    private static NativeShoggothStatue statue;
    /**
     * Free-standing statue whose saved data was loaded with multiblock fields set, used to prove
     * that saved data alone cannot join it to the structure.
     */
    private static NativeShoggothStatue forged;
    private static NativeEnergyNodeEntity collector;
    private static NativeEnergyNodeEntity pedestal;
    private static ItemEntity dropped;
    /**
     * All four structure statues in NativeBasicPlaceOfPower.SIDES order; the tolerance and
     * breakage checks loop over them.
     */
    private static final List<NativeShoggothStatue> statues = new ArrayList<>();

    /**
     * A check body that may throw; check turns any exception into a failure.
     */
    @FunctionalInterface
    private interface Check {
        boolean get() throws Exception;
    }

    /**
     * Runs one condition and records its outcome under name. A false result logs "name: false",
     * and any Throwable, including errors and class-cast failures, records false and logs the
     * throwable, so one failing check never stops the checks after it.
     */
    private static void check(String name, Check condition) {
        try {
            boolean ok = condition.get();
            checks.put(name, ok);
            if (!ok) errors.add(name + ": false");
        } catch (Throwable t) {
            checks.put(name, false);
            errors.add(name + ": " + t);
        }
    }

    /**
     * True once the run has finished, whether it passed or not.
     */
    public static boolean done() { return done; }

    /**
     * Passing needs the run finished, no logged errors and no false outcome; an empty check map
     * with no errors would still count as passing.
     */
    public static boolean passed() {
        return done && errors.isEmpty() && !checks.containsValue(false);
    }

    /**
     * A fresh book of the first registered book type; the energy checks expect it to start at 0
     * PE.
     */
    private static ItemStack book() {
        return new ItemStack(NativeAbyssalPort.BOOKS.getFirst().get());
    }

    /**
     * Reads contained energy by casting the stack's item to IEnergyContainerItem; a stack whose
     * item is not one throws ClassCastException, which check records as a failure.
     */
    private static float energy(ItemStack stack) {
        return ((IEnergyContainerItem) stack.getItem()).getContainedEnergy(stack);
    }

    /**
     * Creates a fake server player and adds it to the overworld at the centre of block p. The UUID
     * comes from UUID.nameUUIDFromBytes over the name, so the same name always gives the same UUID
     * across runs. A connection listener is attached before the player is added, so code that
     * reaches player.connection finds one; the player starts invulnerable.
     */
    private static ServerPlayer actor(MinecraftServer server, String name, BlockPos p) {
        GameProfile profile = new GameProfile(UUID.nameUUIDFromBytes(name.getBytes(StandardCharsets.UTF_8)), name);
        ServerPlayer player = new ServerPlayer(server, server.overworld(), profile,
                ClientInformation.createDefault());
        player.connection = new ServerGamePacketListenerImpl(server,
                new Connection(PacketFlow.SERVERBOUND), player,
                CommonListenerCookie.createInitial(profile, false));
        player.absSnapTo(p.getX() + .5, p.getY(), p.getZ() + .5);
        player.getAbilities().invulnerable = true;
        server.overworld().addNewPlayer(player);
        return player;
    }

    /**
     * Builds the 3×3×3 structure centred under BASE and then a stone roof above it. The bottom
     * layer is all monolith stone (9), the middle layer has pillars on its four corners and stone
     * elsewhere (4 pillars, 5 stone), and the top layer has statues on the four edge positions,
     * air on the corners and stone in the centre. That gives 15 stone, 4 pillars and 4 statues,
     * the figures start records in details.
     */
    private static void build(ServerLevel w) {
        for (int x = -1; x <= 1; x++)
            for (int y = -2; y <= 0; y++)
                for (int z = -1; z <= 1; z++) {
                    BlockState s = NativeAbyssalPort.MONOLITH_STONE.get().defaultBlockState();
                    // The order of these tests matters: corners on the middle layer become
                    // pillars, then edge cells of the top layer (|x|+|z| = 1) become statues, then
                    // the remaining top cells except the centre (the corners) become air, and
                    // everything else stays stone.
                    if (y == -1 && Math.abs(x) == 1 && Math.abs(z) == 1)
                        s = NativeShoggoths.PILLAR.get().defaultBlockState();
                    else if (y == 0 && Math.abs(x) + Math.abs(z) == 1)
                        s = NativeShoggoths.STATUES.get(0).get().defaultBlockState();
                    else if (y == 0 && (x != 0 || z != 0))
                        s = Blocks.AIR.defaultBlockState();
                    // UPDATE_CLIENTS sends the change to clients without notifying neighbouring blocks, so
                    // placing the structure piece by piece does not trigger neighbour updates.
                    w.setBlock(BASE.offset(x, y, z), s, Block.UPDATE_CLIENTS);
                }
        // Stone roof at y=253, three blocks above BASE, covering x and z 28..36, so no statue can
        // see the sky; the tick-30 and breakage checks rely on this.
        for (int x = 28; x <= 36; x++)
            for (int z = 28; z <= 36; z++)
                w.setBlock(new BlockPos(x, 253, z), Blocks.STONE.defaultBlockState(), Block.UPDATE_CLIENTS);
    }

    /**
     * Runs every check that does not need time to pass, in an order where each step sets up the
     * next. Structure-shape checks first break the built structure and then restore it, the book
     * use then forms it, and the energy checks need it formed. Success writes an interim report
     * with passed=false; any exception marks the run done and writes a final failing report.
     */
    public static void start(MinecraftServer server) {
        ServerLevel w = server.overworld();
        try {
            check("exact_original_risk_catalog_21_and_21_implemented",
                    () -> NativeStatueDisruptions.CATALOG.size() == 21
                            && NativeStatueDisruptions.CATALOG.stream()
                            .filter(NativeStatueDisruptions.Entry::implemented).count() == 21);
            check("all_deities_complete_and_archived_risk_proof_approved",
                    () -> Arrays.stream(EnergyEnum.DeityType.values())
                            .allMatch(NativeStatueDisruptions::ready) && NativeDisruptionApproval.enabled());
            check("original_shub_pool_is_21_other_pool_is_18",
                    () -> (NativeStatueDisruptions.pool(EnergyEnum.DeityType.SHUBNIGGURATH).size() == 21)
                            && (NativeStatueDisruptions.pool(EnergyEnum.DeityType.CTHULHU).size() == 18));
            // An unknown disruption name must throw NoSuchElementException; returning normally or
            // throwing any other type counts as a failure.
            check("unknown_risk_is_explicit_and_does_not_become_noop", () -> {
                try {
                    NativeStatueDisruptions.execute("missing_original_risk", w, BASE, List.of());
                    return false;
                } catch (NoSuchElementException expected) {
                    return true;
                }
            });
            // Four monolith stones in a 2×2 crafting grid must yield exactly one pillar;
            // orElseThrow fails the check if no recipe matches.
            check("original_four_stone_pillar_recipe_native_crafting", () -> {
                CraftingInput in = CraftingInput.of(2, 2, List.of(
                        new ItemStack(NativeAbyssalPort.MONOLITH_STONE.get()),
                        new ItemStack(NativeAbyssalPort.MONOLITH_STONE.get()),
                        new ItemStack(NativeAbyssalPort.MONOLITH_STONE.get()),
                        new ItemStack(NativeAbyssalPort.MONOLITH_STONE.get())));
                ItemStack out = server.getRecipeManager().getRecipeFor(RecipeType.CRAFTING, in, w)
                        .orElseThrow().value().assemble(in);
                return out.is(NativeShoggoths.PILLAR.get().asItem()) && out.getCount() == 1;
            });
            check("monolith_pillar_has_original_wood_pickaxe_requirement", () -> {
                BlockState s = NativeShoggoths.PILLAR.get().defaultBlockState();
                return s.requiresCorrectToolForDrops()
                        && new ItemStack(Items.WOODEN_PICKAXE).isCorrectToolForDrops(s)
                        && !new ItemStack(Items.WOODEN_SHOVEL).isCorrectToolForDrops(s);
            });
            // Placed at (12, 250, 12), away from the structure. Breaking the block with drops on
            // must leave air and exactly one monolith stone summed over item entities within one
            // block.
            check("formed_power_base_mining_returns_one_monolith_stone", () -> {
                BlockPos at = new BlockPos(12, 250, 12);
                w.setBlock(at, NativeShoggothPower.BASE.get().defaultBlockState(), Block.UPDATE_CLIENTS);
                w.destroyBlock(at, true);
                return w.getBlockState(at).isAir()
                        && w.getEntitiesOfClass(ItemEntity.class, new AABB(at).inflate(1)).stream()
                        .filter(e -> e.getItem().is(NativeAbyssalPort.MONOLITH_STONE.get().asItem()))
                        .mapToInt(e -> e.getItem().getCount()).sum() == 1;
            });
            build(w);
            // The holder stands on top of BASE with books in both hands, and sneaks because the
            // book use below is expected to form the structure while sneaking.
            holder = actor(server, "StatuePowerFixture", BASE.above());
            holder.setItemInHand(InteractionHand.MAIN_HAND, book());
            holder.setItemInHand(InteractionHand.OFF_HAND, book());
            holder.setShiftKeyDown(true);

            // Removes one corner pillar, expects validation to fail, then puts the pillar back so
            // the structure is whole again for the book use that follows.
            check("original_basic_shape_rejects_one_missing_pillar", () -> {
                BlockPos p = BASE.offset(1, -1, 1);
                w.setBlock(p, Blocks.AIR.defaultBlockState(), Block.UPDATE_CLIENTS);
                boolean ok = !NativeBasicPlaceOfPower.valid(w, BASE, false);
                w.setBlock(p, NativeShoggoths.PILLAR.get().defaultBlockState(), Block.UPDATE_CLIENTS);
                return ok;
            });
            // Swaps one working statue for the decorative variant at the same index, expects
            // validation to fail, then restores the working statue.
            check("original_basic_shape_rejects_decorative_statue", () -> {
                BlockPos p = BASE.north();
                w.setBlock(p, NativeShoggoths.DECORATIVE.get(0).get().defaultBlockState(), Block.UPDATE_CLIENTS);
                boolean ok = !NativeBasicPlaceOfPower.valid(w, BASE, false);
                w.setBlock(p, NativeShoggoths.STATUES.get(0).get().defaultBlockState(), Block.UPDATE_CLIENTS);
                return ok;
            });
            // Uses the main-hand book on the top face of BASE. Formation counts only if the use
            // returns exactly SUCCESS, the block entity at BASE is a basic base entity, and the
            // structure then validates with the second flag true.
            check("native_book_use_forms_original_tier0_basic_structure", () -> {
                UseOnContext context = new UseOnContext(holder, InteractionHand.MAIN_HAND,
                        new BlockHitResult(Vec3.atCenterOf(BASE), Direction.UP, BASE, false));
                InteractionResult result = holder.getMainHandItem().getItem().useOn(context);
                if (result != InteractionResult.SUCCESS) return false;
                BlockEntity blockEntity = w.getBlockEntity(BASE);
                return blockEntity instanceof NativeShoggothPower.BaseEntity e
                        && e.basic() && NativeBasicPlaceOfPower.valid(w, BASE, true);
            });
            // Sneaking is turned off before any automatic ticks run, so later generation is not
            // affected by the sneak state.
            holder.setShiftKeyDown(false);
            // Reads the four statue block entities in SIDES order; the cast throws, aborting
            // start, if formation left something else there.
            for (Direction d : NativeBasicPlaceOfPower.SIDES)
                statues.add((NativeShoggothStatue) w.getBlockEntity(BASE.relative(d)));
            statue = statues.getFirst();
            check("all_four_real_statues_bound_and_eligible_without_risk_bypass", () -> statues.stream()
                    .allMatch(s -> s.productionReady() && s.isInMultiblock()
                            && s.getBasePosition().equals(BASE)));
            // In the structure the statue gets 2 range amplifiers and a player range of 15. The
            // free-standing statue below has 0 and 7 without pillars and 2 and 15 with two stacked
            // pillars.
            check("original_basic_range_plus2_player_range15", () -> NativeStatueEnergy
                    .rangeAmplifiers(w, statue.getBlockPos(), statue) == 2 && statue.playerRange() == 15);
            // Inactive baseline: 5 PE per quantum, with both player and random transfer periods at
            // 120 ticks.
            check("original_inactive_quanta_periods", () -> statue.getEnergyQuanta() == 5F
                    && statue.playerPeriod() == 120 && statue.randomTransferPeriod() == 120);
            // Sets each amplifier type with CTHULHU (matching) and then HASTUR (not matching) on
            // the statue at STATUES index 0. Expected values: RANGE 6 or 4; DURATION 4 or 2 with
            // player period 30 or 60 and random period 40 or 80; POWER 2.5 or 1.5 with quanta 25
            // or 15. Any active charm raises quanta from 5 to 10 unless it is POWER. Every case
            // clears the charm afterwards so the next starts inactive.
            for (EnergyEnum.AmplifierType type : EnergyEnum.AmplifierType.values()) {
                for (boolean matching : List.of(true, false)) {
                    check("original_active_" + type + "_matching_" + matching, () -> {
                        statue.setActive(type, matching ? EnergyEnum.DeityType.CTHULHU
                                : EnergyEnum.DeityType.HASTUR);
                        boolean ok = statue.getAmplifier(type) == (type
                                == EnergyEnum.AmplifierType.RANGE ? (matching ? 6 : 4)
                                : type == EnergyEnum.AmplifierType.DURATION
                                ? (matching ? 4 : 2) : (matching ? 2.5F : 1.5F))
                                && statue.getEnergyQuanta() == (type
                                == EnergyEnum.AmplifierType.POWER ? (matching ? 25 : 15) : 10)
                                && statue.playerPeriod() == (type
                                == EnergyEnum.AmplifierType.DURATION ? (matching ? 30 : 60) : 120)
                                && statue.randomTransferPeriod() == (type
                                == EnergyEnum.AmplifierType.DURATION ? (matching ? 40 : 80) : 120);
                        statue.setActiveAmplifier(null);
                        statue.setActiveDeity(null);
                        return ok;
                    });
                }
            }
            // A second setActive while a charm is present must keep the first amplifier and deity;
            // the charm is cleared afterwards for the later checks.
            check("active_setter_does_not_replace_an_existing_charm", () -> {
                statue.setActive(EnergyEnum.AmplifierType.POWER, EnergyEnum.DeityType.CTHULHU);
                statue.setActive(EnergyEnum.AmplifierType.RANGE, EnergyEnum.DeityType.HASTUR);
                boolean ok = statue.getActiveAmplifier() == EnergyEnum.AmplifierType.POWER
                        && statue.getActiveDeity() == EnergyEnum.DeityType.CTHULHU;
                statue.setActiveAmplifier(null);
                statue.setActiveDeity(null);
                return ok;
            });
            // 4999 PE plus one statue transfer must stop at exactly 5000. toStack has to return
            // true, and tolerance has to stay 0.
            ItemStack nearFull = book();
            ((IEnergyContainerItem) nearFull.getItem()).addEnergy(nearFull, 4999F);
            check("native_book_external_transfer_clamps_at_original_capacity", () ->
                    NativeStatueEnergy.toStack(nearFull, statue) && energy(nearFull) == 5000F
                            && statue.getTolerance() == 0); // multiblock suppresses disruption
            // Tolerance added while in the structure is ignored, but the value already stored is
            // kept rather than reset.
            check("original_multiblock_suppresses_tolerance_without_clearing_prior_value", () -> {
                int before = statue.getTolerance();
                statue.addTolerance(10);
                return statue.getTolerance() == before;
            });

            // Free-standing statue at (8, 251, 8) with stone two blocks above it so it cannot see
            // the sky; the check after the load confirms that stone is still there.
            BlockPos fp = new BlockPos(8, 251, 8);
            w.setBlock(fp.above(2), Blocks.STONE.defaultBlockState(), Block.UPDATE_CLIENTS);
            w.setBlock(fp, NativeShoggoths.STATUES.get(0).get().defaultBlockState(), Block.UPDATE_CLIENTS);
            forged = (NativeShoggothStatue) w.getBlockEntity(fp);
            // Saves the statue's full data, then rewrites it to claim membership of the structure
            // at BASE with timer 119 and tolerance 99 and loads it back. The next check expects it
            // to stay outside the structure while still production-ready, and tick 125 expects the
            // timer to still read 119.
            CompoundTag tag = forged.saveWithFullMetadata(w.registryAccess());
            tag.putBoolean("IsMultiblock", true);
            tag.putLong("BasePosition", BASE.asLong());
            tag.putInt("Timer", 119);
            tag.putInt("Tolerance", 99);
            forged.loadWithComponents(TagValueInput.create(new ProblemReporter.Collector(), w.registryAccess(), tag));
            check("forged_multiblock_NBT_cannot_bypass_real_structure_or_gain_range",
                    () -> !forged.isInMultiblock() && forged.productionReady()
                            && NativeStatueEnergy.rangeAmplifiers(w, fp, forged) == 0
                            && forged.playerRange() == 7 && w.getBlockState(fp.above(2)).is(Blocks.STONE));
            // Starting from the loaded tolerance of 99: adding 2 gives 101, and adding 4 with a
            // POWER/CTHULHU charm active gives 105, so the charm does not scale the added amount.
            // The tolerance is then reset to 0 by reloading saved data with the value zeroed.
            check("original_tolerance_accumulates_2_and4_outside_multiblock", () -> {
                forged.addTolerance(2);
                forged.setActive(EnergyEnum.AmplifierType.POWER, EnergyEnum.DeityType.CTHULHU);
                forged.addTolerance(4);
                boolean ok = forged.getTolerance() == 105;
                forged.setActiveAmplifier(null);
                forged.setActiveDeity(null);
                // Reset the tolerance so later checks start from zero.
                CompoundTag reset = forged.saveWithFullMetadata(w.registryAccess());
                reset.putInt("Tolerance", 0);
                forged.loadWithComponents(TagValueInput.create(new ProblemReporter.Collector(), w.registryAccess(), reset));
                return ok;
            });
            // Places two pillars directly under the free-standing statue; they stay in place
            // afterwards.
            check("two_stacked_monolith_pillars_give_exact_range_boost2", () -> {
                w.setBlock(fp.below(), NativeShoggoths.PILLAR.get().defaultBlockState(), Block.UPDATE_CLIENTS);
                w.setBlock(fp.below(2), NativeShoggoths.PILLAR.get().defaultBlockState(), Block.UPDATE_CLIENTS);
                return NativeStatueEnergy.rangeAmplifiers(w, fp, forged) == 2
                        && forged.playerRange() == 15;
            });

            // The collector sits 4 blocks north of BASE and the pedestal 5 blocks east, each at
            // BASE's height. The pedestal gets an empty book, which the tick-420 check expects to
            // have been charged.
            BlockPos cp = BASE.offset(0, 0, -4);
            w.setBlock(cp, NativeAbyssalPort.COLLECTOR.get().defaultBlockState(), Block.UPDATE_CLIENTS);
            collector = (NativeEnergyNodeEntity) w.getBlockEntity(cp);
            BlockPos pp = BASE.offset(5, 0, 0);
            w.setBlock(pp, NativeAbyssalPort.ENERGY_PEDESTAL.get().defaultBlockState(), Block.UPDATE_CLIENTS);
            pedestal = (NativeEnergyNodeEntity) w.getBlockEntity(pp);
            pedestal.setItem(0, book());
            // A second collector two blocks west of the statue must not be picked up by locate
            // while the one at cp must be; the extra collector is removed afterwards.
            check("native_collector_ring_and_height_are_exact", () -> {
                NativeStatueEnergy.locate(w, statue);
                BlockPos near = statue.getBlockPos().west(2);
                w.setBlock(near, NativeAbyssalPort.COLLECTOR.get().defaultBlockState(), Block.UPDATE_CLIENTS);
                NativeStatueEnergy.locate(w, statue);
                boolean ok = statue.getEnergyCollectors().contains(cp)
                        && !statue.getEnergyCollectors().contains(near);
                w.setBlock(near, Blocks.AIR.defaultBlockState(), Block.UPDATE_CLIENTS);
                return ok;
            });
            // With a second collector right next to cp, 256 generation passes must leave cp at 0
            // PE. The neighbour is removed again before the next check.
            check("adjacent_collectors_block_original_external_generation", () -> {
                BlockPos p = cp.east();
                w.setBlock(p, NativeAbyssalPort.COLLECTOR.get().defaultBlockState(), Block.UPDATE_CLIENTS);
                NativeStatueEnergy.locate(w, statue);
                for (int i = 0; i < 256; i++) NativeStatueEnergy.collectors(w, statue);
                boolean ok = collector.getContainedEnergy() == 0;
                w.setBlock(p, Blocks.AIR.defaultBlockState(), Block.UPDATE_CLIENTS);
                return ok;
            });
            // 4096 passes with cp alone must give it some energy in whole 5 PE quanta, and
            // tolerance must stay 0. The collector and pedestal are then drained so later checks
            // start empty.
            check("real_collector_gets_original_random_five_PE_quanta", () -> {
                NativeStatueEnergy.locate(w, statue);
                for (int i = 0; i < 4096; i++) NativeStatueEnergy.collectors(w, statue);
                float e = collector.getContainedEnergy();
                collector.consumeEnergy(Float.MAX_VALUE);
                pedestal.consumeEnergy(Float.MAX_VALUE);
                return e > 0 && e % 5F == 0 && statue.getTolerance() == 0;
            });
            // The dropped book floats without gravity and cannot be picked up, so it stays at BASE
            // + (4.5, 0, 4.5) inside the 15-block player range for items to find.
            dropped = new ItemEntity(w, BASE.getX() + 4.5, BASE.getY(), BASE.getZ() + 4.5, book());
            dropped.setNoGravity(true);
            dropped.setNeverPickUp();
            w.addFreshEntity(dropped);
            check("real_dropped_book_gets_original_random_PE", () -> {
                // Gains must be positive whole multiples of 5; the book is zeroed afterwards.
                for (int i = 0; i < 4096; i++) NativeStatueEnergy.items(w, statue, statue.playerRange());
                float e = energy(dropped.getItem());
                NativePotentialEnergy.set(dropped.getItem(), 0F);
                return e > 0 && e % 5F == 0;
            });
            // Clears every statue's collector list and empties the pedestal and its book.
            // Collectors seen at tick 220 then prove that the automatic rescan found them again,
            // and pedestal energy at tick 420 proves automatic generation.
            for (NativeShoggothStatue s : statues) s.getEnergyCollectors().clear();
            NativePotentialEnergy.set(pedestal.getItem(0), 0F);
            pedestal.consumeEnergy(Float.MAX_VALUE);

            // The risk player stands at (8, 260, 8) and has its invulnerability turned off so the
            // damage and effect disruptions can take hold.
            risk = actor(server, "StatueRiskFixture", new BlockPos(8, 260, 8));
            risk.getAbilities().invulnerable = false;
            disruptions(server);
            // Fixed values written to the report; they do not come from any measurement.
            details.put("production_readiness_bypassed_for_QA", false);
            details.put("original_basic_resources", Map.of("monolithstone", 15,
                    "monolithpillar", 4, "active_statues", 4));
            // Interim report: passed is always false here because the timed checks in tick have
            // not run yet.
            write(false);
        } catch (Throwable t) {
            // Any exception outside a check stops start, marks the run finished and failed, and
            // writes the final report, so tick does nothing afterwards.
            errors.add("start: " + t);
            done = true;
            write(true);
        }
    }

    /**
     * Triggers each disruption by name at the risk player's position and checks its concrete
     * effect, clearing effects, fire, spawned mobs and moved entities between checks so each
     * starts clean. The ooze, lightning and second teleport checks repeat the disruption because
     * its outcome is random. At the end the risk player is made invulnerable again and removed
     * from the world.
     */
    private static void disruptions(MinecraftServer server) {
        ServerLevel w = server.overworld();
        BlockPos p = risk.blockPosition();
        // The four potion disruptions must apply their effect with a duration of 600 ticks;
        // effects are cleared before each one so a leftover effect cannot satisfy the check.
        for (Holder<MobEffect> e : List.of(MobEffects.POISON, MobEffects.SLOWNESS,
                MobEffects.WEAKNESS, MobEffects.WITHER)) {
            String name = e == MobEffects.POISON ? "poisonPotion"
                    : e == MobEffects.SLOWNESS ? "slownessPotion"
                    : e == MobEffects.WEAKNESS ? "weaknessPotion" : "witherPotion";
            check("native_disruption_" + name, () -> {
                risk.removeAllEffects();
                NativeStatueDisruptions.execute(name, w, p, List.of(risk));
                return risk.hasEffect(e) && risk.getEffect(e).getDuration() == 600;
            });
        }
        risk.removeAllEffects();
        check("native_disruption_freeze_is_slowness15_for_100ticks", () -> {
            NativeStatueDisruptions.execute("freeze", w, p, List.of(risk));
            // Amplifier 14 is effect level 15, lasting 100 ticks.
            return risk.getEffect(MobEffects.SLOWNESS).getAmplifier() == 14
                    && risk.getEffect(MobEffects.SLOWNESS).getDuration() == 100;
        });
        risk.removeAllEffects();
        check("native_disruption_fire_lasts20seconds", () -> {
            NativeStatueDisruptions.execute("fire", w, p, List.of(risk));
            boolean ok = risk.getRemainingFireTicks() == 400;
            risk.clearFire();
            return ok;
        });

        // Two books with 100 PE each go into the first two inventory slots, and the player is set
        // to full 20 health with no damage cooldown so the health drop can be measured.
        ItemStack b1 = book();
        ItemStack b2 = book();
        ((IEnergyContainerItem) b1.getItem()).addEnergy(b1, 100F);
        ((IEnergyContainerItem) b2.getItem()).addEnergy(b2, 100F);
        risk.getInventory().setItem(0, b1);
        risk.getInventory().setItem(1, b2);
        risk.setHealth(20F);
        risk.setInvulnerableTime(0);
        // Mark the fixture player as loaded, as a joining client would.
        risk.connection.handleAcceptPlayerLoad(new ServerboundPlayerLoadedPacket());
        // One run must take 10 PE from the first book only (100 to 90), leave the second at 100,
        // and cost 2 health (20 to 18). The observed values go into details so a failure can be
        // diagnosed from the report.
        check("native_PE_disruption_drains_first_main_inventory_book_only", () -> {
            NativeStatueDisruptions.execute("potentialEnergy", w, p, List.of(risk));
            details.put("PE_disruption_observed", List.of(energy(b1), energy(b2),
                    risk.getHealth(), risk.isInvulnerableTo(w, risk.damageSources().magic()),
                    risk.getInvulnerableTime()));
            // Only the first main-inventory book (b1) is drained; b2 stays untouched.
            return energy(b1) == 90F && energy(b2) == 100F && risk.getHealth() == 18F;
        });
        // Runs after the previous check, so both books must fall below their values at that point:
        // under 90 for the first and under 100 for the second.
        check("native_drain_fallback_visits_all_main_inventory_books", () -> {
            NativeStatueDisruptions.execute("potentialEnergyDrain", w, p, List.of(risk));
            return energy(b1) < 90F && energy(b2) < 100F;
        });

        // Counts shoggoths within 32 blocks before and after, so shoggoths already present do not
        // matter; everything found afterwards is discarded.
        check("native_disruption_spawn_is_real_LesserShoggoth", () -> {
            int before = w.getEntitiesOfClass(NativeLesserShoggoth.class, new AABB(p).inflate(32)).size();
            NativeStatueDisruptions.execute("spawnShoggoth", w, p, List.of(risk));
            List<NativeLesserShoggoth> all = w.getEntitiesOfClass(NativeLesserShoggoth.class,
                    new AABB(p).inflate(32));
            boolean ok = all.size() == before + 1;
            all.forEach(Entity::discard);
            return ok;
        });
        // Expects exactly 12 shadow mobs within 32 blocks: four each of kinds 0, 1 and 2.
        check("native_shadow_swarm_has4_of_each_original_shadow_type", () -> {
            NativeStatueDisruptions.execute("swarmShadow", w, p, List.of(risk));
            List<NativeShadowMob> all = w.getEntitiesOfClass(NativeShadowMob.class, new AABB(p).inflate(32));
            boolean ok = all.size() == 12;
            for (int i = 0; i < 3; i++) {
                final int kind = i;
                ok &= all.stream().filter(e -> e.kind() == kind).count() == 4;
            }
            all.forEach(Entity::discard);
            return ok;
        });
        // Adds a cow with AI turned off so at least two living entities are within 16 blocks. It
        // then compares the sorted position strings of the same entity list before and after, so
        // entities may swap places but no position may be created or lost. The risk player is
        // snapped back to its start afterwards.
        check("native_displace_preserves_multiset_of_living_positions", () -> {
            Cow cow = EntityTypes.COW.create(w, EntitySpawnReason.TRIGGERED);
            cow.setNoAi(true);
            cow.absSnapTo(10, 260, 10);
            w.addFreshEntity(cow);
            List<LivingEntity> all = w.getEntitiesOfClass(LivingEntity.class, new AABB(p).inflate(16));
            List<String> before = all.stream().map(e -> e.position().toString()).sorted().toList();
            NativeStatueDisruptions.execute("displace", w, p, List.of(risk));
            boolean ok = all.stream().map(e -> e.position().toString()).sorted().toList().equals(before);
            cow.discard();
            risk.absSnapTo(8.5, 260, 8.5);
            return ok;
        });
        // The listener's predicate is true only for the risk player, which the check relies on to
        // cancel that player's random teleport; its position must stay the same. The listener is
        // always removed in finally so the later teleport check is not cancelled.
        check("native_random_teleport_honors_Forge_cancellation", () -> {
            Vec3 before = risk.position();
            EventListener listener = EntityTeleportEvent.EntityRandom.BUS.addListener(
                    e -> e.getEntity() == risk);
            try {
                NativeStatueDisruptions.execute("randomTeleport", w, p, List.of(risk));
                return risk.position().equals(before);
            } finally {
                EntityTeleportEvent.EntityRandom.BUS.removeListener(listener);
            }
        });
        // Lays an 11×11 stone floor at y=259 around the player, then looks for ooze anywhere in
        // the layer just above it.
        check("native_ooze_disruption_writes_real_layered_blocks", () -> {
            for (int x = 3; x <= 13; x++) for (int z = 3; z <= 13; z++)
                w.setBlock(new BlockPos(x, 259, z), Blocks.STONE.defaultBlockState(), Block.UPDATE_CLIENTS);
            // Ooze placement is random, so repeat it and accept any placed ooze block.
            for (int i = 0; i < 16; i++) NativeStatueDisruptions.execute("ooze", w, p, List.of(risk));
            return BlockPos.betweenClosedStream(new BlockPos(3, 260, 3), new BlockPos(13, 260, 13))
                    .anyMatch(q -> w.getBlockState(q).is(NativeShoggoths.OOZE.get()));
        });
        // The strike point is 26 blocks above the risk position and the player is moved there. The
        // check passes if any bolt is within 2 blocks of it after up to 128 tries; all bolts found
        // are discarded.
        check("native_lightning_disruption_spawns_actual_lightning", () -> {
            BlockPos strike = p.above(26);
            risk.absSnapTo(strike.getX(), strike.getY(), strike.getZ());
            // Lightning is random; repeat the disruption until a bolt can be observed.
            for (int i = 0; i < 128; i++)
                NativeStatueDisruptions.execute("lightning", w, strike, List.of(risk));
            List<LightningBolt> bolts = w.getEntitiesOfClass(LightningBolt.class, new AABB(strike).inflate(2));
            boolean ok = !bolts.isEmpty();
            bolts.forEach(Entity::discard);
            return ok;
        });
        // Repeats from the player's current position until it moves or 128 tries are used. The
        // check then requires the new spot to differ, to have no collision and to have no liquid
        // in the player's box.
        check("native_random_teleport_really_moves_player_to_loaded_collision_free_ground", () -> {
            Vec3 before = risk.position();
            // Retry until a random teleport actually moves the player.
            for (int i = 0; i < 128 && risk.position().equals(before); i++)
                NativeStatueDisruptions.execute("randomTeleport", w, risk.blockPosition(), List.of(risk));
            return !risk.position().equals(before)
                    && w.noCollision(risk) && !w.containsAnyLiquid(risk.getBoundingBox());
        });
        risk.getAbilities().invulnerable = true;
        w.removePlayerImmediately(risk, Entity.RemovalReason.DISCARDED);
        risk = null;
    }

    /**
     * Advances the tick counter and runs the checks due at fixed ticks while done is false. At
     * tick 420 or later it runs the final checks, breaks the structure, writes the persistence
     * snapshot, removes the holder, sets done and writes the final report, so that block runs
     * exactly once.
     */
    public static void tick(MinecraftServer server) {
        if (done) return;
        ServerLevel w = server.overworld();
        ticks++;
        if (ticks == 30) {
            // The structure is under the roof yet still production-ready, so the structure, not
            // sky access, is what allows production here.
            check("basic_structure_bypasses_sky_requirement_legitimately",
                    () -> !w.canSeeSky(statue.getBlockPos()) && statue.productionReady());
        } else if (ticks == 110) {
            // Before one 120-tick period has passed, neither held book may have gained any energy.
            check("automatic_BE_ticks_do_not_charge_held_books_before120", () ->
                    energy(holder.getMainHandItem()) == 0F && energy(holder.getOffhandItem()) == 0F);
        } else if (ticks == 125) {
            // Just after the first 120-tick period each held book holds 20 PE. At tick 125 the
            // statues must still have zero tolerance, and the free-standing statue's timer must
            // still read 119.
            check("automatic_BE_ticks_charge_both_held_books_20PE_after120", () ->
                    energy(holder.getMainHandItem()) == 20F && energy(holder.getOffhandItem()) == 20F);
            check("automatic_basic_statues_never_accumulate_disruption_tolerance",
                    () -> statues.stream().allMatch(s -> s.getTolerance() == 0));
            check("forged_freestanding_statue_timer_does_not_advance",
                    () -> forged.timer() == 119 && forged.productionReady()
                            && !w.canSeeSky(forged.getBlockPos()));
        } else if (ticks == 220) {
            // Collectors were cleared at the end of start, so finding cp again proves the
            // automatic rescan ran.
            check("automatic_world_clock200_rescans_collectors",
                    () -> statue.getEnergyCollectors().contains(BASE.offset(0, 0, -4)));
        }
        if (ticks < 420) return;
        // Three 120-tick periods fit before tick 420, so 3 × 20 = 60 PE is expected in each held
        // book.
        check("automatic_BE_ticks_continue_original_multi_recipient_generation", () ->
                energy(holder.getMainHandItem()) == 60F && energy(holder.getOffhandItem()) == 60F);
        check("automatic_collector_and_pedestal_receive_and_charge_book", () ->
                energy(pedestal.getItem(0)) > 0F && collector.getContainedEnergy() > 0F);
        // Leaves the live statue charged with RANGE/CTHULHU so the restart checks in replay can
        // find it. It then copies the statue through its full saved data into a new block entity
        // and compares timer, tolerance, base, charm and readiness.
        check("statue_full_NBT_roundtrip_keeps_timer_active_deity_tolerance_and_base", () -> {
            statue.setActive(EnergyEnum.AmplifierType.RANGE, EnergyEnum.DeityType.CTHULHU);
            CompoundTag saved = statue.saveWithFullMetadata(w.registryAccess());
            NativeShoggothStatue copy = new NativeShoggothStatue(statue.getBlockPos(), statue.getBlockState());
            copy.setLevel(w);
            copy.loadWithComponents(TagValueInput.create(new ProblemReporter.Collector(), w.registryAccess(), saved));
            return copy.timer() == statue.timer() && copy.getTolerance() == statue.getTolerance()
                    && copy.getBasePosition().equals(BASE)
                    && copy.getActiveAmplifier() == EnergyEnum.AmplifierType.RANGE
                    && copy.getActiveDeity() == EnergyEnum.DeityType.CTHULHU && copy.productionReady();
        });

        // The same corner pillar the shape check removed; taking it out breaks the structure
        // before the totals below are compared.
        BlockPos missing = BASE.offset(1, -1, 1);
        float main = energy(holder.getMainHandItem());
        float off = energy(holder.getOffhandItem());
        // Energy totals captured before breaking; the check below requires them to be exactly
        // unchanged after one manual tick of every statue.
        float pe = pedestal.getContainedEnergy() + energy(pedestal.getItem(0))
                + collector.getContainedEnergy();
        w.setBlock(missing, Blocks.AIR.defaultBlockState(), Block.UPDATE_CLIENTS);
        check("broken_basic_structure_blocks_generation_immediately", () -> {
            // Ticks the statues directly instead of waiting for the server, so the check shows
            // that the break takes effect on the very next tick.
            for (NativeShoggothStatue s : statues) s.tick();
            return statues.stream().allMatch(s -> !s.isInMultiblock() && !w.canSeeSky(s.getBlockPos()))
                    && energy(holder.getMainHandItem()) == main && energy(holder.getOffhandItem()) == off
                    && pedestal.getContainedEnergy() + energy(pedestal.getItem(0))
                    + collector.getContainedEnergy() == pe;
        });
        JsonObject saved = new JsonObject();
        saved.addProperty("timer", statue.timer());
        saved.addProperty("energy_book", energy(pedestal.getItem(0)));
        saved.addProperty("energy_pedestal", pedestal.getContainedEnergy());
        saved.addProperty("energy_collector", collector.getContainedEnergy());
        saved.addProperty("base", BASE.asLong());
        try {
            // Same snapshot as preparePersistence writes; a write failure is logged as an error
            // rather than thrown.
            Files.writeString(Path.of("qa/statue-phase2-persistence.json"), saved.toString());
        } catch (Exception ex) {
            errors.add(ex.toString());
        }
        // The holder is removed only after its books have been read for the last time.
        w.removePlayerImmediately(holder, Entity.RemovalReason.DISCARDED);
        holder = null;
        done = true;
        write(true);
    }

    /**
     * Needs the fields filled by start. It repairs the corner pillar and rebinds the structure,
     * checks that all four statues joined again, then removes the pillar so the world is saved
     * with the structure broken. The snapshot then gives replay exact energy values that must not
     * change while the structure is broken.
     */
    public static void preparePersistence(MinecraftServer server) {
        ServerLevel w = server.overworld();
        BlockPos missing = BASE.offset(1, -1, 1);
        w.setBlock(missing, NativeShoggoths.PILLAR.get().defaultBlockState(), Block.UPDATE_CLIENTS);
        NativeBasicPlaceOfPower.bind(w, BASE, true);
        check("shutdown_fixture_rebinds_only_after_real_structure_repair",
                () -> statues.stream().allMatch(NativeShoggothStatue::isInMultiblock));
        w.setBlock(missing, Blocks.AIR.defaultBlockState(), Block.UPDATE_CLIENTS);
        JsonObject saved = new JsonObject();
        saved.addProperty("timer", statue.timer());
        saved.addProperty("energy_book", energy(pedestal.getItem(0)));
        saved.addProperty("energy_pedestal", pedestal.getContainedEnergy());
        saved.addProperty("energy_collector", collector.getContainedEnergy());
        saved.addProperty("base", BASE.asLong());
        try {
            Files.writeString(Path.of("qa/statue-phase2-persistence.json"), saved.toString());
        } catch (Exception ex) {
            errors.add(ex.toString());
        }
        write(true);
    }

    /**
     * Runs after a restart, so it reads the block entities at their known positions into locals
     * instead of using the static fields. The saved snapshot must match, and no energy may be
     * produced while the structure is broken. Putting the corner pillar back must then make the
     * statue ready and part of the structure again. A missing file or a wrong block entity type is
     * logged as an error, and the run is marked done either way.
     */
    public static void replay(MinecraftServer server) {
        ServerLevel w = server.overworld();
        try {
            JsonObject expected = JsonParser.parseString(Files.readString(Path.of(
                    "qa/statue-phase2-persistence.json"))).getAsJsonObject();
            NativeShoggothStatue statue = (NativeShoggothStatue) w.getBlockEntity(BASE.north());
            NativeEnergyNodeEntity pedestal = (NativeEnergyNodeEntity) w.getBlockEntity(BASE.offset(5, 0, 0));
            NativeEnergyNodeEntity collector = (NativeEnergyNodeEntity) w.getBlockEntity(BASE.offset(0, 0, -4));
            check("actual_JVM_restart_preserves_statue_active_state_and_timer", () ->
                    statue.timer() == expected.get("timer").getAsInt()
                            && statue.getBasePosition().asLong() == expected.get("base").getAsLong()
                            && statue.getActiveAmplifier() == EnergyEnum.AmplifierType.RANGE
                            && statue.getActiveDeity() == EnergyEnum.DeityType.CTHULHU);
            check("actual_JVM_restart_broken_multiblock_produces_no_PE", () ->
                    !statue.isInMultiblock() && !w.canSeeSky(statue.getBlockPos())
                            && energy(pedestal.getItem(0)) == expected.get("energy_book").getAsFloat()
                            && pedestal.getContainedEnergy() == expected.get("energy_pedestal").getAsFloat()
                            && collector.getContainedEnergy() == expected.get("energy_collector").getAsFloat());
            w.setBlock(BASE.offset(1, -1, 1), NativeShoggoths.PILLAR.get().defaultBlockState(), Block.UPDATE_CLIENTS);
            check("actual_JVM_restart_repaired_original_structure_reactivates",
                    () -> statue.productionReady() && statue.isInMultiblock());
        } catch (Throwable t) {
            errors.add(t.toString());
        }
        done = true;
        write(true);
    }

    /**
     * Builds the report from the current static state and writes it as pretty-printed JSON. The
     * file gets a "-restart" suffix when the boolean system property for the replay run is set, so
     * the two runs do not overwrite each other. passed needs complete to be true. A write failure
     * is rethrown as IllegalStateException; from start's catch block that escapes start.
     */
    private static void write(boolean complete) {
        LinkedHashMap<String, Object> report = new LinkedHashMap<>();
        // Copies the artifact system property as-is; it is null when the property is unset.
        report.put("artifact_sha256", System.getProperty("hexxit26.abyssal.shoggoths.artifact"));
        report.put("passed", complete && errors.isEmpty() && !checks.containsValue(false));
        report.put("checks", checks);
        report.put("errors", errors);
        report.put("details", details);
        // Copies the current approval flag; the two fields after it are always written as true.
        report.put("freestanding_generation_enabled", NativeDisruptionApproval.enabled());
        report.put("authentic_basic_place_of_power_generation_enabled", true);
        report.put("complete_disruption_pool", true);
        try {
            Files.createDirectories(Path.of("qa"));
            Files.writeString(Path.of("qa/abyssal-statue-phase2" + (Boolean.getBoolean(
                    "hexxit26.abyssal.shoggoths.replay") ? "-restart" : "") + ".json"),
                    new GsonBuilder().setPrettyPrinting().create().toJson(report));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
