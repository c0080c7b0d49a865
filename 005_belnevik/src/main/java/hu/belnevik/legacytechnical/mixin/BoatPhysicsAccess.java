/*
 * Mixin accessor interface giving code outside AbstractBoat read and write access to its private
 * status field.
 */
package hu.belnevik.legacytechnical.mixin;

import net.minecraft.world.entity.vehicle.boat.AbstractBoat;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/** Public access to boat physics state not exposed by vanilla accessors. */
@Mixin(AbstractBoat.class)
public interface BoatPhysicsAccess {
    /**
     * Setter form; it overwrites the stored status without running any other boat logic.
     */
    @Accessor("status")
    void legacy$status(AbstractBoat.Status v);

    @Accessor("status")
    AbstractBoat.Status legacy$status();
}
