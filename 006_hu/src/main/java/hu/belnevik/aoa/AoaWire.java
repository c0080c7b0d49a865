/*
 * Defines the packets of one Forge network channel and the static hooks that deliver them to
 * client code. Server code calls recoil, stats, gain and overlay to push Recoil, Stats, Gain and
 * ScreenOverlay to one player, and the client calls cycleExpedition to ask the server to advance
 * the expedition. Each record writes its fields in a fixed order, and its decode reads them back
 * in that same order and rejects out-of-range values. Client code must install the receivers
 * before these packets arrive, and register must run once before anything is sent.
 */
package hu.belnevik.aoa;

import java.util.UUID;
import java.util.function.Consumer;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.ChannelBuilder;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.SimpleChannel;

/** AoA 3 native wire protocol, carried on Forge's legacy Simple channel. */
public final class AoaWire {
    /**
     * Bump the protocol version whenever any encode/decode layout below changes, so the two sides
     * can tell they disagree.
     */
    private static final SimpleChannel CHANNEL = ChannelBuilder.named("aoa3:legacy")
        .networkProtocolVersion(5)
        .simpleChannel();

    /**
     * The default recoil handler throws, so a client that never called clientReceiver fails loudly
     * on the first Recoil packet instead of silently dropping it.
     */
    private static Consumer<Recoil> receiver = recoil -> {
        throw new IllegalStateException("AoA recoil receiver missing on client");
    };

    /** Fixed-arity reform state for one full sync; the arrays are defensively copied. */
    public record Stats(UUID player,
                        int[] levels, float[] xp, int[] optionals, float[] resources, int[] tributes,
                        boolean skillsEnabled, boolean resourcesEnabled, boolean revengeActive,
                        int bloodlustTicks, int epicLevel, int legendaryLevel, int artifactLevel) {
        /**
         * Convenience form with no bar running: bloodlustTicks 0 and tier levels 25, 55 and 85,
         * each inside the ranges the compact constructor enforces.
         */
        public Stats(UUID player, int[] levels, float[] xp, int[] optionals, float[] resources,
                     int[] tributes, boolean skillsEnabled, boolean resourcesEnabled, boolean revengeActive) {
            this(player, levels, xp, optionals, resources, tributes, skillsEnabled, resourcesEnabled,
                revengeActive, 0, 25, 55, 85);
        }

        public Stats {
            // Scalar ranges are checked first: bloodlust at most 300 ticks, and the three tier
            // levels must fall in 1–49, 50–79 and 80–100, which keeps them ordered epic <
            // legendary < artifact.
            if (bloodlustTicks < 0 || bloodlustTicks > 300
                || epicLevel < 1 || epicLevel > 49
                || legendaryLevel < 50 || legendaryLevel > 79
                || artifactLevel < 80 || artifactLevel > 100) {
                throw new IllegalArgumentException("Invalid AoA reform snapshot");
            }
            // The arrays have fixed arity: 15 skill slots in levels, xp and optionals, and 4 in
            // resources and tributes. Encode and decode rely on these exact lengths and write no
            // lengths of their own.
            if (levels.length != 15
                || xp.length != 15
                || optionals.length != 15
                || resources.length != 4
                || tributes.length != 4) {
                throw new IllegalArgumentException("AoA stats arity");
            }
            levels = levels.clone();
            xp = xp.clone();
            optionals = optionals.clone();
            resources = resources.clone();
            tributes = tributes.clone();
        }

        void encode(FriendlyByteBuf buf) {
            // Wire layout: UUID, then 15 interleaved (level varint, xp float, optional varint)
            // triples, 4 resource floats, 4 tribute varints, 3 flags and 4 varints. Decode must
            // read exactly this order.
            buf.writeUUID(player);
            for (int i = 0; i < levels.length; i++) {
                buf.writeVarInt(levels[i]);
                buf.writeFloat(xp[i]);
                buf.writeVarInt(optionals[i]);
            }
            for (float resource : resources) {
                buf.writeFloat(resource);
            }
            for (int tribute : tributes) {
                buf.writeVarInt(tribute);
            }
            buf.writeBoolean(skillsEnabled);
            buf.writeBoolean(resourcesEnabled);
            buf.writeBoolean(revengeActive);
            buf.writeVarInt(bloodlustTicks);
            buf.writeVarInt(epicLevel);
            buf.writeVarInt(legendaryLevel);
            buf.writeVarInt(artifactLevel);
        }

        /**
         * Reads the layout written by encode and validates each value as it goes, so a bad packet
         * throws before any Stats exists. The scalar ranges and array lengths are then checked
         * again by the constructor.
         */
        static Stats decode(FriendlyByteBuf buf) {
            UUID player = buf.readUUID();
            int[] levels = new int[15];
            int[] optionals = new int[15];
            int[] tributes = new int[4];
            float[] xp = new float[15];
            float[] resources = new float[4];
            for (int i = 0; i < levels.length; i++) {
                levels[i] = buf.readVarInt();
                xp[i] = buf.readFloat();
                optionals[i] = buf.readVarInt();
                // Levels must lie in 1–1000, and xp must be finite and non-negative. Optionals are
                // read with no range check.
                if (levels[i] < 1 || levels[i] > 1000
                    || !Float.isFinite(xp[i]) || xp[i] < 0f) {
                    throw new IllegalArgumentException("Invalid AoA skill snapshot");
                }
            }
            for (int i = 0; i < resources.length; i++) {
                resources[i] = buf.readFloat();
                // Resources must be finite and in 0–200: for example, 200.0 passes and 200.5
                // throws.
                if (!Float.isFinite(resources[i]) || resources[i] < 0f
                    || resources[i] > 200f) {
                    throw new IllegalArgumentException("Invalid AoA resource snapshot");
                }
            }
            for (int i = 0; i < tributes.length; i++) {
                tributes[i] = buf.readVarInt();
                // Tributes must be in 0–200 inclusive. A negative value can only arrive as a large
                // varint written by a peer.
                if (tributes[i] < 0 || tributes[i] > 200) {
                    throw new IllegalArgumentException("Invalid AoA tribute snapshot");
                }
            }
            // Java evaluates arguments left to right, so the three booleans and four varints are
            // consumed in the same order encode wrote them.
            return new Stats(player, levels, xp, optionals, resources, tributes,
                buf.readBoolean(), buf.readBoolean(), buf.readBoolean(),
                buf.readVarInt(), buf.readVarInt(), buf.readVarInt(), buf.readVarInt());
        }
    }

