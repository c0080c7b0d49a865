/*
 * Builds one event alert and sends it to every connected player in the level. The chat message
 * always goes out. A sound plays at each player's position only for start alerts that have a
 * sound.
 */
package hu.belnevik.aoa.hunter;

import hu.belnevik.aoa.AoaLegacy;

import net.minecraft.ChatFormatting;
import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.protocol.game.ClientboundSoundPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;

/** Sends Overworld event start/end alerts to players. */
final class OverworldEventMessages {
    private record Alert(String key, ChatFormatting color, String sound) { }
    private static final Alert FULL = new Alert("fullMoon", ChatFormatting.GRAY, null);
    private static final Alert BLOOD = new Alert("bloodHunt", ChatFormatting.DARK_RED, "event.blood_hunt.start");
    private static final Alert CREEP = new Alert("creepDay", ChatFormatting.GREEN, "event.creep_day.start");
    private static final Alert LUNAR = new Alert("lunarInvasion", ChatFormatting.LIGHT_PURPLE, "event.lunar_invasion.start");

    private OverworldEventMessages() { }

    static void announce(ServerLevel level, OriginalHunters.Event event, boolean start) {
        // NONE has no alert and throws, so callers must pass a real event.
        Alert alert = switch (event) {
            case FULL_MOON -> FULL;
            case BLOOD_HUNT -> BLOOD;
            case CREEP_DAY -> CREEP;
            case LUNAR_INVASION -> LUNAR;
            case NONE -> throw new IllegalArgumentException("Expected an Overworld event");
        };
        MutableComponent message = Component.translatable(
            "message.event." + (start ? "start." : "end.") + alert.key).withStyle(alert.color);
        // Null for end alerts and for the full moon, which has no sound. Otherwise a new sound
        // event is built for each call and wrapped with Holder.direct.
        Holder<SoundEvent> sound = start && alert.sound != null
            ? Holder.direct(SoundEvent.createVariableRangeEvent(AoaLegacy.id(alert.sound))) : null;
        // Players whose connection is null are skipped for both the message and the sound.
        for (ServerPlayer player : level.players()) if (player.connection != null) {
            player.sendSystemMessage(message);
            // Ambient source, volume 1, pitch 1, seed 0, played at the player's own coordinates.
            if (sound != null) player.connection.send(new ClientboundSoundPacket(sound, SoundSource.AMBIENT,
                player.getX(), player.getY(), player.getZ(), 1.0F, 1.0F, 0L));
        }
    }
}
