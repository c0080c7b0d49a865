/*
 * Classifies entities and blocks as Abyssal terrain risk sources and decides whether a risk write
 * may go ahead. actor and fireTick identify the sources. admit checks that the box fits the
 * level's Y range, pads it by 8, and asks StructureAuthority whether it can be reserved against
 * the level's current state. Any exception is a refusal.
 */
package hu.belnevik.structureauthority;

import hu.belnevik.abyssal.forge.NativeLesserShoggoth;
import hu.belnevik.abyssal.forge.NativeRiskFire;
import hu.belnevik.abyssal.forge.NativeRiskFireball;
import hu.belnevik.abyssal.forge.NativeRiskMobs;
import hu.belnevik.abyssal.forge.NativeRiskTnt;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.BaseFireBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.structure.BoundingBox;

/** Abyssal terrain risk predicates and the write admission decision. */
public final class AbyssalTerrainRisk {
    public static final String TAG = "structureauthority.abyssal_risk_origin";

    public static boolean actor(Entity e) {
        // An entity counts if the persistent TAG flag is set (absent means false) or if it is one
        // of the native risk types.
        return e != null && (e.getPersistentData().getBooleanOr(TAG, false)
            || e instanceof NativeRiskMobs || e instanceof NativeRiskTnt
            || e instanceof NativeRiskFireball
            || e instanceof NativeLesserShoggoth);
    }

    public static boolean fire(BlockState s) {
        return s.getBlock() instanceof BaseFireBlock;
    }

    /** Abyssal fire, or ordinary fire at a recorded risk fire origin. */
    public static boolean fireTick(ServerLevel level, BlockPos pos) {
        BlockState state = level.getBlockState(pos);
        // NativeRiskFire counts at any position. Other fire blocks count only where
        // RiskFireOrigins has recorded an origin.
        return state.getBlock() instanceof NativeRiskFire
            || (fire(state) && RiskFireOrigins.contains(level, pos));
    }

    public static boolean admit(ServerLevel level, BoundingBox requested) {
        var server = level.getServer();
        // StructureAuthority.main runs on every call, before the range check, even for boxes that
        // are then refused.
        StructureAuthority.main(server);
        // The Y range is checked before padding. For example, with min Y 0, a box whose minY is -1
        // returns false.
        if (requested.minY() < level.getMinY()
            || requested.maxY() > level.getMaxY()) return false;
        try {
            // Exceptions from pad, current or canReserve all become false.
            return StructureAuthority.canReserve(level,
                Volumes.pad(requested, 8), StructureAuthority.current(level));
        } catch (RuntimeException bad) {
            return false;
        }
    }

    public static boolean admit(ServerLevel level, BlockPos p) {
        // A single block is admitted as a 1x1x1 box.
        return admit(level, new BoundingBox(p.getX(), p.getY(), p.getZ(),
            p.getX(), p.getY(), p.getZ()));
    }

    private AbyssalTerrainRisk() {}
}
