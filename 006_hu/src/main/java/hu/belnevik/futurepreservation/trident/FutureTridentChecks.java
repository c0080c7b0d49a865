/*
 * Runs a fixed sequence of in-server checks against the trident item and its projectile, then
 * writes the outcome as a pretty-printed JSON report under qa. Each check is a lambda passed to
 * check, which records a pass flag by name and collects failures or thrown errors, so one failing
 * check never stops the rest. Checks build throwaway fake players through actor and spawn
 * projectiles either by real releases or by Probe instances. They count results by scanning two
 * fixed boxes, which is why shots are discarded and drops cleared between checks. Every spawned
 * entity goes into cleanup and is discarded at the end.
 */
package hu.belnevik.futurepreservation.trident;

import com.google.gson.GsonBuilder;
import com.mojang.authlib.GameProfile;

import io.netty.channel.Channel;
import io.netty.channel.ChannelFutureListener;
import io.netty.channel.embedded.EmbeddedChannel;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.Connection;
import net.minecraft.network.DisconnectionDetails;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ClientInformation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.CommonListenerCookie;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.projectile.arrow.AbstractArrow;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemUseAnimation;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

public final class FutureTridentChecks {
    /**
     * Insertion-ordered, so the report lists checks in run order; a repeated name would overwrite
     * its flag but still append a second error.
     */
    private final Map<String, Boolean> checks = new LinkedHashMap<>();
    private final List<String> errors = new ArrayList<>();
    /**
     * Entities spawned by checks; run discards any not already removed once all checks finish,
     * since Actor.close only removes players.
     */
    private final List<Entity> cleanup = new ArrayList<>();
    /**
     * One map per throwAt call, written to the report in call order to show what each release did
     * to the inventory and the world.
     */
    private final List<Object> releaseDiagnostics = new ArrayList<>();
    /**
     * Set at the start of run and read by every helper, so no helper may be used before run
     * starts.
     */
    private ServerLevel level;
    private MinecraftServer server;

    /**
     * Runs one gate and records its result under name. A false result and any Throwable, errors
     * included, both count as failure; a throw is reported by its toString, its stack trace is
     * printed, and the next check still runs.
     */
    private void check(String name, Gate gate) {
        try {
            boolean ok = gate.run();
            checks.put(name, ok);
            if (!ok) errors.add(name + ": false");
        } catch (Throwable throwable) {
            checks.put(name, false);
            errors.add(name + ": " + throwable);
            throwable.printStackTrace();
        }
    }
    /**
     * Like a boolean supplier but allowed to throw checked exceptions, so checks need no try
     * blocks of their own.
     */
    @FunctionalInterface
    private interface Gate { boolean run() throws Exception; }

    /**
     * Stub connection for fake players: it claims to be connected, silently drops every outgoing
     * packet and ignores disconnects, so server code that talks to a player's connection works
     * without a client. The embedded channel gives channel() a real Netty channel to return.
     */
    public static final class Wire extends Connection {
        final EmbeddedChannel channel = new EmbeddedChannel();
        Wire() { super(PacketFlow.SERVERBOUND); }
        @Override public Channel channel() { return channel; }
        @Override public boolean isConnected() { return true; }
        @Override public boolean isMemoryConnection() { return false; }
        @Override public void send(Packet<?> packet) {}
        @Override public void send(Packet<?> packet, ChannelFutureListener listener) {}
        @Override public void send(Packet<?> packet, ChannelFutureListener listener, boolean flush) {}
        @Override public void disconnect(Component reason) {}
        @Override public void disconnect(DisconnectionDetails details) {}
        @Override public void handleDisconnection() {}
    }

    /**
     * Pairs a fake player with its wire so try-with-resources removes the player from the level
     * and releases the channel even when a check throws.
     */
    private record Actor(ServerPlayer player, Wire wire) implements AutoCloseable {
        @Override public void close() {
            player.stopRiding();
            player.level().removePlayerImmediately(player, Entity.RemovalReason.DISCARDED);
            // Closes the embedded channel and releases any messages still buffered in it.
            wire.channel.finishAndReleaseAll();
        }
    }

