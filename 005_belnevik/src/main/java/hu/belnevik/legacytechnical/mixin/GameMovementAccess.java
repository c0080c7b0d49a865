/*
 * Mixin interface opening private members of the gameplay packet listener, so other code can run
 * vanilla movement validation and position handling and overwrite the fields recording the
 * player's last vehicle and its first and last accepted positions.
 */
package hu.belnevik.legacytechnical.mixin;

import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;
import org.spongepowered.asm.mixin.gen.Invoker;

/// Accesses movement-packet validation internals of the gameplay packet listener.
@Mixin(ServerGamePacketListenerImpl.class)
public interface GameMovementAccess {
    /**
     * Static invokers need a body to compile; Mixin replaces it, so the AssertionError only fires
     * if the mixin was not applied.
     */
    @Invoker("containsInvalidValues") static boolean legacy$invalid(double x, double y, double z, float rotationY, float rotationX) { throw new AssertionError(); }
    @Invoker("clampHorizontal") static double legacy$clampHorizontal(double value) { throw new AssertionError(); }

    /**
     * Invokes vanilla position handling, so the speed limits set by MovementLimitsMixin also apply
     * to positions passed in here.
     */
    @Invoker("handlePlayerPositionChange") void legacy$position(double x, double y, double z, float rotationY, float rotationX, boolean onGround, boolean horizontalCollision);
    @Invoker("resetPosition") void legacy$resetPosition();
    @Invoker("markClientLoaded") void legacy$markClientLoaded();

    @Accessor("lastVehicle") void legacy$lastVehicle(Entity vehicle);
    /**
     * First-good and last-good coordinates are set one axis at a time; writing only some of them
     * leaves the others at their previous values.
     */
    @Accessor("vehicleFirstGoodX") void legacy$vehicleFirstX(double value);
    @Accessor("vehicleFirstGoodY") void legacy$vehicleFirstY(double value);
    @Accessor("vehicleFirstGoodZ") void legacy$vehicleFirstZ(double value);
    @Accessor("vehicleLastGoodX") void legacy$vehicleLastX(double value);
    @Accessor("vehicleLastGoodY") void legacy$vehicleLastY(double value);
    @Accessor("vehicleLastGoodZ") void legacy$vehicleLastZ(double value);
}