    /** A single skill XP gain, optionally marking a level-up. */
    public record Gain(int skill, float xp, boolean levelUp) {
        void encode(FriendlyByteBuf buf) {
            buf.writeVarInt(skill);
            buf.writeFloat(xp);
            buf.writeBoolean(levelUp);
        }

        static Gain decode(FriendlyByteBuf buf) {
            int skill = buf.readVarInt();
            float xp = buf.readFloat();
            boolean levelUp = buf.readBoolean();
            // The skill index must be 0–14, matching the 15 slots of a Stats snapshot, and xp must
            // be finite and non-negative.
            if (skill < 0 || skill >= 15 || !Float.isFinite(xp) || xp < 0f) {
                throw new IllegalArgumentException("Invalid AoA XP gain");
            }
            return new Gain(skill, xp, levelUp);
        }
    }

    /** Screen overlay request: duration in ticks and overlay index. */
    public record ScreenOverlay(int duration, int screen) {
        public ScreenOverlay {
            // Duration is bounded by Short.MAX_VALUE (32767 ticks) and screen by 0–12. Decode goes
            // through this constructor, so the check runs both when the server builds a packet and
            // when the client decodes one.
            if (duration < 0 || duration > Short.MAX_VALUE || screen < 0 || screen > 12) {
                throw new IllegalArgumentException("Original screen overlay range");
            }
        }

        void encode(FriendlyByteBuf buf) {
            buf.writeVarInt(duration);
            buf.writeVarInt(screen);
        }

        static ScreenOverlay decode(FriendlyByteBuf buf) {
            return new ScreenOverlay(buf.readVarInt(), buf.readVarInt());
        }
    }

    /** Client-to-server request to cycle the expedition. */
    public record CycleExpedition() {}

    /**
     * Replaces the recoil handler outright, so the last call wins.
     */
    public static void clientReceiver(Consumer<Recoil> receiver) { AoaWire.receiver = receiver; }

    /**
     * Like the recoil default, these handlers throw until the client installs its own.
     */
    private static Consumer<Stats> statsReceiver = stats -> {
        throw new IllegalStateException("AoA stats receiver missing on client");
    };

    private static Consumer<Gain> gainReceiver = gain -> {
        throw new IllegalStateException("AoA gain receiver missing on client");
    };

    private static Consumer<ScreenOverlay> overlayReceiver = overlay -> {
        throw new IllegalStateException("AoA screen overlay receiver missing on client");
    };

