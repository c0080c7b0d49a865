/*
 * Calls AuthorityMod.unknownTemplateHistory at the start of every StructureTemplateManager.save
 * call, whatever the template id and whether or not saving succeeds.
 */
package hu.belnevik.structureauthority.mixin;

import hu.belnevik.structureauthority.AuthorityMod;

import net.minecraft.resources.Identifier;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(StructureTemplateManager.class)
public abstract class TemplateHistory {
    @Inject(method = "save", at = @At("HEAD"))
    private void authorityTemplateHistory(Identifier id, CallbackInfoReturnable<Boolean> result) {
        // The id is not passed on, so every save is reported the same way.
        AuthorityMod.unknownTemplateHistory();
    }
}