    /**
     * Builds a fresh fake player with a random UUID, so two actors can be in the level at once, as
     * in the creative-subject check. The game listener is not kept; constructing it links the
     * player to the wire. The player is placed at 88, 240, 88, the fixture chunk's position and
     * the centre of the shots box, before it joins the level, and its game mode is set after
     * joining.
     */
    private Actor actor(boolean creative) {
        var profile = new GameProfile(UUID.randomUUID(), "FutureTridentQA");
        var player = new ServerPlayer(server, level, profile, ClientInformation.createDefault());
        var wire = new Wire();
        new ServerGamePacketListenerImpl(server, wire, player, CommonListenerCookie.createInitial(profile, false));
        player.absSnapTo(88.0D, 240.0D, 88.0D);
        level.addNewPlayer(player);
        player.setGameMode(creative ? GameType.CREATIVE : GameType.SURVIVAL);
        return new Actor(player, wire);
    }

    /**
     * Projectiles in an 8 by 12 by 8 box around the actor spawn point at 88, 240, 88, where a
     * released shot starts.
     */
    private List<LegacyTridentProjectile> shots() {
        return level.getEntitiesOfClass(LegacyTridentProjectile.class, new AABB(84, 236, 84, 92, 248, 92));
    }
    /**
     * Only dropped tridents, in the box around the cow and probe positions near -1, 230, -1; other
     * items there are ignored.
     */
    private List<ItemEntity> drops() {
        return level.getEntitiesOfClass(ItemEntity.class, new AABB(-5, 227, -6, 3, 234, 3),
            item -> item.getItem().is(FutureTridentNative.item()));
    }
    private void clearDrops() { for (var drop : drops()) drop.discard(); }
    /**
     * The cast relies on the registered futureminecraf:trident item being a LegacyTridentItem,
     * which the first check verifies.
     */
    private LegacyTridentItem item() { return (LegacyTridentItem) FutureTridentNative.item(); }
    /**
     * Calls releaseUsing directly with duration as the remaining use time, so 72 000, the full use
     * duration, stands for releasing at once. It then snapshots the throw result, the visible
     * shots, the held stack, the first two slots and whether the actor is in creative. Map.of has
     * no fixed iteration order, so these keys can appear in any order in the report.
     */
    private boolean throwAt(Actor actor, ItemStack stack, int duration) {
        boolean accepted = item().releaseUsing(stack, level, actor.player, duration);
        releaseDiagnostics.add(Map.of(
            "addFreshEntity_returned", accepted,
            "query_visible_shots", shots().size(),
            "held_stack_count_after", stack.getCount(),
            "slot0_count_after", actor.player.getInventory().getItem(0).getCount(),
            "slot1_count_after", actor.player.getInventory().getItem(1).getCount(),
            "creative", actor.player.getAbilities().instabuild));
        return accepted;
    }

