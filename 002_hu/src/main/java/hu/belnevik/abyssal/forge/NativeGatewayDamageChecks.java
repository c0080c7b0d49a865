/*
 * Runs once at server start to compare the runtime Coralium damage type with a JSON baseline
 * bundled as a resource, and to measure its real effect on players. actor builds three throwaway
 * players: one takes a direct 2-point hit, one receives a single plague effect tick, and one is
 * hit by a copy of the type with zero exhaustion as a control. Check results and observed
 * before/after numbers go to a JSON report written in a finally block, and the server is halted
 * only when an error was recorded.
 */
package hu.belnevik.abyssal.forge;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.mojang.authlib.GameProfile;
import com.mojang.serialization.JsonOps;

import io.netty.channel.Channel;
import io.netty.channel.embedded.EmbeddedChannel;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import net.minecraft.core.Holder;
import net.minecraft.network.Connection;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.network.protocol.game.ServerboundPlayerLoadedPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ClientInformation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.CommonListenerCookie;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.util.ProblemReporter;
import net.minecraft.world.damagesource.DamageEffects;
import net.minecraft.world.damagesource.DamageScaling;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.damagesource.DeathMessageType;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.storage.TagValueOutput;
import net.minecraftforge.event.server.ServerStartedEvent;

final class NativeGatewayDamageChecks {
    /**
     * Insertion-ordered results; a failed check is recorded before it throws and stops run.
     */
    private static final Map<String, Boolean> checks = new LinkedHashMap<>();
    /**
     * Raw before/after health and exhaustion numbers, stored beside the checks in the report.
     */
    private static final Map<String, Object> observed = new LinkedHashMap<>();
    private static final List<String> errors = new ArrayList<>();

    private static void check(String name, boolean value) {
        checks.put(name, value);
        if (!value) throw new IllegalStateException(name);
    }

    static void register() {
        ServerStartedEvent.BUS.addListener(event -> run(event.getServer()));
    }

    /**
     * Builds a survival player whose UUID is derived from the name, so each scenario gets its own
     * stable UUID. The connection wraps an EmbeddedChannel and its send drops every packet, so no
     * client is involved.
     */
    private static ServerPlayer actor(MinecraftServer server, String name) {
        GameProfile profile = new GameProfile(UUID.nameUUIDFromBytes(("abyssal-damagefix-" + name)
                .getBytes(StandardCharsets.UTF_8)), "DamageQA" + name);
        ServerPlayer player = new ServerPlayer(server, server.overworld(), profile, ClientInformation.createDefault());
        EmbeddedChannel channel = new EmbeddedChannel();
        Connection connection = new Connection(PacketFlow.SERVERBOUND) {
            @Override public Channel channel() { return channel; }
        };
        player.connection = new ServerGamePacketListenerImpl(server, connection, player,
                CommonListenerCookie.createInitial(profile, false)) {
            @Override public void send(Packet<?> packet) {}
        };
        player.setGameMode(GameType.SURVIVAL);
        // Left vulnerable so hurtServer actually lowers health.
        player.getAbilities().invulnerable = false;
        // Emulates the player-loaded acknowledgement a real client sends.
        player.connection.handleAcceptPlayerLoad(new ServerboundPlayerLoadedPacket());
        player.setNoGravity(true);
        player.absSnapTo(8.5, 250.0, 8.5);
        return player;
    }

    /**
     * Reads exhaustion by saving the food data and reading foodExhaustionLevel back; a missing key
     * yields NaN, which makes every near comparison false.
     */
    private static float exhaustion(ServerPlayer player) {
        TagValueOutput output = TagValueOutput.createWithoutContext(ProblemReporter.DISCARDING);
        player.getFoodData().addAdditionalSaveData(output);
        return output.buildResult().getFloatOr("foodExhaustionLevel", Float.NaN);
    }

    /**
     * The 1e-6 tolerance absorbs float rounding, such as 0.1 exhaustion added to and subtracted
     * from other floats.
     */
    private static boolean near(float a, float b) {
        return Math.abs(a - b) < 1.0E-6F;
    }

    /**
     * Parses the bundled baseline with DamageType's direct codec; a missing resource makes
     * requireNonNull throw, which run records as an error.
     */
    private static DamageType baseline() throws Exception {
        try (var stream = NativeGatewayDamageChecks.class.getResourceAsStream(
                "/META-INF/abyssal-progression-bb2-coralium-damage.json")) {
            JsonElement json = JsonParser.parseReader(new InputStreamReader(Objects.requireNonNull(stream),
                    StandardCharsets.UTF_8));
            return DamageType.DIRECT_CODEC.parse(JsonOps.INSTANCE, json).getOrThrow();
        }
    }

