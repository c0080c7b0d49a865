/*
 * Restricts PortalShape.createPortalBlocks while a risk-origin scope is active for a server level:
 * the portal rectangle must first be admitted as terrain risk. On any other LevelAccessor, or with
 * no active scope, the portal is created unchanged.
 */
package hu.belnevik.structureauthority.mixin;

import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import hu.belnevik.structureauthority.AbyssalTerrainRisk;
import hu.belnevik.structureauthority.RiskOriginContext;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.portal.PortalShape;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;

@Mixin(PortalShape.class)
public abstract class AbyssalRiskPortal {
    @Shadow @Final private BlockPos bottomLeft;
    @Shadow @Final private Direction rightDir;
    @Shadow @Final private int height;
    @Shadow @Final private int width;

    // Inside an abyssal risk origin, portal blocks are only created when the whole
    // portal area is admitted; otherwise creation is silently skipped.
    @WrapMethod(method = "createPortalBlocks")
    private void authorityPortal(LevelAccessor level, Operation<Void> original) {
        if (level instanceof ServerLevel server &&
                RiskOriginContext.active(server)) {
            // A width or height outside 1..21 skips creation. This also keeps width - 1 and height
            // - 1 non-negative for the box corners.
            if (width < 1 || width > 21 || height < 1 || height > 21) return;
            // The box runs from bottomLeft to the corner width-1 blocks along rightDir and
            // height-1 blocks up. For example, a 2 wide, 3 high portal at (0,64,0) with rightDir
            // east spans x 0..1 and y 64..66.
            if (!AbyssalTerrainRisk.admit(server, BoundingBox.fromCorners(bottomLeft,
                    bottomLeft.relative(rightDir, width - 1).above(height - 1)))) return;
        }
        // This line is reached when the level is not a ServerLevel, when no scope is active, or
        // when the admission succeeded.
        original.call(level);
    }
}