    public static void runServer(MinecraftServer server) {
        // The lease on the chunk at 88, 240, 88 is held for the whole run and closed when run
        // returns or throws; the report reads that chunk's ticket level while the lease is still
        // held.
        try (NativeFixtureChunks.Lease ignored = NativeFixtureChunks.acquire(server.overworld(), new BlockPos(88, 240, 88))) {
            new FutureTridentChecks().run(server);
        }
    }
    private void run(MinecraftServer server) {
        this.server = server;
        this.level = server.overworld();

        // Exact string match: both the namespace and the path of the projectile id must be exactly
        // as written.
        check("registered_original_item_and_projectile_ids", () -> FutureTridentNative.item() instanceof LegacyTridentItem
            && BuiltInRegistries.ENTITY_TYPE.getKey(FutureTridentNative.PROJECTILE.get()).toString()
            .equals("futureminecraf:entitybullettrident"));
        check("item_no_durability_stack_one_and_original_melee_modifiers", () -> {
            var stack = new ItemStack(item());
            var modifiers = stack.getOrDefault(DataComponents.ATTRIBUTE_MODIFIERS, ItemAttributeModifiers.EMPTY);
            // compute starts from a base of 0, so the results are the main-hand modifier values
            // themselves; the doubles are compared exactly.
            return !stack.isDamageableItem() && stack.getMaxStackSize() == 1
                && modifiers.compute(Attributes.ATTACK_DAMAGE, 0.0D, EquipmentSlot.MAINHAND) == 5.0D
                && modifiers.compute(Attributes.ATTACK_SPEED, 0.0D, EquipmentSlot.MAINHAND) == -2.4D;
        });
        check("bow_animation_72000_use_starts_without_charge_gate", () -> {
            try (var actor = actor(false)) {
                var stack = new ItemStack(item());
                actor.player.getInventory().setItem(0, stack);
                actor.player.getInventory().setSelectedSlot(0);
                // use is called directly with no ticks before it, to show that starting to use
                // needs no prior charge.
                item().use(level, actor.player, InteractionHand.MAIN_HAND);
                return actor.player.isUsingItem()
                    && item().getUseDuration(stack, actor.player) == 72_000
                    && item().getUseAnimation(stack) == ItemUseAnimation.BOW;
            }
        });
        // Slot 1 is selected and holds the thrown stack, yet slot 0 is expected to be used up: the
        // release consumes the first matching stack in the inventory, not the held one.
        check("survival_immediate_release_consumes_first_inventory_match", () -> {
            try (var actor = actor(false)) {
                var first = new ItemStack(item());
                var second = new ItemStack(item());
                actor.player.getInventory().setItem(0, first);
                actor.player.getInventory().setItem(1, second);
                actor.player.getInventory().setSelectedSlot(1);
                boolean thrown = throwAt(actor, second, 72_000);
                var projectiles = shots();
                cleanup.addAll(projectiles);
                return thrown && first.isEmpty() && !second.isEmpty() && projectiles.size() == 1;
            }
        });
        // Removes the shot so the shot counts in later checks start at zero.
        discardShots();
        // With no trident in the main inventory and no Infinity, the release is refused even
        // though one is in the off hand; 71 999 stands for one tick of use.
        check("offhand_only_without_infinity_does_not_bypass_inventory_search", () -> {
            try (var actor = actor(false)) {
                var offhand = new ItemStack(item());
                actor.player.setItemInHand(InteractionHand.OFF_HAND, offhand);
                return !throwAt(actor, offhand, 71_999) && !offhand.isEmpty() && shots().isEmpty();
            }
        });
        // Infinity lets the release go ahead without a main-inventory match, but the off-hand
        // stack is still consumed.
        check("infinity_bypasses_main_inventory_gate_but_still_consumes_matching_item", () -> {
            try (var actor = actor(false)) {
                var offhand = new ItemStack(item());
                offhand.enchant(level.registryAccess().lookupOrThrow(Registries.ENCHANTMENT)
                    .getOrThrow(Enchantments.INFINITY), 1);
                actor.player.setItemInHand(InteractionHand.OFF_HAND, offhand);
                boolean thrown = throwAt(actor, offhand, 72_000);
                cleanup.addAll(shots());
                return thrown && offhand.isEmpty() && shots().size() == 1;
            }
        });
        discardShots();
        // In creative the stack survives the throw, and the projectile may only be picked up by
        // creative players.
        check("creative_release_keeps_item_and_uses_creative_pickup", () -> {
            try (var actor = actor(true)) {
                var stack = new ItemStack(item());
                actor.player.getInventory().setItem(0, stack);
                boolean thrown = throwAt(actor, stack, 72_000);
                var projectiles = shots();
                cleanup.addAll(projectiles);
                return thrown && !stack.isEmpty() && projectiles.size() == 1
                    && projectiles.getFirst().pickup == AbstractArrow.Pickup.CREATIVE_ONLY;
            }
        });
        discardShots();
        // Yaw 37 and pitch -12 give a look vector off every axis, so every velocity component is
        // tested; the expected velocity is that vector at length 2, within 1e-6.
        check("native_throw_velocity_two_zero_spread_no_gravity_not_critical", () -> {
            try (var actor = actor(false)) {
                actor.player.setYRot(37.0F);
                actor.player.setXRot(-12.0F);
                var stack = new ItemStack(item());
                actor.player.getInventory().setItem(0, stack);
                if (!throwAt(actor, stack, 72_000)) return false;
                var projectile = shots().getFirst();
                cleanup.add(projectile);
                var expected = actor.player.getLookAngle().normalize().scale(2.0D);
                return projectile.getDeltaMovement().distanceTo(expected) < 1.0E-6D
                    && projectile.isNoGravity() && !projectile.isCritArrow()
                    && projectile.getOwner() == actor.player;
            }
        });
        discardShots();
        // The probe moves at speed 2 with base damage 7, and the check expects 14 damage, leaving
        // the 20-health cow at 6 with its arrow count back at 0. The drop must land at -1, 230,
        // -2: the probe's -1.8, 230.8, -2.7 truncated toward zero, where flooring would give -2,
        // 230, -3.
        check("native_arrow_damage14_arrowcount_restored_and_hit_drop_truncates_negative_coordinates", () -> {
            try (var actor = actor(false)) {
                clearDrops();
                var cow = EntityTypes.COW.create(level, EntitySpawnReason.TRIGGERED);
                cleanup.add(cow);
                // Max health is pinned to 20 so the expected remaining health does not depend on
                // the cow's default.
                cow.getAttribute(Attributes.MAX_HEALTH).setBaseValue(20.0D);
                cow.setHealth(20.0F);
                cow.absSnapTo(-1.0D, 230.0D, -1.0D);
                level.addFreshEntity(cow);
                var probe = probe(actor.player);
                probe.hit(cow);
                var dropped = drops();
                cleanup.addAll(dropped);
                return Math.abs(cow.getHealth() - 6.0F) < 1.0E-3D && cow.getArrowCount() == 0
                    && dropped.size() == 1 && dropped.getFirst().getX() == -1.0D
                    && dropped.getFirst().getY() == 230.0D && dropped.getFirst().getZ() == -2.0D
                    && dropped.getFirst().hasPickUpDelay();
            }
        });
        clearDrops();
        // The drop is made for the entity that was hit, not for the shooter, so a creative owner
        // still leaves one trident behind.
        check("creative_shooter_still_returns_trident_when_noncreative_entity_is_hit", () -> {
            try (var actor = actor(true)) {
                var cow = EntityTypes.COW.create(level, EntitySpawnReason.TRIGGERED);
                cleanup.add(cow);
                cow.getAttribute(Attributes.MAX_HEALTH).setBaseValue(20.0D);
                cow.setHealth(20.0F);
                cow.absSnapTo(-1.0D, 230.0D, -1.0D);
                level.addFreshEntity(cow);
                probe(actor.player).hit(cow);
                cleanup.addAll(drops());
                return drops().size() == 1;
            }
        });
        clearDrops();
        // Here the target is a creative player, so dropFor returns early, while the arrow count
        // still falls by exactly one, from 3 to 2.
        check("creative_hit_subject_suppresses_drop_and_arrow_count_decrements_once", () -> {
            try (var survival = actor(false); var creative = actor(true)) {
                creative.player.setArrowCount(3);
                probe(survival.player).postHit(creative.player);
                return drops().isEmpty() && creative.player.getArrowCount() == 2;
            }
        });
        // The three ground checks cover which owners get a trident back; drops are cleared after
        // each because ground counts them in the same box.
        check("native_ground_survival_owner_returns_item_then_discards", () -> ground(false, false));
        clearDrops();
        check("native_ground_creative_owner_discards_without_item", () -> ground(true, false));
        clearDrops();
        check("native_ground_missing_owner_discards_without_item", () -> ground(false, true));
        clearDrops();
        // Uses a cow that is never added to the level and a probe with no owner. Velocity 0, 0, 2
        // flattens and normalises to 0, 0, 1 and is scaled by level 1 times 0.6, so a still cow
        // ends with motion 0, 0.1, 0.6.
        check("native_knockback_level_one_preserves_point6_horizontal_point1_vertical", () -> {
            var cow = EntityTypes.COW.create(level, EntitySpawnReason.TRIGGERED);
            cow.setDeltaMovement(Vec3.ZERO);
            probe(null).knock(cow);
            return cow.getDeltaMovement().distanceTo(new Vec3(0.0D, 0.1D, 0.6D)) < 1.0E-7D;
        });

        // Players are removed by Actor.close; everything else spawned is discarded here, skipping
        // entities already removed, such as grounded probes.
        for (var entity : cleanup) if (!entity.isRemoved()) entity.discard();
        clearDrops();
        var result = new LinkedHashMap<String, Object>();
        result.put("checks", checks);
        result.put("errors", errors);
        result.put("release_diagnostics", releaseDiagnostics);
        // Looks up the holder of the fixture chunk; its ticket level is recorded, and join waits
        // for its entity-ticking future before recording whether it succeeded.
        var chunkHolder = level.getChunkSource().chunkMap.getUpdatingChunkIfPresent(ChunkPos.containing(new BlockPos(88, 240, 88)).pack());
        result.put("fixture_chunk_ticket_level", chunkHolder.getTicketLevel());
        result.put("fixture_chunk_entity_ticking", chunkHolder.getEntityTickingChunkFuture().join().isSuccess());
        // Passing also needs at least one recorded check, so an empty run is not reported as a
        // pass.
        result.put("passed", errors.isEmpty() && !checks.isEmpty());
        result.put("renderer_requires_client", true);
        result.put("minecraft_launched_by_this_adapter", false);
        try {
            Files.createDirectories(Path.of("qa"));
            // Written relative to the working directory, replacing any earlier report; a failed
            // write surfaces as an unchecked exception out of runServer.
            Files.writeString(Path.of("qa/legacy-preservation-future-trident.json"), new GsonBuilder().setPrettyPrinting().create().toJson(result));
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
    }
    private void discardShots() { for (var shot : shots()) shot.discard(); }
    /**
     * Builds a projectile that checks drive through its protected hooks; it is added to cleanup
     * but never to the level. Its position, -1.8, 230.8, -2.7, sits inside the drops box and next
     * to the ground wall at -2, 230, -3. Its velocity of 2 along z, base damage 7 and knockback 1
     * fix the damage and push values the checks expect.
     */
    private Probe probe(Entity owner) {
        var probe = new Probe(level);
        probe.setOwner(owner);
        probe.setPos(-1.8D, 230.8D, -2.7D);
        probe.setDeltaMovement(0.0D, 0.0D, 2.0D);
        probe.setBaseDamage(7.0D);
        probe.setLegacyKnockback(1);
        probe.setNoGravity(true);
        probe.setCritArrow(false);
        cleanup.add(probe);
        return probe;
    }
    /**
     * Places stone next to the probe, marks the probe as in the ground and ticks it once. The
     * probe must remove itself, leaving one trident only for a survival owner. The original block
     * is restored even if the check throws, and flag 3 sends each change to clients and
     * neighbours.
     */
    private boolean ground(boolean creative, boolean missingOwner) {
        try (var actor = actor(creative)) {
            var wall = new BlockPos(-2, 230, -3);
            var original = level.getBlockState(wall);
            try {
                level.setBlock(wall, Blocks.STONE.defaultBlockState(), Block.UPDATE_ALL);
                var probe = probe(missingOwner ? null : actor.player);
                probe.setDeltaMovement(Vec3.ZERO);
                probe.embed();
                probe.tick();
                var dropped = drops();
                cleanup.addAll(dropped);
                return probe.isRemoved() && dropped.size() == (!creative && !missingOwner ? 1 : 0);
            } finally {
                level.setBlock(wall, original, Block.UPDATE_ALL);
            }
        }
    }
    /**
     * Test-only subclass that exposes the projectile's protected hit, post-hit, in-ground and
     * knockback hooks, so checks can call them without simulating flight.
     */
    private static final class Probe extends LegacyTridentProjectile {
        Probe(ServerLevel level) { super(FutureTridentNative.PROJECTILE.get(), level); }
        void hit(LivingEntity target) { onHitEntity(new EntityHitResult(target)); }
        void postHit(LivingEntity target) { this.doPostHurtEffects(target); }
        void embed() { this.setInGround(true); }
        /**
         * Passes an arrow damage source, which the legacy knockback ignores.
         */
        void knock(LivingEntity target) { this.doKnockback(target, damageSources().arrow(this, getOwner())); }
    }
}
