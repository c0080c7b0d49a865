/*
 * Accessor returning a sapling block's private treeGrower field, so other code can read the grower
 * directly.
 */
package hu.belnevik.aoa.mixin;

import net.minecraft.world.level.block.SaplingBlock;
import net.minecraft.world.level.block.grower.TreeGrower;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/** Exposes the sapling's private tree grower. */
@Mixin(SaplingBlock.class)
public interface SaplingAccess {
    @Accessor(value = "treeGrower", remap = false)
    TreeGrower aoa$treeGrower();
}
