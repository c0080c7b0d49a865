/*
 * Decides where an entity crossing an Abyss family portal lands, in both directions. On entry from
 * another dimension it reuses an Abyss portal or builds a new framed one. It then records the
 * bottom block of the source portal in the entity's persistent data and targets the bottom of the
 * Abyss portal column. On the way out of the Abyss it reads that record back and sends the entity
 * to the stored portal. Any failed check returns null instead of a transition, and both directions
 * require ready on the Abyss level.
 */
package hu.belnevik.aoa.lane2.abyss;

import hu.belnevik.aoa.AoaLegacy;
import hu.belnevik.aoa.portal.AoaRealmPortals;
import hu.belnevik.aoa.portal.NativePortalArrival;
import hu.belnevik.structureauthority.StructureAuthority;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.portal.TeleportTransition;
import net.minecraft.world.phys.Vec3;

public final class AbyssPortalTravel {
    /**
     * Persistent-data key for a compound holding "dimension" (an identifier string) and "position"
     * (a BlockPos packed as a long), which together mark the portal the entity used to enter the
     * Abyss.
     */
    private static final String LINK = "aoa3:abyss_portal_origin";

    private AbyssPortalTravel() { }

    /**
     * True only when AbyssRealm accepts the level (a profile is bound, the level is the abyss
     * dimension and the profile matches) and the structure authority for that level reports
     * complete.
     */
    public static boolean ready(ServerLevel level) {
        return AbyssRealm.accepts(level) && StructureAuthority.current(level).complete();
    }

    public static TeleportTransition destination(
            AoaRealmPortals.Family family,
            ServerLevel source,
            Entity entity,
            BlockPos sourcePortal,
            NativePortalArrival vanilla
    ) {
        // Leaving the Abyss: the return trip depends entirely on the marker written when the
        // entity came in.
        if (source.dimension().equals(family.world)) {
            if (!ready(source)) return null;
            CompoundTag tag = entity.getPersistentData().getCompoundOrEmpty(LINK);
            Identifier id = Identifier.tryParse(tag.getStringOr("dimension", ""));
            // A missing or unparsable dimension, a marker that points back at the Abyss itself, or
            // a missing position all leave no return point. The 0L fallback for the position is
            // never used, because a missing "position" has already returned null here.
            if (id == null
                    || id.equals(AoaLegacy.id("abyss"))
                    || !tag.contains("position")) {
                return null;
            }
            ServerLevel origin = source.getServer()
                    .getLevel(ResourceKey.create(Registries.DIMENSION, id));
            BlockPos portal = BlockPos.of(tag.getLongOr("position", 0L));
            // The stored portal is checked again when it is used, because the blocks at that
            // position may have changed since the marker was written.
            if (origin == null || !safePortal(origin, portal, family)) return null;
            return transition(origin, portal, entity);
        }

        ServerLevel abyss = source.getServer().getLevel(family.world);
        if (abyss == null || !ready(abyss)) return null;
        // Entering: the source portal is first reduced to the lowest portal block in its column,
        // so the stored return point is the block that stands on the frame.
        BlockPos bottom = bottomPortal(source, sourcePortal, family);
        if (!safePortal(source, bottom, family)) return null;
        // An existing Abyss portal found by the arrival helper is reused. Only when none is found
        // does buildReturn frame a new one at the suggested location, with the portal plane on the
        // axis the entity is facing.
        BlockPos target = vanilla.findExistingPortal(abyss, entity);
        if (target == null) {
            BlockPos landing = vanilla.findSuitablePortalLocation(abyss, entity);
            if (!buildReturn(
                    abyss,
                    landing,
                    Direction.fromYRot(entity.getYRot()).getAxis(),
                    family)) {
                return null;
            }
            target = landing;
        }
        BlockPos targetBottom = bottomPortal(abyss, target, family);
        if (!safePortal(abyss, targetBottom, family)) return null;
        // The marker is written only after both ends pass safePortal, so a refused trip leaves any
        // earlier return point untouched.
        CompoundTag marker = new CompoundTag();
        marker.putString("dimension", source.dimension().identifier().toString());
        marker.putLong("position", bottom.asLong());
        entity.getPersistentData().put(LINK, marker);
        return transition(abyss, targetBottom, entity);
    }

    /**
     * Lands the entity at the bottom centre of the portal block with zero velocity and its current
     * rotation. On arrival the callback restores gravity, sets a 100-tick portal cooldown and
     * places a portal ticket at the landing portal.
     */
    private static TeleportTransition transition(
            ServerLevel target,
            BlockPos portal,
            Entity entity
    ) {
        return new TeleportTransition(
                target,
                Vec3.atBottomCenterOf(portal),
                Vec3.ZERO,
                entity.getYRot(),
                entity.getXRot(),
                arrived -> {
                    arrived.setNoGravity(false);
                    arrived.setPortalCooldown(100);
                    arrived.placePortalTicket(portal);
                });
    }

    /**
     * Steps down while the block below is still this family's portal and inside build height. For
     * example, a seed at y=66 in a portal column spanning y=64..67 returns y=64; a seed with no
     * portal below it is returned unchanged.
     */
    private static BlockPos bottomPortal(
            ServerLevel level,
            BlockPos seed,
            AoaRealmPortals.Family family
    ) {
        BlockPos portal = seed;
        while (!level.isOutsideBuildHeight(portal.below())
                && level.getBlockState(portal.below()).is(family.portal.get())) {
            portal = portal.below();
        }
        return portal;
    }

