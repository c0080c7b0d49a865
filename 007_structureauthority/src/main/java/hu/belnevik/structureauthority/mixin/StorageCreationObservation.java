/*
 * Reports every newly constructed LevelStorageAccess to WorldHistory.observedAccess once its
 * constructor has finished.
 */
package hu.belnevik.structureauthority.mixin;

import hu.belnevik.structureauthority.WorldHistory;

import net.minecraft.world.level.storage.LevelStorageSource;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(LevelStorageSource.LevelStorageAccess.class)
public abstract class StorageCreationObservation {
    @Inject(method = "<init>", at = @At("RETURN"))
    private void authorityObserveCreation(CallbackInfo callback) {
        // Because the injection runs at RETURN, the fields set by the constructor are already
        // assigned when the access is handed over.
        WorldHistory.observedAccess((LevelStorageSource.LevelStorageAccess) (Object) this);
    }
}
