/*
 * QuarkPending handler that turns queued Abyss units into blocks and, where a unit has one, a
 * trader entity. validate screens stored requests against the structure rules. commit decodes the
 * unit again and snapshots every target, which must still be a natural palette block. It then
 * prepares the trader and any reservation before writing palette states, configuring spawners and
 * spawning the trader. Block writes are undone on any failure, and commit returns the number of
 * blocks actually changed, with 0 meaning nothing was applied.
 */
package hu.belnevik.aoa.lane2.abyss;

import hu.belnevik.aoa.AoaLegacy;
import hu.belnevik.structureauthority.AuxiliaryReservations;
import hu.belnevik.structureauthority.StructureAuthority;
import hu.hexxit.quark.QuarkPending;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.SpawnerBlockEntity;
import net.minecraft.world.level.block.state.BlockState;

final class AbyssReplay implements QuarkPending.Handler {
    private final AbyssRealm.Bindings binding;

    AbyssReplay(AbyssRealm.Bindings binding) {
        this.binding = binding;
    }

    @Override
    public boolean validate(ServerLevel level, QuarkPending.Request request) {
        // Rejected: levels the realm does not accept, the WitherRuneShrine structure, bounds that
        // differ from the request, a trader on an unauthored unit, any RUNE_POST_WITHER role, and
        // altar or spawner roles on unauthored units.
        if (!AbyssRealm.accepts(level)) return false;
        CompoundTag tag = request.payload();
        if (tag.getStringOr("structure", "").equals("WitherRuneShrine")) {
            return false;
        }
        AbyssUnit unit = AbyssUnit.decode(request.origin(), tag);
        // The bounds recomputed from the decoded payload must equal the bounds stored with the
        // request, so the two describe the same area.
        if (!unit.bounds().equals(request.bounds())) return false;
        if (unit.traderYaw() != null && !unit.authored()) return false;
        for (AbyssPalette.Role role : unit.writes().values()) {
            if (role == AbyssPalette.Role.RUNE_POST_WITHER) return false;
            if (!unit.authored() && (role == AbyssPalette.Role.ILLUSION_ALTAR
                    || role == AbyssPalette.Role.SHADOW_ALTAR
                    || role == AbyssPalette.Role.JAWE_SPAWNER
                    || role == AbyssPalette.Role.FLESH_EATER_SPAWNER)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public int commit(ServerLevel level, QuarkPending.Request request) {
        // Work happens only on the server thread, while QuarkPending is admitting work and the
        // level is accepted; returning 0 leaves the request unapplied.
        if (!level.getServer().isSameThread()
                || !QuarkPending.admitting(level) || !AbyssRealm.accepts(level)) {
            return 0;
        }
        AbyssUnit unit = AbyssUnit.decode(request.origin(), request.payload());
        if (!StructureAuthority.current(level).complete()
                || StructureAuthority.abyssalFeatureConflict(level, unit.bounds())) {
            return 0;
        }

        Map<BlockPos, BlockState> before = new LinkedHashMap<>();
        // Snapshot phase: every target must be writable, inside build height, a natural palette
        // state, free of a block entity and breakable (a destroy speed below zero marks an
        // unbreakable block). Any failure aborts before anything changes.
        for (BlockPos pos : unit.writes().keySet()) {
            if (!QuarkPending.canWrite(level, pos) || level.isOutsideBuildHeight(pos)) return 0;
            BlockState state = level.getBlockState(pos);
            if (!binding.palette().natural(state) || state.hasBlockEntity()
                    || state.getDestroySpeed(level, pos) < 0F) {
                return 0;
            }
            before.put(pos, state);
        }

        Entity trader = null;
        if (unit.traderYaw() != null) {
            BlockPos position = unit.trader();
            if (!QuarkPending.canWrite(level, position)) return 0;
            Identifier typeId = AoaLegacy.id("abyssal_lottoman");
            if (!BuiltInRegistries.ENTITY_TYPE.containsKey(typeId)) return 0;
            trader = BuiltInRegistries.ENTITY_TYPE.getValue(typeId)
                    .create(level, EntitySpawnReason.STRUCTURE);
            if (trader == null) return 0;
            // The UUID is derived from the request id, so replaying the same request always
            // produces the same trader UUID. An entity already holding that UUID aborts the
            // commit, which prevents a duplicate trader.
            trader.setUUID(UUID.nameUUIDFromBytes(
                    (request.id() + ":abyssal_lottoman").getBytes(StandardCharsets.UTF_8)));
            if (level.getEntity(trader.getUUID()) != null) return 0;
            trader.setPos(position.getX(), position.getY(), position.getZ());
            trader.setYRot(unit.traderYaw());
        }
        var reservation = Optional
                .<AuxiliaryReservations.Entry>empty();
        // Authored units must obtain a reservation before any write; it is completed only after
        // every step succeeds.
        if (unit.authored()) {
            reservation = AbyssRealm.reserve(level, unit);
            if (reservation.isEmpty()) return 0;
        }

        // Runs again after trader and reservation preparation, immediately before writing. Any
        // target that changed since the snapshot, or that is no longer writable, aborts the
        // commit.
        for (var entry : before.entrySet()) {
            if (!QuarkPending.canWrite(level, entry.getKey())
                    || !entry.getValue().equals(level.getBlockState(entry.getKey()))) {
                return 0;
            }
        }
        List<BlockPos> changed = new ArrayList<>();
        try {
            for (Map.Entry<BlockPos, AbyssPalette.Role> entry
                    : unit.writes().entrySet()) {
                BlockPos pos = entry.getKey();
                BlockState desired = binding.palette().state(entry.getValue());
                // Positions already in the desired state are neither written nor recorded, so they
                // are not counted and rollback leaves them alone.
                if (desired.equals(before.get(pos))) continue;
                if (!level.setBlock(pos, desired, Block.UPDATE_CLIENTS)) {
                    rollback(level, before, changed);
                    return 0;
                }
                changed.add(pos);
                // A spawner role must produce a SpawnerBlockEntity, which is pointed at the
                // matching AbyssActors type; otherwise the writes so far are undone.
                if (entry.getValue() == AbyssPalette.Role.JAWE_SPAWNER
                        || entry.getValue() == AbyssPalette.Role.FLESH_EATER_SPAWNER) {
                    var kind = entry.getValue() == AbyssPalette.Role.JAWE_SPAWNER
                            ? AbyssActors.Kind.JAWE
                            : AbyssActors.Kind.FLESH_EATER;
                    if (!(level.getBlockEntity(pos)
                            instanceof SpawnerBlockEntity spawner)) {
                        rollback(level, before, changed);
                        return 0;
                    }
                    spawner.setEntityId(AbyssActors.TYPES.get(kind).get(),
                            level.getRandom());
                    spawner.setChanged();
                }
            }
            if (trader != null && !level.addFreshEntity(trader)) {
                rollback(level, before, changed);
                return 0;
            }
        } catch (RuntimeException failure) {
            if (trader != null && level.getEntity(trader.getUUID()) == trader) {
                trader.discard();
            }
            rollback(level, before, changed);
            throw failure;
        }
        reservation.ifPresent(entry ->
                AuxiliaryReservations.complete(level.getServer(), entry.id()));
        return changed.size();
    }

    /**
     * Restores the snapshot states in the reverse of write order, touching only positions recorded
     * in changed.
     */
    private static void rollback(ServerLevel level,
            Map<BlockPos, BlockState> before,
            List<BlockPos> changed) {
        for (int index = changed.size() - 1; index >= 0; index--) {
            BlockPos pos = changed.get(index);
            level.setBlock(pos, before.get(pos), Block.UPDATE_CLIENTS);
        }
    }
}
