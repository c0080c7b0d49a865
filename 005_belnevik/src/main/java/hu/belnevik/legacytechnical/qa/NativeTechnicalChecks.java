/*
 * Runs a set of server-side checks against a live server and writes the results as a JSON report.
 * runServer clears the shared CHECKS, ERRORS and DETAILS collections and then runs each named
 * probe through check, which records a pass or a failure and any thrown error without letting one
 * probe stop the rest. Probes that need a connected player get one from player(), which pairs a
 * real ServerPlayer and game packet listener with a ProbeConnection that only records packets; the
 * Fixture record then cleans up the level and the channel. Helpers such as decode, nbt, vehicle,
 * movedObserver and flowingBoat each build one scenario and return whether its outcome matched the
 * expected one. All state is static and unsynchronised, so two runServer calls must never overlap.
 */
package hu.belnevik.legacytechnical.qa;

import com.google.common.collect.ImmutableListMultimap;
import com.google.gson.GsonBuilder;
import com.mojang.authlib.GameProfile;
import com.mojang.authlib.properties.Property;
import com.mojang.authlib.properties.PropertyMap;

import hu.belnevik.legacytechnical.TechnicalPolicy;
import hu.belnevik.legacytechnical.mixin.BoatPhysicsAccess;
import hu.belnevik.legacytechnical.mixin.CommonTimeoutAccess;
import hu.belnevik.legacytechnical.mixin.GameMovementAccess;
import hu.belnevik.legacytechnical.mixin.ServerPlayerRangeAccess;
import hu.belnevik.legacytechnical.reach.TargetBounds;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import io.netty.channel.Channel;
import io.netty.channel.ChannelFutureListener;
import io.netty.channel.embedded.EmbeddedChannel;
import io.netty.handler.codec.DecoderException;
import io.netty.handler.timeout.ReadTimeoutException;
import io.netty.handler.timeout.ReadTimeoutHandler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.zip.DeflaterOutputStream;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.PositionAndRotation;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.CompressionDecoder;
import net.minecraft.network.Connection;
import net.minecraft.network.DisconnectionDetails;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.VarInt;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.network.protocol.common.ClientboundKeepAlivePacket;
import net.minecraft.network.protocol.common.ServerboundKeepAlivePacket;
import net.minecraft.network.protocol.game.ClientboundMoveVehiclePacket;
import net.minecraft.network.protocol.game.ClientboundPlayerPositionPacket;
import net.minecraft.network.protocol.game.ServerboundAcceptTeleportationPacket;
import net.minecraft.network.protocol.game.ServerboundMoveVehiclePacket;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ClientInformation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.CommonListenerCookie;
import net.minecraft.server.network.ServerConnectionListener;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.server.network.ServerLoginPacketListenerImpl;
import net.minecraft.util.ProblemReporter;
import net.minecraft.util.Util;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.animal.pig.Pig;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.vehicle.boat.AbstractBoat;
import net.minecraft.world.entity.vehicle.boat.Boat;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.alchemy.PotionContents;
import net.minecraft.world.item.alchemy.Potions;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.component.ResolvableProfile;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.entity.TheEndPortalBlockEntity;
import net.minecraft.world.level.block.piston.PistonMovingBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.level.storage.TagValueInput;
import net.minecraft.world.level.storage.TagValueOutput;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.entity.PartEntity;

/**
 * Holds only static state and static methods; the private constructor at the end means it is never
 * instantiated.
 */
public final class NativeTechnicalChecks {
    /**
     * Insertion-ordered so the report lists checks in the order runServer runs them; a name run
     * twice keeps its first position but takes its last outcome.
     */
    private static final Map<String, Boolean> CHECKS = new LinkedHashMap<>();
    /**
     * One entry per failed check, either the name followed by ": false" or the name followed by
     * the thrown error; an empty list together with a non-empty CHECKS is what marks the report as
     * passed.
     */
    private static final List<String> ERRORS = new ArrayList<>();
    /**
     * Extra context copied into the details section of the report; filled only after every check
     * has run.
     */
    private static final Map<String, Object> DETAILS = new LinkedHashMap<>();

    /**
     * Runs one probe and records its boolean result under name. Any Throwable, including Errors,
     * counts as a failure and its stack trace is printed, so a broken probe never aborts the rest
     * of runServer.
     */
    private static void check(String name, BooleanSupplier body) {
        boolean outcome;
        try { outcome = body.getAsBoolean(); CHECKS.put(name, outcome); if (!outcome) ERRORS.add(name + ": false"); }
        catch (Throwable throwable) { CHECKS.put(name, false); ERRORS.add(name + ": " + throwable); throwable.printStackTrace(); }
    }

