/*
 * Turns ability events into output: a translated overlay line for the player, and visual packets
 * for players near the caster.
 */
package hu.belnevik.hexxitgear;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.PacketDistributor;

/** Server-side delivery of ability status messages and visual packets to nearby players. */
public final class GearFeedback {
    public static void status(ServerPlayer player, GearRules.Family family, String key) {
        player.sendOverlayMessage(Component.translatable(
                "ability.hexxitgear." + key,
                Component.translatable(GearVisualRules.abilityKey(family))
        ));
    }

    public static void visual(ServerPlayer caster, GearRules.Family family, boolean first, int remaining) {
        // Nothing is sent when GearVisualRules.due returns false.
        if (!GearVisualRules.due(family, first, remaining)) return;
        var packet = new GearVisual(family, caster.getId(), first, remaining);
        for (var receiver : caster.level().getServer().getPlayerList().getPlayers()) {
            // Receivers must share the caster's level and be within 50 blocks, compared as a
            // squared distance of 2500; the caster also qualifies.
            if (receiver.level() == caster.level() && receiver.distanceToSqr(caster) <= 50 * 50) {
                HexxitGear.channel.send(packet, PacketDistributor.PLAYER.with(receiver));
            }
        }
    }

    private GearFeedback() {}
}