    private static void run(MinecraftServer server) {
        checks.clear();
        observed.clear();
        errors.clear();
        try {
            ServerLevel level = server.overworld();
            DamageSource source = NativeCoraliumPlague.damage(level);
            DamageType loaded = source.type();
            DamageType oracle = baseline();
            check("runtime_damage_holder_is_registered_coralium", source.is(NativeCoraliumPlague.DAMAGE));
            check("runtime_exhaustion_preserves_bb2_point_one", near(loaded.exhaustion(), .1f));
            // DamageType equality compares every component, so this covers message id, scaling,
            // exhaustion, effects and death message type together.
            check("modern_explicit_defaults_equal_bb2_native_codec_defaults", loaded.equals(oracle));
            check("hurt_effect_is_the_same_native_default",
                    loaded.effects() == oracle.effects() && loaded.effects() == DamageEffects.HURT);
            check("death_message_is_the_same_native_default",
                    loaded.deathMessageType() == oracle.deathMessageType() && loaded.deathMessageType() == DeathMessageType.DEFAULT);
            check("scaling_and_message_id_preserved",
                    loaded.scaling() == DamageScaling.NEVER && loaded.msgId().equals("coralium"));
            observed.put("loaded_damage_type", Map.of("exhaustion", loaded.exhaustion(),
                    "effects", loaded.effects().toString(), "death_message_type", loaded.deathMessageType().toString(),
                    "scaling", loaded.scaling().toString(), "message_id", loaded.msgId()));

            ServerPlayer victim = actor(server, "Direct");
            float healthBefore = victim.getHealth();
            float exhaustionBefore = exhaustion(victim);
            // The emulated load acknowledgement must be processed, and the player must not be
            // invulnerable to the source, before damage is measured.
            check("native_player_load_acknowledgement_processed",
                    victim.connection.hasClientLoaded() && !victim.isInvulnerableTo(level, source));
            // 2.0 damage with scaling NEVER must cost exactly 2 health, for example 20 to 18, and
            // add the type's 0.1 exhaustion.
            boolean hurt = victim.hurtServer(level, source, 2.0f);
            observed.put("native_direct_hit", Map.of("health_before", healthBefore,
                    "health_after", victim.getHealth(), "exhaustion_before", exhaustionBefore,
                    "exhaustion_after", exhaustion(victim)));
            check("native_ServerPlayer_takes_actual_two_health_damage",
                    hurt && near(healthBefore - victim.getHealth(), 2.0f));
            check("native_ServerPlayer_damage_adds_point_one_exhaustion",
                    near(exhaustion(victim) - exhaustionBefore, .1f));

            ServerPlayer plagued = actor(server, "Plague");
            plagued.tickCount = 40;
            plagued.addEffect(new MobEffectInstance(NativeCoraliumPlague.holder(), 200));
            float plagueHealthBefore = plagued.getHealth();
            float plagueExhaustionBefore = exhaustion(plagued);
            // Calls the effect's tick directly with amplifier 0 instead of waiting for ticks; it
            // must cost 2 health and add 0.1 exhaustion like the direct hit.
            NativeCoraliumPlague.PLAGUE.get().applyEffectTick(level, plagued, 0);
            observed.put("native_plague_tick", Map.of("health_before", plagueHealthBefore,
                    "health_after", plagued.getHealth(), "exhaustion_before", plagueExhaustionBefore,
                    "exhaustion_after", exhaustion(plagued)));
            check("existing_plague_callback_still_damages_real_ServerPlayer",
                    near(plagueHealthBefore - plagued.getHealth(), 2.0f));
            check("existing_plague_callback_restores_point_one_exhaustion",
                    near(exhaustion(plagued) - plagueExhaustionBefore, .1f));

            ServerPlayer control = actor(server, "Zero");
            // Same message id, scaling, effects and death message type with exhaustion 0, so any
            // difference from the direct hit comes from exhaustion alone.
            DamageType zero = new DamageType(loaded.msgId(), loaded.scaling(), 0f,
                    loaded.effects(), loaded.deathMessageType());
            float controlHealthBefore = control.getHealth();
            float controlExhaustionBefore = exhaustion(control);
            check("zero_exhaustion_control_still_causes_two_health_damage",
                    control.hurtServer(level, new DamageSource(Holder.direct(zero)), 2.0f)
                            && near(controlHealthBefore - control.getHealth(), 2.0f));
            // Exhaustion must stay unchanged, showing the 0.1 seen earlier comes from the damage
            // type.
            check("zero_exhaustion_control_produces_no_food_exhaustion",
                    near(exhaustion(control), controlExhaustionBefore));
            check("restored_damage_differs_from_zero_only_in_exhaustion",
                    !loaded.equals(zero) && loaded.msgId().equals(zero.msgId())
                            && loaded.scaling() == zero.scaling() && loaded.effects() == zero.effects()
                            && loaded.deathMessageType() == zero.deathMessageType());
        } catch (Throwable throwable) {
            errors.add(throwable.toString());
            throwable.printStackTrace();
        } finally {
            // Runs even after a failure so a report is always attempted; passed needs no errors
            // and at least one recorded check.
            try {
                Map<String, Object> report = new LinkedHashMap<>();
                report.put("passed", errors.isEmpty() && !checks.isEmpty());
                report.put("checks", checks); report.put("observed", observed); report.put("errors", errors);
                report.put("scope", "New targeted Coralium damage registry/default codec/ServerPlayer exhaustion; gateway and cold reload are compatibility replays, not newly invented features.");
                report.put("real_network_client", false);
                report.put("native_player_loaded_ack_emulated", true);
                Files.createDirectories(Path.of("qa"));
                Files.writeString(Path.of("qa/abyssal-progression-damage-registry.json"),
                        new GsonBuilder().setPrettyPrinting().create().toJson(report));
            } catch (Exception exception) {
                throw new IllegalStateException(exception);
            }
            // A clean run leaves the server running.
            if (!errors.isEmpty()) server.halt(false);
        }
    }

    private NativeGatewayDamageChecks() {}
}