    /**
     * Connection subclass that never touches a socket: every send is appended to packets, a
     * disconnect only sets a flag, and channel() returns an EmbeddedChannel so code that asks for
     * the channel still gets a live one. Probes read packets and disconnected afterwards to see
     * what the server tried to do.
     */
    public static final class ProbeConnection extends Connection {
        /**
         * Returned by channel(); the probe or Fixture.close must call finishAndReleaseAll on it to
         * free any queued messages.
         */
        public final EmbeddedChannel wire = new EmbeddedChannel();
        /**
         * Every packet handed to any send overload, in the order sent; probes search it by type,
         * and some clear it first to ignore earlier traffic.
         */
        public final List<Packet<?>> packets = new ArrayList<>();
        /**
         * Set by either disconnect overload and never reset; isConnected reports its negation.
         */
        public boolean disconnected;
        public ProbeConnection() { super(PacketFlow.SERVERBOUND); }
        @Override public Channel channel() { return wire; }
        @Override public boolean isConnected() { return !disconnected; }
        @Override public boolean isMemoryConnection() { return false; }
        @Override public void send(Packet<?> packet) { packets.add(packet); }
        @Override public void send(Packet<?> packet, ChannelFutureListener listener) {
            packets.add(packet);
            if (listener != null) {
                // Completes the listener at once with a succeeded future on the embedded channel,
                // so any callback attached to a send runs synchronously inside the send call;
                // checked exceptions are wrapped because the override cannot declare them.
                try { listener.operationComplete(wire.newSucceededFuture()); }
                catch (Exception e) { throw new RuntimeException(e); }
            }
        }
        /**
         * With no real socket there is nothing to flush, so the flag is dropped.
         */
        @Override public void send(Packet<?> packet, ChannelFutureListener listener, boolean flush) { send(packet, listener); }
        @Override public void disconnect(Component reason) { disconnected = true; }
        @Override public void disconnect(DisconnectionDetails reason) { disconnected = true; }
        /**
         * Left empty so that no base-class disconnection handling runs against the embedded
         * channel.
         */
        @Override public void handleDisconnection() { }
    }

    /**
     * Bundles what player() builds; used with try-with-resources so close runs even when a probe
     * returns early or throws.
     */
    private record Fixture(ServerPlayer player, ProbeConnection connection, ServerGamePacketListenerImpl listener)
            implements AutoCloseable {
        @Override public void close() {
            // Dismounts first so a vehicle is not left holding a passenger that is about to be
            // removed.
            player.stopRiding();
            // Removes the player from its level at once rather than on a later tick, so the next
            // probe starts without this player present.
            player.level().removePlayerImmediately(player, Entity.RemovalReason.DISCARDED);
            // Releases any messages still queued on the embedded channel.
            connection.wire.finishAndReleaseAll();
        }
    }

    /**
     * Builds a test player that has joined the overworld at (8, 220, 8), with a real
     * ServerGamePacketListenerImpl wired to a ProbeConnection. Each call uses a fresh random UUID,
     * so consecutive fixtures never collide in the level's player lookup even though they share a
     * name.
     */
    private static Fixture player(MinecraftServer server) {
        GameProfile profile = new GameProfile(UUID.randomUUID(), "LegacyTechQA");
        ServerPlayer player = new ServerPlayer(server, server.overworld(), profile, ClientInformation.createDefault());
        ProbeConnection connection = new ProbeConnection();
        ServerGamePacketListenerImpl listener = new ServerGamePacketListenerImpl(
                server, connection, player, CommonListenerCookie.createInitial(profile, false));
        // The position is set before the player is added and before the listener's position is
        // reset through the accessor, so x = 8 becomes the baseline that the rubberband checks
        // expect a rejected move to return to.
        player.absSnapTo(8.0, 220.0, 8.0);
        server.overworld().addNewPlayer(player);
        ((GameMovementAccess) listener).legacy$markClientLoaded();
        ((GameMovementAccess) listener).legacy$resetPosition();
        return new Fixture(player, connection, listener);
    }

