/*
 * Swaps the hard-coded movement thresholds in the gameplay listener's player and vehicle handlers
 * for policy values, read again on every packet.
 */
package hu.belnevik.legacytechnical.mixin;

import hu.belnevik.legacytechnical.TechnicalPolicy;

import net.minecraft.server.network.ServerGamePacketListenerImpl;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.Constant;
import org.spongepowered.asm.mixin.injection.ModifyConstant;

/** Applies the configured speed limits in their respective movement packet handlers. */
@Mixin(ServerGamePacketListenerImpl.class)
public abstract class MovementLimitsMixin {
    /**
     * The policy's double is narrowed to float because the vanilla constant it replaces is a
     * float.
     */
    @ModifyConstant(method = "handlePlayerPositionChange", constant = @Constant(floatValue = 100.0F), require = 1)
    private float legacy$playerLimit(float value) { return (float) TechnicalPolicy.get().maxPlayerSpeed(); }

    /**
     * A separate threshold for elytra flight, replacing the vanilla 300.
     */
    @ModifyConstant(method = "handlePlayerPositionChange", constant = @Constant(floatValue = 300.0F), require = 1)
    private float legacy$elytraLimit(float value) { return (float) TechnicalPolicy.get().maxPlayerElytraSpeed(); }

    /**
     * Vehicle moves compare against a double constant, so no narrowing happens here.
     */
    @ModifyConstant(method = "handleMoveVehicle", constant = @Constant(doubleValue = 100.0D), require = 1)
    private double legacy$vehicleLimit(double value) { return TechnicalPolicy.get().maxVehicleSpeed(); }
}