    /**
     * Usable only if the blocks directly above and below are inside build height, the position is
     * inside the world border, it holds a family portal block, the block above is air or portal
     * (room for a two-block-tall body), and the block below passes solidSafeFloor.
     */
    private static boolean safePortal(
            ServerLevel level,
            BlockPos portal,
            AoaRealmPortals.Family family
    ) {
        if (level.isOutsideBuildHeight(portal.below())
                || level.isOutsideBuildHeight(portal.above())
                || !level.getWorldBorder().isWithinBounds(portal)) return false;
        BlockState lower = level.getBlockState(portal);
        BlockState upper = level.getBlockState(portal.above());
        return lower.is(family.portal.get())
                && (upper.isAir() || upper.is(family.portal.get()))
                && solidSafeFloor(level, portal.below());
    }

    /**
     * The work area is the box from anchor offset (-2,-2,-2) to (2,4,2). The build is refused
     * outright if either corner is outside build height or the world border, or if the structure
     * authority reports an abyssal feature inside the box.
     */
    private static boolean buildReturn(
            ServerLevel level,
            BlockPos anchor,
            Direction.Axis axis,
            AoaRealmPortals.Family family
    ) {
        BlockPos minCorner = anchor.offset(-2, -2, -2);
        BlockPos maxCorner = anchor.offset(2, 4, 2);
        BoundingBox bounds = BoundingBox.fromCorners(minCorner, maxCorner);
        if (level.isOutsideBuildHeight(minCorner)
                || level.isOutsideBuildHeight(maxCorner)
                || !level.getWorldBorder().isWithinBounds(minCorner)
                || !level.getWorldBorder().isWithinBounds(maxCorner)
                || StructureAuthority.abyssalFeatureConflict(level, bounds)) {
            return false;
        }

        // When the block two below the anchor does not render solid, the whole 5x5 layer at y-2
        // must be empty and is paved with border blocks. Otherwise only that single block under
        // the anchor must pass solidSafeFloor.
        boolean createFloor = !level.getBlockState(anchor.below(2)).isSolidRender();
        for (BlockPos pos : BlockPos.betweenClosed(minCorner, maxCorner)) {
            if (pos.getY() == minCorner.getY()) {
                if (createFloor && !level.isEmptyBlock(pos)) return false;
                continue;
            }
            // For the X axis the portal plane is the slice that shares the anchor's x, because the
            // frame written below varies z along that axis; the Z axis is the mirror case.
            boolean center = axis == Direction.Axis.X
                    ? pos.getX() == anchor.getX()
                    : pos.getZ() == anchor.getZ();
            // The portal plane and the two-block-tall standing space must be clear
            if (center
                    || !(pos.getY() < anchor.getY()
                            || pos.getY() > anchor.getY() + 1)) {
                if (!level.isEmptyBlock(pos)) return false;
            }
        }
        if (!createFloor && !solidSafeFloor(level, anchor.below(2))) return false;

        BlockState frame = family.border.get().defaultBlockState();
        BlockState portal = family.portal.get().defaultBlockState()
                .setValue(BlockStateProperties.HORIZONTAL_FACING,
                        axis == Direction.Axis.X ? Direction.EAST : Direction.NORTH);
        // Writes are kept in insertion order: the floor first, then the frame rows from y-1 to
        // y+4. Border blocks go where y is -1 or 4 or |width| is 2, which leaves a portal 3 wide
        // and 4 tall starting at the anchor's y. For example, width 1 at y 2 is a portal block and
        // width 2 at y 2 is border.
        Map<BlockPos, BlockState> writes = new LinkedHashMap<>();
        if (createFloor) {
            for (BlockPos pos : BlockPos.betweenClosed(
                    minCorner, maxCorner.atY(minCorner.getY()))) {
                writes.put(pos.immutable(), frame);
            }
        }
        for (int y = -1; y <= 4; y++) {
            for (int width = -2; width <= 2; width++) {
                writes.put(axis == Direction.Axis.X
                                ? anchor.offset(0, y, width)
                                : anchor.offset(width, y, 0),
                        y == -1 || y == 4 || Math.abs(width) == 2
                                ? frame
                                : portal);
            }
        }

        // Every target must still be air at the moment it is written. At the first non-air block
        // or failed setBlock, the blocks already placed are set back to their recorded earlier
        // states and false is returned.
        Map<BlockPos, BlockState> previous = new LinkedHashMap<>();
        for (Map.Entry<BlockPos, BlockState> entry : writes.entrySet()) {
            BlockPos pos = entry.getKey();
            BlockState before = level.getBlockState(pos);
            if (!before.isAir()
                    || !level.setBlock(pos, entry.getValue(),
                            Block.UPDATE_CLIENTS | Block.UPDATE_KNOWN_SHAPE)) {
                previous.forEach((restore, state) ->
                        level.setBlock(restore, state,
                                Block.UPDATE_CLIENTS | Block.UPDATE_KNOWN_SHAPE));
                return false;
            }
            previous.put(pos, before);
        }
        return true;
    }

    /**
     * The floor must have a sturdy upward face and must be neither the Abyss toxic material nor
     * magma.
     */
    private static boolean solidSafeFloor(ServerLevel level, BlockPos floor) {
        BlockState state = level.getBlockState(floor);
        return state.isFaceSturdy(level, floor, Direction.UP)
                && !state.is(AbyssMaterials.TOXIC.get())
                && !state.is(Blocks.MAGMA_BLOCK);
    }
}
