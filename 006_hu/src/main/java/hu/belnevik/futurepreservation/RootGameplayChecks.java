/*
 * Runs a headless, server-side set of gameplay assertions against preserved legacy blocks, items
 * and effects, and writes the results as a JSON report. A fake survival player, backed by an
 * embedded Netty channel and a listener that drops packets, is placed in the overworld above one
 * fixed position after a chunk lease is acquired there. Each named probe runs through check, which
 * records pass or fail and never lets one failure stop later probes. All overworld block changes
 * go through put, so the finally block can restore every touched position, remove the player,
 * release the channel and lease, and write the report.
 */
package hu.belnevik.futurepreservation;

import com.google.gson.GsonBuilder;
import com.mojang.authlib.GameProfile;

import hu.belnevik.futurepreservation.trident.NativeFixtureChunks;

import io.netty.channel.Channel;
import io.netty.channel.embedded.EmbeddedChannel;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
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
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.animal.cow.Cow;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;

public final class RootGameplayChecks {
    /**
     * Insertion-ordered, so the report lists checks in the order they ran; a repeated name would
     * overwrite its result but keep its first slot.
     */
    private final Map<String, Boolean> checks = new LinkedHashMap<>();
    /**
     * Holds "name: false" for a probe that returned false, "name: " plus the throwable for one
     * that threw, and the bare throwable text for a failure outside any probe; the report passes
     * only when this stays empty.
     */
    private final List<String> errors = new ArrayList<>();
    /**
     * Keeps only the state seen the first time a position is touched, in first-touch order, so
     * restoring returns the world to its state before the run rather than to an intermediate
     * fixture.
     */
    private final Map<BlockPos, BlockState> saved = new LinkedHashMap<>();
    private ServerLevel level;
    private ServerPlayer player;
    private EmbeddedChannel channel;
    private NativeFixtureChunks.Lease chunkLease;
    /**
     * Every overworld fixture uses this position or the one above it, and the player stands one
     * block higher, so probes overwrite each other's blocks and each must set its own state first.
     */
    private final BlockPos pos = new BlockPos(100, 240, 100);

    /**
     * A false return means the assertion failed; any exception thrown is also recorded as a
     * failure by check.
     */
    interface Probe { boolean run() throws Exception; }
    /**
     * Catches Throwable, so even a ClassCastException or an Error inside one probe is logged and
     * the remaining probes still run.
     */
    private void check(String name, Probe probe) {
        try {
            boolean ok = probe.run();
            checks.put(name, ok);
            if (!ok) errors.add(name + ": false");
        } catch (Throwable throwable) {
            checks.put(name, false);
            errors.add(name + ": " + throwable);
            throwable.printStackTrace();
        }
    }

    /**
     * A new instance per run means the check, error and saved maps always start empty.
     */
    public static void runServer(MinecraftServer server) {
        new RootGameplayChecks().run(server);
    }

    /**
     * Example: put(pos, unlit) then put(pos, lit) stores only the state pos had before the first
     * call, because putIfAbsent ignores the second.
     */
    private void put(BlockPos p, BlockState state) {
        saved.putIfAbsent(p, level.getBlockState(p));
        level.setBlock(p, state, Block.UPDATE_ALL);
    }