    /**
     * Stats and Gain handlers are installed together, so a client cannot set one while leaving the
     * other throwing.
     */
    public static void clientStatsReceiver(Consumer<Stats> stats, Consumer<Gain> gain) {
        statsReceiver = stats;
        gainReceiver = gain;
    }

    public static void clientOverlayReceiver(Consumer<ScreenOverlay> overlays) {
        overlayReceiver = overlays;
    }

    /**
     * Discriminators 0–4 identify each message type on the wire and must match on client and
     * server. Build is called only after every message has been added. The handlers read the
     * static receiver fields at delivery time, so receivers installed after register still take
     * effect.
     */
    public static void register() {
        CHANNEL.messageBuilder(Recoil.class, 0, NetworkDirection.PLAY_TO_CLIENT)
            .encoder(Recoil::encode).decoder(Recoil::decode)
            .consumerMainThread((packet, context) -> receiver.accept(packet)).add();
        CHANNEL.messageBuilder(Stats.class, 1, NetworkDirection.PLAY_TO_CLIENT)
            .encoder(Stats::encode).decoder(Stats::decode)
            .consumerMainThread((packet, context) -> statsReceiver.accept(packet)).add();
        CHANNEL.messageBuilder(Gain.class, 2, NetworkDirection.PLAY_TO_CLIENT)
            .encoder(Gain::encode).decoder(Gain::decode)
            .consumerMainThread((packet, context) -> gainReceiver.accept(packet)).add();
        CHANNEL.messageBuilder(CycleExpedition.class, 3, NetworkDirection.PLAY_TO_SERVER)
            .encoder((packet, buffer) -> {})
            .decoder(buffer -> new CycleExpedition())
            .consumerMainThread((packet, context) -> {
                ServerPlayer player = context.getSender();
                // getSender is null when the packet did not come from a player, and such a packet
                // is ignored.
                if (player != null) PlayerSkills.cycleExpedition(player);
            }).add();
        CHANNEL.messageBuilder(ScreenOverlay.class, 4, NetworkDirection.PLAY_TO_CLIENT)
            .encoder(ScreenOverlay::encode).decoder(ScreenOverlay::decode)
            .consumerMainThread((packet, context) -> overlayReceiver.accept(packet)).add();
        CHANNEL.build();
    }

    /** Sends a recoil impulse to the player. Server side only. */
    public static void recoil(ServerPlayer player, float angle, int durationTicks) {
        CHANNEL.send(new Recoil(angle, durationTicks), PacketDistributor.PLAYER.with(player));
    }

    public static void stats(ServerPlayer player, Stats snapshot) {
        CHANNEL.send(snapshot, PacketDistributor.PLAYER.with(player));
    }

    /** Sends a skill XP gain notice to the player. */
    public static void gain(ServerPlayer player, NativeSkillState.Skill skill, float xp, boolean levelUp) {
        // The skill is sent as its enum ordinal, which Gain.decode accepts only in 0–14. The Skill
        // enum order must therefore be the same on both sides.
        CHANNEL.send(new Gain(skill.ordinal(), xp, levelUp), PacketDistributor.PLAYER.with(player));
    }

    /** Client request to cycle to the next expedition. */
    public static void cycleExpedition() {
        CHANNEL.send(new CycleExpedition(), PacketDistributor.SERVER.noArg());
    }

    /** Shows a screen overlay on the player's client, if the player is connected. */
    public static void overlay(ServerPlayer player, int ticks, int screen) {
        // A player with no connection gets nothing, and because the record is built only inside
        // this branch, bad arguments are not checked either. With a connection, ticks above 32767
        // or a screen outside 0–12 throw.
        if (player.connection != null) {
            CHANNEL.send(new ScreenOverlay(ticks, screen), PacketDistributor.PLAYER.with(player));
        }
    }

    /** Shows the vines overlay (index 8). */
    public static void vines(ServerPlayer player, int ticks) {
        overlay(player, ticks, 8);
    }

    /** Recoil impulse: angle and duration in ticks. */
    public record Recoil(float angle, int ticks) {
        /**
         * Unlike the other packets, both fields here are fixed width: a 4-byte float and a 4-byte
         * int.
         */
        void encode(FriendlyByteBuf buf) { buf.writeFloat(angle); buf.writeInt(ticks); }
        static Recoil decode(FriendlyByteBuf buf) {
            return new Recoil(buf.readFloat(), buf.readInt());
        }
    }
}
