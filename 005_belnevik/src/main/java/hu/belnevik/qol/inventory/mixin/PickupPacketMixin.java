/*
 * Adds a marker method to the client packet listener. After each item-pickup packet is handled, it
 * forwards the collecting entity's id to LegacyClient.notePickup.
 */
package hu.belnevik.qol.inventory.mixin;

import hu.belnevik.qol.inventory.client.LegacyClient;

import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.protocol.game.ClientboundTakeItemEntityPacket;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Client hook for item pickup packets. */
@Mixin(value = ClientPacketListener.class, remap = false)
public abstract class PickupPacketMixin {
    /** Marker showing that the pickup hook is present. */
    @Unique public boolean qol$legacyPickupPresent() { return true; }

    /** Passes the collecting player's id to the client after a pickup packet. */
    @Inject(method = "handleTakeItemEntity", at = @At("RETURN"), require = 1)
    private void legacy$pickup(ClientboundTakeItemEntityPacket packet, CallbackInfo callback) {
        // Injected at RETURN, so the normal packet handling has already run; the id is passed
        // unfiltered, so pickups by any collector reach LegacyClient.
        LegacyClient.notePickup(packet.getPlayerId());
    }
}