    /**
     * Produces a zlib stream that inflates to exactly length zero bytes, written in 8 KiB chunks
     * so large lengths never need one large buffer. Runs of zeros compress to a tiny fraction of
     * their size, which lets the checks declare 16 MiB payloads cheaply.
     */
    private static byte[] compressed(int length) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            // Closing the deflater before toByteArray writes the final block; reading the bytes
            // any earlier would give a truncated stream.
            try (DeflaterOutputStream output = new DeflaterOutputStream(bytes)) {
                byte[] buffer = new byte[8192];
                // Example: length 20000 writes 8192, then 8192, then 3616 bytes; a length of 0 or
                // below writes nothing and yields just an empty stream.
                for (int remaining = length; remaining > 0; remaining -= Math.min(remaining, buffer.length)) {
                    output.write(buffer, 0, Math.min(remaining, buffer.length));
                }
            }
            return bytes.toByteArray();
        } catch (IOException exception) { throw new UncheckedIOException(exception); }
    }

    /**
     * Feeds one compressed frame through a CompressionDecoder (threshold 256, validation on) and
     * reports whether the outcome matched success. The frame is a VarInt declaring the
     * uncompressed size, followed by actual bytes of compressed zeros. When success is true it
     * passes only if a buffer of exactly declared bytes comes out; when success is false it passes
     * only if the decoder throws, because a normal return yields false either way.
     */
    private static boolean decode(int declared, int actual, boolean success) {
        // With a threshold of 256 and validation on, a declared size below 256 is expected to be
        // refused; the 255 check depends on this.
        EmbeddedChannel channel = new EmbeddedChannel(new CompressionDecoder(256, true));
        try {
            ByteBuf input = Unpooled.buffer();
            VarInt.write(input, declared);
            input.writeBytes(compressed(actual));
            // EmbeddedChannel rethrows handler exceptions from writeInbound, so a decoder
            // rejection lands in the catch below.
            channel.writeInbound(input);
            ByteBuf output = (ByteBuf) channel.readInbound();
            boolean decoded = output != null && output.readableBytes() == declared;
            // Read messages belong to the caller, so the buffer is released here once its size has
            // been checked.
            if (output != null) output.release();
            return success && decoded;
        } catch (Exception exception) { return !success; }
        finally { try { channel.finishAndReleaseAll(); } catch (DecoderException ignored) { } }
    }

    /**
     * Round-trips a compound holding one byte array of the given size through the NBT writer and
     * reader of FriendlyByteBuf. With success true it passes only if the array comes back at the
     * same length; with success false it passes only if writing or reading throws.
     */
    private static boolean nbt(int bytes, boolean success) {
        ByteBuf buffer = Unpooled.buffer();
        try {
            CompoundTag tag = new CompoundTag();
            // A single array of zeros keeps the encoded size close to bytes plus a few header
            // bytes, so the limit is tested on the payload size itself.
            tag.putByteArray("payload", new byte[bytes]);
            FriendlyByteBuf.writeNbt(buffer, tag);
            CompoundTag decoded = FriendlyByteBuf.readNbt(buffer);
            return success && decoded != null && decoded.getByteArray("payload").orElseThrow().length == bytes;
        } catch (Exception exception) { return !success; }
        finally { buffer.release(); }
    }

    /**
     * Entry point: resets the shared report state, runs every check in a fixed order, then writes
     * the report to qa/legacy-preservation-tech-b.json under the working directory. A failing
     * check never stops the run; only a failure to write the file escapes, as
     * UncheckedIOException.
     */
    public static void runServer(MinecraftServer server) {
        // Cleared first so a second run in the same process does not mix in results from an
        // earlier one.
        CHECKS.clear(); ERRORS.clear(); DETAILS.clear();

        // 1) Native protocol/NBT boundaries.
        check("original_login_unit_is_900_ticks", () -> TechnicalPolicy.get().loginTimeoutTicks() == 900);
        // 8_388_609 is 2^23 + 1 and 16_777_216 is 2^24, so together with the next two calls this
        // fixes the accepted range at just past 8 MiB up to exactly 16 MiB, and one byte more is
        // refused.
        check("native_compression_accepts_8m_plus_1", () -> decode(8_388_609, 8_388_609, true));
        check("native_compression_accepts_16m_boundary", () -> decode(16_777_216, 16_777_216, true));
        check("native_compression_rejects_16m_plus_1", () -> decode(16_777_217, 16_777_217, false));
        // 255 lies one below the decoder's threshold of 256 and must still be refused.
        check("native_compression_keeps_threshold_rejection", () -> decode(255, 255, false));
        // Truncated: the frame declares 8192 bytes but only 4096 inflate. The next call is the
        // reverse, with 8192 inflating against a declaration of 4096. Both must throw rather than
        // return a buffer of the wrong size.
        check("native_compression_rejects_truncated_stream", () -> decode(8_192, 4_096, false));
        check("native_compression_rejects_underdeclared_stream", () -> decode(4_096, 8_192, false));
        // A negative declaration with an empty stream must be refused outright.
        check("native_compression_rejects_negative_declaration", () -> decode(-1, 0, false));
        // 3 * 1024 * 1024 is 3 MiB and must survive the round trip; 17_825_792 on the next line is
        // 17 * 1024 * 1024, or 17 MiB, and must throw.
        check("native_nbt_accepts_legacy_large_payload", () -> nbt(3 * 1024 * 1024, true));
        check("native_nbt_rejects_over_quota", () -> nbt(17_825_792, false));

        // 2) Native live login and exact vanilla timeout windows.
        check("native_login_waits_to_tick_900", () -> {
            // Only the disconnected flag is read here; any packets the login listener sends are
            // ignored.
            ProbeConnection connection = new ProbeConnection();
            try {
                ServerLoginPacketListenerImpl listener = new ServerLoginPacketListenerImpl(server, connection, false);
                // The connection must still be open after 900 ticks and closed by the 901st, which
                // pins the timeout to that single tick.
                for (int i = 0; i < 900; i++) listener.tick();
                if (connection.disconnected) return false;
                listener.tick();
                return connection.disconnected;
            } finally { connection.wire.finishAndReleaseAll(); }
        });
        check("native_server_read_timeout_default_90s", () -> {
            try {
                // The field is private and static, so it is read by reflection; if it is missing
                // or of another type the exception is rethrown and check records it as a failure.
                Field field = ServerConnectionListener.class.getDeclaredField("READ_TIMEOUT");
                field.setAccessible(true);
                return field.getInt(null) == 90;
            } catch (Exception exception) { throw new RuntimeException(exception); }
        });
        check("native_netty_90s_expiry_boundary", () -> {
            EmbeddedChannel channel = new EmbeddedChannel(new ReadTimeoutHandler(90));
            try {
                // Freezing time makes elapsed time depend only on advanceTimeBy, so the result
                // does not depend on how long the test itself takes.
                channel.freezeTime();
                channel.advanceTimeBy(89, TimeUnit.SECONDS);
                // At 89 of 90 seconds the handler must not have fired yet, so the channel has to
                // still be active.
                channel.runScheduledPendingTasks();
                if (!channel.isActive()) return false;
                // Two more seconds bring the total to 91, past the 90-second limit; the recorded
                // ReadTimeoutException is expected and swallowed, and only the closed state is
                // judged.
                channel.advanceTimeBy(2, TimeUnit.SECONDS);
                try { channel.runScheduledPendingTasks(); channel.checkException(); } catch (ReadTimeoutException ignored) { }
                return !channel.isActive();
            } finally { try { channel.finishAndReleaseAll(); } catch (ReadTimeoutException ignored) { } }
        });
        check("native_keepalive_retains_15s_challenge_and_90s_response_window", () -> {
            try (Fixture fixture = player(server)) {
                CommonTimeoutAccess access = (CommonTimeoutAccess) fixture.listener;
                // Moves the last keep-alive time back by 15001 ms, just over 15 seconds, so the
                // next call must send a challenge packet and mark one as pending.
                access.legacy$keepAliveTime(Util.getMillis() - 15_001);
                access.legacy$keepConnectionAlive();
                if (!access.legacy$keepAlivePending()
                        || fixture.connection.packets.stream().noneMatch(p -> p instanceof ClientboundKeepAlivePacket)) {
                    return false;
                }
                // Kept so the next step can confirm that the pending challenge was not replaced.
                long challenge = access.legacy$keepAliveChallenge();
                // At 89 seconds with a challenge still pending, the connection must stay open and
                // the challenge must be unchanged.
                access.legacy$keepAliveTime(Util.getMillis() - 89_000);
                access.legacy$keepConnectionAlive();
                if (fixture.connection.disconnected || access.legacy$keepAliveChallenge() != challenge) return false;
                // Answering with the matching challenge must clear the pending flag.
                fixture.listener.handleKeepAlive(new ServerboundKeepAlivePacket(challenge));
                if (access.legacy$keepAlivePending()) return false;
                // Forces a pending challenge again and moves the time back by 90001 ms, just over
                // 90 seconds, which must disconnect.
                access.legacy$keepAlivePending(true);
                access.legacy$keepAliveTime(Util.getMillis() - 90_001);
                access.legacy$keepConnectionAlive();
                return fixture.connection.disconnected;
            }
        });

        // 3) Native movement range and fast-movement surfaces.
        check("native_movement_invalid_nan_and_rotation_still_rejected", () ->
                GameMovementAccess.legacy$invalid(Double.NaN, 0, 0, 0, 0)
                        && GameMovementAccess.legacy$invalid(0, 0, 0, Float.POSITIVE_INFINITY, 0)
                        && !GameMovementAccess.legacy$invalid(1_000, 220, 1_000, 0, 0)
                        && GameMovementAccess.legacy$clampHorizontal(Double.POSITIVE_INFINITY) == 30_000_000.0D);
        // One packet moves the player 24 blocks along x, from 8 to 32; the player must end up at
        // 32, so a fast move inside the limit is not refused.
        check("native_player_fast_legitimate_move_preserved", () -> {
            try (Fixture fixture = player(server)) {
                ((GameMovementAccess) fixture.listener).legacy$position(32, 220, 8, 0, 0, false, false);
                return Math.abs(fixture.player.getX() - 32.0D) < .001D;
            }
        });
        // A jump from x 8 to 1010, 1002 blocks, must be refused: the player stays at 8 and the
        // server sends a position packet to pull the client back.
        check("native_player_over_limit_still_rubberbands", () -> {
            try (Fixture fixture = player(server)) {
                ((GameMovementAccess) fixture.listener).legacy$position(1_010, 220, 8, 0, 0, false, false);
                return Math.abs(fixture.player.getX() - 8.0D) < .001D
                        && fixture.connection.packets.stream().anyMatch(p -> p instanceof ClientboundPlayerPositionPacket);
            }
        });
        // The same 24-block move must also be accepted while the player is fall flying.
        check("native_elytra_fast_legitimate_move_preserved", () -> {
            try (Fixture fixture = player(server)) {
                fixture.player.startFallFlying();
                ((GameMovementAccess) fixture.listener).legacy$position(32, 220, 8, 0, 0, false, false);
                return Math.abs(fixture.player.getX() - 32.0D) < .001D;
            }
        });
        // Boat cases: a 24-block move must be applied and a 1002-block move refused, mirroring the
        // player checks above.
        check("native_vehicle_fast_legitimate_move_preserved", () -> vehicle(server, 24, true));
        check("native_vehicle_over_limit_still_rubberbands", () -> vehicle(server, 1_002, false));

        // 4) Potion glint, portal placement and end portal faces.
        check("native_effect_potion_glint_and_explicit_override", () -> {
            // Healing potions must glow by default, setting the glint override to false must
            // switch it off, and water bottles must not glow at all.
            ItemStack potion = PotionContents.createItemStack(Items.POTION, Potions.HEALING);
            if (!potion.hasFoil()) return false;
            potion.set(DataComponents.ENCHANTMENT_GLINT_OVERRIDE, false);
            return !potion.hasFoil()
                    && !PotionContents.createItemStack(Items.POTION, Potions.WATER).hasFoil();
        });
        // Both portal blocks must refuse to be replaced by a placed fluid: water for the end
        // portal, lava for the gateway.
        check("native_portals_cannot_be_replaced_by_bucket_fluid", () ->
                !Blocks.END_PORTAL.defaultBlockState().canBeReplaced(Fluids.WATER)
                        && !Blocks.END_GATEWAY.defaultBlockState().canBeReplaced(Fluids.LAVA));
        check("native_end_portal_keeps_both_horizontal_surfaces", () -> {
            // Exactly the UP and DOWN faces must render, and all four horizontal faces must stay
            // hidden.
            TheEndPortalBlockEntity portal = new TheEndPortalBlockEntity(BlockPos.ZERO, Blocks.END_PORTAL.defaultBlockState());
            for (Direction direction : Direction.values()) {
                boolean expected = direction.getAxis() == Direction.Axis.Y;
                if (portal.shouldRenderFace(direction) != expected) return false;
            }
            return true;
        });
        // 5) An observer moved by a piston still schedules its pulse.
        check("native_moved_observer_schedules_one_two_tick_pulse", () -> movedObserver(server));

        // 6) Flowing-water physics, crafting ingredients and interaction range.
        check("native_flowing_water_boat_keeps_positive_buoyancy", () -> flowingBoat(server));
        // A stack carrying custom data must still count as usable for crafting and be found in
        // slot 0 when searched for by its item holder.
        check("native_recipe_book_keeps_extra_nbt_ingredients", () -> {
            try (Fixture fixture = player(server)) {
                ItemStack base = new ItemStack(Items.OAK_PLANKS);
                CompoundTag nested = new CompoundTag();
                nested.putString("legacy_ingredient_marker", "kept");
                base.set(DataComponents.CUSTOM_DATA, CustomData.of(nested));
                fixture.player.getInventory().setItem(0, base);
                return Inventory.isUsableForCrafting(base)
                        && fixture.player.getInventory().findSlotMatchingCraftingIngredient(
                        base.getItem().builtInRegistryHolder(),
                        ItemStack.EMPTY) == 0;
            }
        });
        // Walks the range rules through the modes: survival gives 4.5 for blocks and 3.0 for
        // entities, creative gives 5.0 and 3.5. A transient +1.0 entity modifier must then add on
        // top, giving 3.5 + 1.0 = 4.5 in creative and 3.0 + 1.0 = 4.0 after switching back to
        // survival, while block range returns to 4.5.
        check("native_exact_survival_creative_reach_and_external_modifier", () -> {
            try (Fixture fixture = player(server)) {
                ServerPlayer player = fixture.player;
                ServerPlayerRangeAccess range = (ServerPlayerRangeAccess) player;
                // Called again after every mode or modifier change, since the values are checked
                // only after this call.
                range.legacy$updatePlayerAttributes();
                if (player.blockInteractionRange() != 4.5D || player.entityInteractionRange() != 3.0D) return false;
                player.setGameMode(GameType.CREATIVE);
                range.legacy$updatePlayerAttributes();
                if (player.blockInteractionRange() != 5.0D || player.entityInteractionRange() != 3.5D) return false;

                // A transient modifier is not saved with the player, so it is gone once the
                // fixture removes the player.
                var external = Identifier.parse("legacypreservationtech:qa_external_range");
                player.getAttribute(Attributes.ENTITY_INTERACTION_RANGE).addTransientModifier(new AttributeModifier(
                        external, 1.0D, AttributeModifier.Operation.ADD_VALUE));
                range.legacy$updatePlayerAttributes();
                if (player.entityInteractionRange() != 4.5D) return false;
                player.setGameMode(GameType.SURVIVAL);
                range.legacy$updatePlayerAttributes();
                return player.entityInteractionRange() == 4.0D && player.blockInteractionRange() == 4.5D;
            }
        });
        // Survival entity range is 3.0, so a box starting 2.99 blocks from the eyes along x is in
        // reach and one starting 3.01 is not. Both boxes start at eye height, so measured from the
        // entity origin the vertical gap would add to the distance and push the inside box out of
        // reach.
        check("native_aabb_server_range_uses_eyes_not_entity_origin", () -> {
            try (Fixture fixture = player(server)) {
                ServerPlayer player = fixture.player;
                ((ServerPlayerRangeAccess) player).legacy$updatePlayerAttributes();
                net.minecraft.world.phys.Vec3 eyes = player.getEyePosition();
                AABB inside = new AABB(eyes.x + 2.99D, eyes.y, eyes.z, eyes.x + 3.40D, eyes.y + 1.0D, eyes.z + 1.0D);
                AABB outside = new AABB(eyes.x + 3.01D, eyes.y, eyes.z, eyes.x + 3.40D, eyes.y + 1.0D, eyes.z + 1.0D);
                return player.isWithinEntityInteractionRange(inside, 0.0D)
                        && !player.isWithinEntityInteractionRange(outside, 0.0D);
            }
        });

        // 7) Interpolated target bounds and relative collision boxes.
        check("partial_bounds_context_is_exception_safe", () -> {
            // The body always throws; afterwards during must have cleared its context, so active()
            // is false even though an exception escaped.
            try { TargetBounds.during(.5F, () -> { throw new IllegalStateException("fixture"); }); }
            catch (IllegalStateException ignored) { }
            return !TargetBounds.active();
        });
        // The pig is at x 12 with an old x of 10, so at partial tick 0.5 the interpolated box must
        // sit one block behind the current box (minX - 1.0). Outside during, bounds must equal the
        // plain current box again.
        check("native_entity_partial_bounds_match_render_position", () -> {
            Pig pig = EntityTypes.PIG.create(server.overworld(), EntitySpawnReason.TRIGGERED);
            pig.absSnapTo(12, 220, 12);
            // Only x differs between the old and current positions, so the expected shift is
            // purely along x.
            pig.xOld = 10; pig.yOld = 220; pig.zOld = 12;
            AABB current = pig.getBoundingBox();
            return TargetBounds.during(.5F, () -> Math.abs(TargetBounds.bounds(pig).minX - (current.minX - 1.0D)) < 1.0E-4D)
                    && TargetBounds.bounds(pig).equals(current);
        });
        check("native_relative_collision_aabb_save_reload", () -> {
            Pig pig = EntityTypes.PIG.create(server.overworld(), EntitySpawnReason.TRIGGERED);
            pig.absSnapTo(12, 220, 12);
            // The box is written under RelativeAABB, and the reloaded pig reads its position from
            // the same tag, so getting the same absolute corners back shows the box survived the
            // round trip.
            AABB collision = new AABB(11.30D, 219.90D, 11.20D, 12.80D, 221.60D, 12.90D);
            pig.setBoundingBox(collision);

            TagValueOutput output = TagValueOutput.createWithContext(
                    ProblemReporter.DISCARDING, server.registryAccess());
            pig.saveWithoutId(output);
            CompoundTag saved = output.buildResult();

            Pig reloaded = EntityTypes.PIG.create(server.overworld(), EntitySpawnReason.TRIGGERED);
            reloaded.load(TagValueInput.create(
                    ProblemReporter.DISCARDING, server.registryAccess(), saved));
            return saved.contains("RelativeAABB")
                    && reloaded.getBoundingBox().equals(collision);
        });
        check("native_relative_aabb_bad_tag_keeps_safe_native_bounds", () -> {
            Pig pig = EntityTypes.PIG.create(server.overworld(), EntitySpawnReason.TRIGGERED);
            pig.absSnapTo(12, 220, 12);
            TagValueOutput output = TagValueOutput.createWithContext(
                    ProblemReporter.DISCARDING, server.registryAccess());
            pig.saveWithoutId(output);
            CompoundTag saved = output.buildResult();

            // Loading a corrupt RelativeAABB must leave the entity with safe bounds.
            ListTag corrupt = new ListTag();
            // The first value is NaN, which makes the stored box unusable; the reloaded pig must
            // still end up with a finite box of positive width.
            for (double value : new double[]{Double.NaN, 0, 0, 1, 1, 1}) {
                corrupt.add(net.minecraft.nbt.DoubleTag.valueOf(value));
            }
            saved.put("RelativeAABB", corrupt);
            Pig reloaded = EntityTypes.PIG.create(server.overworld(), EntitySpawnReason.TRIGGERED);
            reloaded.load(TagValueInput.create(
                    ProblemReporter.DISCARDING, server.registryAccess(), saved));
            return Double.isFinite(reloaded.getBoundingBox().minX)
                    && reloaded.getBoundingBox().getXsize() > 0;
        });

        // 8) Skull merging.
        check("native_skulls_same_identity_skin_stack_with_consistent_hash", () -> {
            // Same skin, but different timestamps (1 and 2) and so different signatures; the two
            // heads must still count as having the same components and must hash the same, so they
            // stack.
            ItemStack first = head("https://textures.minecraft.net/texture/one", 1L);
            ItemStack second = head("https://textures.minecraft.net/texture/one", 2L);
            return ItemStack.isSameItemSameComponents(first, second)
                    && ItemStack.hashItemAndComponents(first) == ItemStack.hashItemAndComponents(second);
        });
        check("native_skulls_different_skin_or_other_components_do_not_merge", () -> {
            ItemStack first = head("https://textures.minecraft.net/texture/one", 1L);
            // A different skin must not merge, and neither may a matching skin that also carries a
            // custom name.
            if (ItemStack.isSameItemSameComponents(first, head("https://textures.minecraft.net/texture/two", 2L))) return false;
            ItemStack second = head("https://textures.minecraft.net/texture/one", 2L);
            second.set(DataComponents.CUSTOM_NAME, Component.literal("Distinct name retained"));
            return !ItemStack.isSameItemSameComponents(first, second);
        });

        // 9) CQR Exterminator multipart snapshots interpolate between their own positions.
        check("native_cqr_part_snapshot_never_interpolates_from_origin", () -> {
            // Checks the first entity type in the cqrepoured namespace whose path contains
            // exterminator; if that type cannot be built as an entity with at least one part, the
            // check fails at once.
            for (var type : BuiltInRegistries.ENTITY_TYPE) {
                var id = BuiltInRegistries.ENTITY_TYPE.getKey(type);
                if (!id.getNamespace().equals("cqrepoured")
                        || !id.getPath().toLowerCase(java.util.Locale.ROOT).contains("exterminator")) continue;
                Entity entity = type.create(server.overworld(), net.minecraft.world.entity.EntitySpawnReason.TRIGGERED);
                if (entity == null || !entity.isMultipartEntity() || entity.getParts() == null || entity.getParts().length == 0) return false;
                PartEntity<?> part = entity.getParts()[0];
                // Two snapshots, at x 20 and then x 22, give the part its own previous and current
                // positions; halfway between them the bounds must be one block behind the current
                // box, not interpolated from the origin.
                part.setPos(20, 220, 20);
                TargetBounds.snapshotParts(java.util.List.of(part));
                part.setPos(22, 220, 20);
                TargetBounds.snapshotParts(java.util.List.of(part));
                double currentX = part.getBoundingBox().minX;
                return TargetBounds.during(.5F, () -> Math.abs(TargetBounds.bounds(part).minX - (currentX - 1.0D)) < 1.0E-4D);
            }
            // Reached only when no registered type matched, so an absent type also counts as a
            // failure.
            return false;
        });

        // The policy object itself is stored; Gson serialises its fields by reflection when the
        // report is written.
        DETAILS.put("policy", TechnicalPolicy.get());
        // Lists the behaviours this server-side run cannot test, so the report shows what still
        // needs a client.
        DETAILS.put("requires_client_checks", java.util.List.of(
                "moving target raycast and CQR multipart pick", "read-timeout in actual client pipeline",
                "dismount rebind", "narrator rebind", "1 FPS slider"));
        DETAILS.put("minecraft_launched_by_this_module", false);
        Map<String, Object> report = new LinkedHashMap<>();
        report.put("checks", CHECKS); report.put("errors", ERRORS); report.put("details", DETAILS);
        // Needs at least one recorded check, so an empty run is never reported as passed.
        report.put("passed", ERRORS.isEmpty() && !CHECKS.isEmpty());
        report.put("client_verified", false);
        try {
            // Resolved against the process working directory; createDirectories does nothing if qa
            // already exists, and writeString replaces any earlier report.
            Files.createDirectories(Path.of("qa"));
            Files.writeString(Path.of("qa/legacy-preservation-tech-b.json"),
                    new GsonBuilder().setPrettyPrinting().create().toJson(report));
        } catch (IOException exception) { throw new UncheckedIOException(exception); }
    }

    /**
     * Builds a player head whose profile carries one textures property: the Base64 of a small JSON
     * holding the timestamp and skin URL, with a signature built from the timestamp. The profile
     * id and name are fixed, so two heads differ only in URL, timestamp and signature.
     */
    private static ItemStack head(String url, long timestamp) {
        String textures = "{\"timestamp\":" + timestamp + ",\"textures\":{\"SKIN\":{\"url\":\"" + url + "\"}}}";
        PropertyMap properties = new PropertyMap(ImmutableListMultimap.of("textures", new Property(
                "textures", Base64.getEncoder().encodeToString(textures.getBytes(StandardCharsets.UTF_8)), "sig" + timestamp)));
        GameProfile profile = new GameProfile(UUID.fromString("d37ecd54-3216-40fa-a1b6-10695b28a161"),
                "LegacyHead", properties);
        ItemStack stack = new ItemStack(Items.PLAYER_HEAD);
        stack.set(DataComponents.PROFILE, ResolvableProfile.createResolved(profile));
        return stack;
    }

    /**
     * Seats a new fixture player in an oak boat at (8, 220, 8), sends one vehicle move of delta
     * blocks along x, and checks the result. With success true the boat must end at 8 + delta;
     * otherwise it must stay at 8, and the server must have sent a vehicle move packet back.
     */
    private static boolean vehicle(MinecraftServer server, double delta, boolean success) {
        try (Fixture fixture = player(server)) {
            Boat boat = EntityTypes.OAK_BOAT.create(server.overworld(), EntitySpawnReason.TRIGGERED);
            boat.absSnapTo(8, 220, 8);
            server.overworld().addFreshEntity(boat);
            try {
                // Mounting is forced; if it is still refused the probe fails before any packet
                // handling.
                if (!fixture.player.startRiding(boat, true, false)) return false;
                // Takes the latest position packet the server sent and confirms it, so the
                // listener is not left waiting for a teleport confirmation when the vehicle move
                // arrives; if no such packet exists, orElseThrow fails the check.
                ClientboundPlayerPositionPacket teleport = fixture.connection.packets.stream()
                        .filter(p -> p instanceof ClientboundPlayerPositionPacket)
                        .map(p -> (ClientboundPlayerPositionPacket) p).reduce((a, b) -> b).orElseThrow();
                fixture.listener.handleAcceptTeleportPacket(new ServerboundAcceptTeleportationPacket(teleport.id(),
                        fixture.player.getX(), fixture.player.getY(), fixture.player.getZ(),
                        fixture.player.getYRot(), fixture.player.getXRot()));
                // Cleared so the packet check below sees only what the vehicle move produces.
                fixture.connection.packets.clear();
                GameMovementAccess access = (GameMovementAccess) fixture.listener;
                // Sets the listener's remembered vehicle and its first and last positions to the
                // boat's spot, so the move is measured from (8, 220, 8).
                access.legacy$lastVehicle(boat);
                access.legacy$vehicleFirstX(8); access.legacy$vehicleFirstY(220); access.legacy$vehicleFirstZ(8);
                access.legacy$vehicleLastX(8); access.legacy$vehicleLastY(220); access.legacy$vehicleLastZ(8);
                fixture.listener.handleMoveVehicle(new ServerboundMoveVehiclePacket(
                        PositionAndRotation.of(new net.minecraft.world.phys.Vec3(8 + delta, 220, 8), 0, 0), false));
                // The conditional operator binds more loosely than &&, so the packet check applies
                // only to the refusal branch. Example: delta 24 passes if the boat is at 32; delta
                // 1002 passes only if the boat is still at 8 and a vehicle move packet was sent.
                return success
                        ? Math.abs(boat.getX() - 8 - delta) < .001D
                        : Math.abs(boat.getX() - 8) < .001D
                        && fixture.connection.packets.stream().anyMatch(p -> p instanceof ClientboundMoveVehiclePacket);
            } finally {
                // Runs before the fixture closes, so the player is dismounted and the boat removed
                // on every path.
                fixture.player.stopRiding();
                boat.discard();
            }
        }
    }

    /**
     * Puts a moving-piston block at (24, 220, 24) whose block entity carries an observer, ticks it
     * three times, and expects an observer at that spot with a block tick scheduled for it. The
     * block that was there before is put back whatever the outcome.
     */
    private static boolean movedObserver(MinecraftServer server) {
        ServerLevel level = server.overworld();
        BlockPos pos = new BlockPos(24, 220, 24);
        BlockState before = level.getBlockState(pos);
        BlockState moving = Blocks.MOVING_PISTON.defaultBlockState();
        BlockState observer = Blocks.OBSERVER.defaultBlockState();
        try {
            // UPDATE_ALL sends a block update and notifies clients; the block must be placed before
            // its block entity is attached at the same position.
            level.setBlock(pos, moving, Block.UPDATE_ALL);
            // The moved state is the observer, EAST is the direction, and true marks an extending
            // move that is not the piston head itself.
            PistonMovingBlockEntity entity = new PistonMovingBlockEntity(
                    pos, moving, observer, Direction.EAST, true, false);
            level.setBlockEntity(entity);

            // Ticks the block entity directly so the move can finish and leave the observer in
            // place of the moving block.
            for (int i = 0; i < 3; i++) {
                PistonMovingBlockEntity.tick(level, pos, moving, entity);
            }
            return level.getBlockState(pos).is(Blocks.OBSERVER)
                    && level.getBlockTicks().hasScheduledTick(pos, Blocks.OBSERVER);
        } finally {
            // The block entity is removed before the old state is restored, so no piston entity is
            // left on the restored block.
            level.removeBlockEntity(pos);
            level.setBlock(pos, before, Block.UPDATE_ALL);
        }
    }

    /**
     * Surrounds a boat with a 3 by 3 by 5 block of level-1 water, forces its status to
     * UNDER_FLOWING_WATER, runs one tick from rest, and expects the status to stay the same with
     * an upward speed above 0.022. The previous blocks are put back afterwards.
     */
    private static boolean flowingBoat(MinecraftServer server) {
        ServerLevel level = server.overworld();
        Map<BlockPos, BlockState> before = new LinkedHashMap<>();
        // A LEVEL value of 1 is a flowing state rather than a source block.
        BlockState weakFlow = Blocks.WATER.defaultBlockState().setValue(LiquidBlock.LEVEL, 1);
        Boat boat = EntityTypes.OAK_BOAT.create(level, EntitySpawnReason.TRIGGERED);
        try {
            // Fill the space around the boat with weakly flowing water, remembering the old blocks.
            for (int x = 31; x <= 33; x++) for (int z = 31; z <= 33; z++) for (int y = 219; y <= 223; y++) {
                // Each old state is stored before it is overwritten, so the finally block restores
                // exactly the positions that were touched, even if the loop stopped early.
                BlockPos pos = new BlockPos(x, y, z); before.put(pos, level.getBlockState(pos));
                // UPDATE_CLIENTS notifies clients without sending neighbour block updates.
                level.setBlock(pos, weakFlow, Block.UPDATE_CLIENTS);
            }
            // The centre of the filled block, well inside the water that spans y 219 to 223.
            boat.absSnapTo(32.5D, 220.5D, 32.5D);
            // Starting from zero motion means any upward speed after one tick comes from the water
            // alone.
            boat.setDeltaMovement(net.minecraft.world.phys.Vec3.ZERO);
            ((BoatPhysicsAccess) boat).legacy$status(AbstractBoat.Status.UNDER_FLOWING_WATER);
            boat.tick();
            return ((BoatPhysicsAccess) boat).legacy$status() == AbstractBoat.Status.UNDER_FLOWING_WATER
                    && boat.getDeltaMovement().y > .022D;
        } finally {
            // The boat was never added to the level, so discard only marks it removed; the blocks
            // are then restored in the order they were saved.
            boat.discard();
            for (Map.Entry<BlockPos, BlockState> entry : before.entrySet())
                level.setBlock(entry.getKey(), entry.getValue(), Block.UPDATE_CLIENTS);
        }
    }

    private NativeTechnicalChecks() { }
}
