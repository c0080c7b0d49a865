/*
 * Hooks Forge's ForgePacketHandler in two places. Before channel versions are handled,
 * PackVersionNetwork.reject gets the connection, the peer's channel names and the handling side; a
 * true result marks the packet handled and skips Forge's own check. Every disconnect from the
 * version and mod-mismatch handlers is redirected so its message comes from PackVersionNetwork.
 */
package hu.belnevik.hexxit26.mixin;

import hu.belnevik.hexxit26.network.PackVersionNetwork;

import net.minecraft.network.Connection;
import net.minecraft.network.chat.Component;
import net.minecraftforge.event.network.CustomPayloadEvent;
import net.minecraftforge.network.packets.ChannelVersions;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Checks the pack release before Forge handles channel versions and explains Forge's mismatch
 * disconnects.
 */
@Mixin(targets = "net.minecraftforge.network.ForgePacketHandler", remap = false)
public abstract class PackVersionGateMixin {
    @Inject(method = "handleChannelVersions", at = @At("HEAD"), cancellable = true)
    private void hexxit26$checkPackRelease(
        ChannelVersions packet,
        CustomPayloadEvent.Context context,
        CallbackInfo info
    ) {
        if (PackVersionNetwork.reject(
            context.getConnection(), packet.channels().keySet(), context.isServerSide())) {
            context.setPacketHandled(true);
            info.cancel();
        }
    }

    @Redirect(
        method = { "handleChannelVersions", "handleModMismatchData" },
        at = @At(
            value = "INVOKE",
            target = "Lnet/minecraft/network/Connection;disconnect(Lnet/minecraft/network/chat/Component;)V")
    )
    private void hexxit26$explainLegacyMismatch(Connection connection, Component fallback) {
        // The disconnect always happens; Forge's own message is passed in as fallback and only the
        // text may change.
        connection.disconnect(PackVersionNetwork.explainForgeMismatch(connection, fallback));
    }
}
