/*
 * Exposes EntityData's static CAPABILITY through an accessor; the mixin replaces the body, so the
 * exception only fires if the transform never applied.
 */
package hu.belnevik.hexxit26.mixin;

import dev.torretec.forgeweave.forge.EntityData;

import net.minecraftforge.common.capabilities.Capability;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(value = EntityData.class, remap = false)
public interface EntityDataCapabilityAccess {
    @Accessor("CAPABILITY") static Capability<EntityData.Store> getCapability() {
        throw new IllegalStateException("Entity-data accessor was not transformed");
    }
}