    private void run(MinecraftServer server) {
        // Set before the try so the finally block can always restore blocks and remove the player.
        level = server.overworld();
        try {
            // Acquired before any fixture is built and closed last in the finally block.
            chunkLease = NativeFixtureChunks.acquire(level, pos);
            // A fixed UUID gives the fake player the same identity on every run.
            var profile = new GameProfile(UUID.fromString("423fc498-4d20-49ee-89ad-400a7ce213d9"), "FutureRootQA");
            player = new ServerPlayer(server, level, profile, ClientInformation.createDefault());
            channel = new EmbeddedChannel();
            // The overridden channel() returns the embedded channel, which is already assigned by
            // this point.
            Connection connection = new Connection(PacketFlow.SERVERBOUND) {
                @Override
                public Channel channel() {
                    return RootGameplayChecks.this.channel;
                }
            };
            player.connection = new ServerGamePacketListenerImpl(server, connection, player, CommonListenerCookie.createInitial(profile, false)) {
                @Override public void send(Packet<?> packet) {
                    // Headless QA has no client; outgoing packets are dropped.
                }
            };
            // Places the player standing on top of the fixture block.
            player.setPos(pos.getX(), pos.getY() + 1, pos.getZ());
            player.setGameMode(GameType.SURVIVAL);
            level.addNewPlayer(player);

            // Map color of each preserved native custom block must match the crosswalk's original index and RGB.
            for (var entry : FuturePreservation.CROSSWALK.entrySet()) {
                // Only crosswalk entries whose mode is preserved_native_custom and whose kind is
                // block get a map color check.
                var sample = entry.getValue().getAsJsonObject();
                if (!sample.get("mode").getAsString().equals("preserved_native_custom")
                        || !sample.get("kind").getAsString().equals("block")) continue;
                var id = entry.getKey();
                // The color is read from the block's default state at pos, and both its index and
                // its RGB value must equal the numbers recorded in the crosswalk entry.
                check("original_native_map_color/" + id, () -> {
                    var original = FuturePreservation.resolveBlock(id).defaultBlockState()
                            .getMapColor(level, pos);
                    return original.id == sample.get("original_map_color_index").getAsInt()
                            && original.col == sample.get("original_map_color_rgb").getAsInt();
                });
            }

            for (String campfire : List.of("campfire", "soulcampfire", "oldcampfirelit")) {
                // Pairs each lit id with its unlit counterpart: campfire to unlitcampfire,
                // soulcampfire to unlitsoulcampfire, oldcampfirelit to oldcampfire.
                String unlitId = campfire.equals("oldcampfirelit") ? "oldcampfire"
                        : campfire.equals("campfire") ? "unlitcampfire" : "unlitsoulcampfire";
                // These casts sit outside any probe, so a failed cast is caught by the outer catch
                // and ends all remaining checks.
                LegacyCampfireBlock lit = (LegacyCampfireBlock) FuturePreservation.resolveBlock(campfire);
                LegacyCampfireBlock unlit = (LegacyCampfireBlock) FuturePreservation.resolveBlock(unlitId);
                // One hit on the top face centre of pos is shared by every campfire probe.
                BlockHitResult hit = new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false);
                // Lighting with flint and steel in the main hand must light the block and leave
                // the item's damage at 0.
                check("campfire/" + campfire + "/free_mainhand_flint", () -> {
                    put(pos, unlit.defaultBlockState());
                    ItemStack flint = new ItemStack(Items.FLINT_AND_STEEL);
                    hand(flint);
                    unlit.useItemOn(flint, level.getBlockState(pos), level, pos, player,
                            InteractionHand.MAIN_HAND, hit);
                    return level.getBlockState(pos).is(lit) && flint.getDamageValue() == 0;
                });
                // With flint and steel only in the off hand and an empty main hand, the block is
                // expected to stay unlit.
                check("campfire/" + campfire + "/offhand_uses_original_mainhand", () -> {
                    put(pos, unlit.defaultBlockState());
                    hand(ItemStack.EMPTY);
                    ItemStack flint = new ItemStack(Items.FLINT_AND_STEEL);
                    player.setItemInHand(InteractionHand.OFF_HAND, flint);
                    unlit.useItemOn(flint, level.getBlockState(pos), level, pos, player,
                            InteractionHand.OFF_HAND, hit);
                    return level.getBlockState(pos).is(unlit);
                });
                // Even in creative mode a fire charge must be used up, so a stack of 2 must drop
                // to 1 and the block must be lit; survival mode is set back before the result is
                // read.
                check("campfire/" + campfire + "/creative_firecharge_still_consumed", () -> {
                    put(pos, unlit.defaultBlockState());
                    player.setGameMode(GameType.CREATIVE);
                    ItemStack charge = new ItemStack(Items.FIRE_CHARGE, 2);
                    hand(charge);
                    unlit.useItemOn(charge, level.getBlockState(pos), level, pos, player,
                            InteractionHand.MAIN_HAND, hit);
                    player.setGameMode(GameType.SURVIVAL);
                    return charge.getCount() == 1 && level.getBlockState(pos).is(lit);
                });
                // The cow has fire resistance and is never added to the level; stepping on a lit
                // campfire must still take exactly 1.0 health, for example 10.0 down to 9.0.
                check("campfire/" + campfire + "/water_and_original_walk_generic_fireimmune_damage", () -> {
                    put(pos, lit.defaultBlockState());
                    Cow cow = Objects.requireNonNull(EntityTypes.COW.create(level, EntitySpawnReason.COMMAND));
                    cow.addEffect(new MobEffectInstance(MobEffects.FIRE_RESISTANCE, 200));
                    float before = cow.getHealth();
                    lit.stepOn(level, pos, level.getBlockState(pos), cow);
                    boolean damaged = cow.getHealth() == before - 1.0F;
                    // Water above, followed by a neighbour update, must put the fire out; both
                    // blocks go through put, so the original block above pos is restored at the
                    // end.
                    put(pos.above(), Blocks.WATER.defaultBlockState());
                    lit.neighborChanged(level.getBlockState(pos), level, pos, Blocks.WATER, null, false);
                    put(pos.above(), Blocks.AIR.defaultBlockState());
                    return damaged && level.getBlockState(pos).is(unlit);
                });
                check("campfire/" + campfire + "/charcoal_two_native_loot", () -> {
                    put(pos, lit.defaultBlockState());
                    // The drops are computed with no block entity and a diamond axe as the tool.
                    var drops = Block.getDrops(level.getBlockState(pos), level, pos, null, player,
                            new ItemStack(Items.DIAMOND_AXE));
                    // Expects one stack of exactly two charcoal and nothing else.
                    return drops.size() == 1 && drops.getFirst().is(Items.CHARCOAL)
                            && drops.getFirst().getCount() == 2;
                });
            }

            check("honey_original_food_stack64_no_remainder", () -> {
                ItemStack honey = new ItemStack(FuturePreservation.resolveItem("honeybottle"), 2);
                FoodProperties original = honey.get(DataComponents.FOOD);
                player.removeAllEffects();
                // Food level 10 leaves room to eat, and the removed effects make sure no poison
                // exists beforehand.
                player.getFoodData().setFoodLevel(10);
                // Eating from a stack of 2 must return that stack reduced to 1, not a glass
                // bottle, and must not add poison.
                ItemStack result = honey.finishUsingItem(level, player);
                return original.nutrition() == 6
                        && original.saturation() == 3.6000001F
                        && original.canAlwaysEat()
                        && honey.getMaxStackSize() == 64
                        && result.getCount() == 1 && !result.is(Items.GLASS_BOTTLE)
                        && !player.hasEffect(MobEffects.POISON);
            });
            // Runs after the previous probe on the same player; an existing 400-tick poison must
            // be replaced by a hidden 1-tick poison with amplifier 100.
            check("honey_conditional_original_poison_one_tick_amp100", () -> {
                player.addEffect(new MobEffectInstance(MobEffects.POISON, 400, 0));
                new ItemStack(FuturePreservation.resolveItem("honeybottle")).finishUsingItem(level, player);
                MobEffectInstance poison = player.getEffect(MobEffects.POISON);
                return poison != null && poison.getDuration() == 1 && poison.getAmplifier() == 100
                        && !poison.isVisible();
            });

            check("slowfall_resets_distance_without_changing_gravity", () -> {
                Cow cow = Objects.requireNonNull(EntityTypes.COW.create(level, EntitySpawnReason.COMMAND));
                // A fall distance of 37 must be reset to 0 by one effect tick, with the gravity
                // attribute unchanged.
                cow.fallDistance = 37.0D;
                double before = cow.getAttributeValue(Attributes.GRAVITY);
                FuturePreservation.SLOW_FALL.get().applyEffectTick(level, cow, 0);
                return cow.fallDistance == 0.0D && cow.getAttributeValue(Attributes.GRAVITY) == before
                        && FuturePreservation.SLOW_FALL_POTION.get().getEffects().getFirst()
                        .getDuration() == 3600;
            });
            check("berry_and_kelp_original_food_values_and_use_times", () -> {
                ItemStack berry = new ItemStack(FuturePreservation.resolveItem("sweetberry"));
                ItemStack kelp = new ItemStack(FuturePreservation.resolveItem("driedkelp"));
                return berry.get(DataComponents.FOOD).nutrition() == 2
                        && Math.abs(berry.get(DataComponents.FOOD).saturation() - 1.2F) < 0.00001
                        && berry.getUseDuration(player) == 32
                        && kelp.get(DataComponents.FOOD).nutrition() == 1
                        && Math.abs(kelp.get(DataComponents.FOOD).saturation() - 1.2F) < 0.00001
                        && kelp.getUseDuration(player) == 16;
            });
            for (String wood : List.of("oak", "birch", "spruce", "jungle", "dark_oak", "acacia")) {
                // The axe must stay undamaged and each log must become its stripped variant,
                // except acacia, which must become air.
                check("native_event_original_vertical_strip/" + wood, () -> {
                    Block target = BuiltInRegistries.BLOCK.getValue(Identifier.parse("minecraft:" + wood + "_log"));
                    put(pos, target.defaultBlockState());
                    ItemStack axe = new ItemStack(Items.DIAMOND_AXE);
                    hand(axe);
                    var event = new PlayerInteractEvent.RightClickBlock(player, InteractionHand.MAIN_HAND, pos,
                            new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false));
                    // The posted result must be true for the check to pass.
                    boolean posted = PlayerInteractEvent.RightClickBlock.BUS.post(event);
                    BlockState result = level.getBlockState(pos);
                    return posted
                            && axe.getDamageValue() == 0
                            && (wood.equals("acacia") ? result.isAir()
                            : result.getBlock() == BuiltInRegistries.BLOCK.getValue(
                            Identifier.parse("minecraft:stripped_" + wood + "_log")));
                });
            }
            check("native_event_original_pumpkin_four_seed_entities_no_shear_damage", () -> {
                put(pos, Blocks.PUMPKIN.defaultBlockState());
                ItemStack shears = new ItemStack(Items.SHEARS);
                hand(shears);
                // Calls the preservation logic directly rather than posting an event.
                LegacyInteractionPreservation.apply(level, pos, player);
                // Seeds are looked for within one block around pos; there must be four entities
                // with one seed each, a carved pumpkin, and no damage to the shears.
                var area = new AABB(pos).inflate(1.0D);
                var seeds = level.getEntitiesOfClass(ItemEntity.class, area,
                        entity -> entity.getItem().is(Items.PUMPKIN_SEEDS));
                boolean ok = level.getBlockState(pos).is(Blocks.CARVED_PUMPKIN)
                        && seeds.size() == 4 && seeds.stream().allMatch(e -> e.getItem().getCount() == 1)
                        && shears.getDamageValue() == 0;
                // The seed entities are discarded before returning, so later probes and the
                // restore step never see them.
                seeds.forEach(Entity::discard);
                return ok;
            });
            check("native_wet_sponge_dries_in_nether", () -> {
                ServerLevel nether = server.getLevel(Level.NETHER);
                BlockState old = nether.getBlockState(pos);
                try {
                    // The nether is outside the saved map, so its block is set directly and
                    // restored in this probe's own finally block.
                    nether.setBlock(pos, Blocks.WET_SPONGE.defaultBlockState(), Block.UPDATE_ALL);
                    return nether.getBlockState(pos).is(Blocks.SPONGE);
                } finally {
                    nether.setBlock(pos, old, Block.UPDATE_ALL);
                }
            });
        } catch (Throwable throwable) {
            // Reached only when setup or the code between probes throws, which stops all checks
            // that have not run yet.
            errors.add(throwable.toString());
            throwable.printStackTrace();
        } finally {
            // The player is removed before blocks are restored, and only if it was ever created.
            if (player != null) level.removePlayerImmediately(player, Entity.RemovalReason.DISCARDED);
            var restores = new ArrayList<>(saved.entrySet());
            // Restores in reverse first-touch order, so the earliest-touched positions are written
            // last.
            Collections.reverse(restores);
            for (var restore : restores) level.setBlock(restore.getKey(), restore.getValue(), Block.UPDATE_ALL);
            // The channel and lease are null if setup failed before creating them, so each is
            // guarded.
            if (channel != null) channel.finishAndReleaseAll();
            if (chunkLease != null) chunkLease.close();
            try {
                // The report goes to a qa directory under the working directory; passed also needs
                // at least one recorded check, so a run that failed during setup never passes.
                Files.createDirectories(Path.of("qa"));
                Files.writeString(Path.of("qa/legacy-preservation-future-root.json"),
                        new GsonBuilder().setPrettyPrinting().create().toJson(Map.of(
                                "checks", checks,
                                "errors", errors,
                                "passed", !checks.isEmpty() && errors.isEmpty(),
                                "original_quirks_preserved", List.of(
                                        "vertical acacia log strips to AIR in exact original source",
                                        "free main-hand tool use",
                                        "conditional honey poison amplifier100"))));
            } catch (Exception exception) {
                // A failed write is rethrown unchecked from the finally block and leaves this
                // method.
                throw new RuntimeException(exception);
            }
        }
    }

    /**
     * Sets the given stack as the player's main-hand item.
     */
    private void hand(ItemStack stack) {
        player.setItemInHand(InteractionHand.MAIN_HAND, stack);
    }
}
