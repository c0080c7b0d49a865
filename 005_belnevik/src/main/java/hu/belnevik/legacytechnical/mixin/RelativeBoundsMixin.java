/*
 * Hooks entity serialization so RelativeEntityBounds writes its data on every save and reads it
 * back after every load.
 */
package hu.belnevik.legacytechnical.mixin;

import hu.belnevik.legacytechnical.randompatches.RelativeEntityBounds;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Saves and restores the entity's relative collision offset. */
@Mixin(Entity.class)
public abstract class RelativeBoundsMixin {
    @Inject(method = "saveWithoutId", at = @At("HEAD"), require = 1)
    private void legacy$saveCollisionOffset(ValueOutput output, CallbackInfo callback) {
        // At HEAD, before vanilla writes its own fields to the same output.
        RelativeEntityBounds.write((Entity)(Object) this, output);
    }

    @Inject(method = "load", at = @At("TAIL"), require = 1)
    private void legacy$restoreCollisionOffset(ValueInput input, CallbackInfo callback) {
        // At TAIL, so the restored data is applied after vanilla has loaded the entity's fields
        // and they cannot overwrite it.
        RelativeEntityBounds.read((Entity)(Object) this, input);
    }
}
