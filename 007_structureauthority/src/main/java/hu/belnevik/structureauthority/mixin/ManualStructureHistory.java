/*
 * Records every use of the /place structure command by tainting the server's world history before
 * the structure is placed.
 */
package hu.belnevik.structureauthority.mixin;

import hu.belnevik.structureauthority.WorldHistory;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.server.commands.PlaceCommand;
import net.minecraft.world.level.levelgen.structure.Structure;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(PlaceCommand.class)
public abstract class ManualStructureHistory {
    @Inject(method = "placeStructure", at = @At("HEAD"))
    private static void authorityManualPlacement(CommandSourceStack source, Holder.Reference<Structure> structure,
            BlockPos pos, CallbackInfoReturnable<Integer> result) {
        // Injected at HEAD, the taint is recorded on each call, even if the placement then fails.
        WorldHistory.taint(source.getServer(), "Explicit /place structure outside natural placement history");
    }
}
