/*
 * Holds one batch of block writes for a named structure, each keyed by absolute position and
 * carrying a palette role, plus an optional trader yaw. The constructor copies and checks the
 * input. encode packs each write into one int relative to the origin, and decode reverses this
 * against an origin the caller supplies, rejecting any mismatch. bounds spans every write and,
 * when a yaw is set, the trader position.
 */
package hu.belnevik.aoa.lane2.abyss;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.levelgen.structure.BoundingBox;

/**
 * Raw execution unit. It keeps source roles rather than current
 * palette objects.
 */
record AbyssUnit(String structure, BlockPos origin, Map<BlockPos, AbyssPalette.Role> writes, Float traderYaw) {

    /**
     * Stored in every encoded tag, and decode accepts no other value, so any change to the bit
     * layout or role order needs a new string.
     */
    private static final String REVISION = "abyss-336-role-layout-2";

    AbyssUnit {
        origin = origin.immutable();
        // The copy keeps insertion order, so encode writes cells in the caller's order.
        writes = Collections.unmodifiableMap(new LinkedHashMap<>(writes));
        // The && binds tighter than ||, so a yaw is checked only when present: it must be finite,
        // lie in [0, 360), and belong to AbyssalLottoHut.
        if (writes.size() > 2048
                || traderYaw != null
                && (!Float.isFinite(traderYaw)
                || !structure.equals("AbyssalLottoHut")
                || traderYaw < 0.0F
                || traderYaw >= 360.0F)) {
            throw new IllegalArgumentException("Invalid Abyss execution unit");
        }
    }

    boolean authored() {
        return AbyssStructurePlans.authored(structure);
    }

    BlockPos trader() {
        return origin.offset(3, 4, 3);
    }

    BoundingBox bounds() {
        var positions = new ArrayList<BlockPos>(writes.keySet());
        if (traderYaw != null) {
            positions.add(trader());
        }
        // Throws when there are no writes and no yaw.
        return BoundingBox.encapsulatingPositions(positions).orElseThrow();
    }

    CompoundTag encode() {
        var tag = new CompoundTag();
        tag.putString("revision", REVISION);
        tag.putString("structure", structure);
        var cells = new int[writes.size()];
        int at = 0;
        for (var entry : writes.entrySet()) {
            var pos = entry.getKey();
            int dx = pos.getX() - origin.getX();
            int dy = pos.getY() - origin.getY();
            int dz = pos.getZ() - origin.getZ();
            // Keeps offsets within 7 bits for x and z and 9 bits for y after biasing.
            if (dx < -64 || dx > 63 || dy < -256 || dy > 255 || dz < -64 || dz > 63) {
                throw new IllegalArgumentException("Abyss source shape stepped outside its audited coordinate window");
            }
            // Packed as 7 bits x, 7 bits z, 9 bits y and 6 bits role ordinal.
            int relative = (dx + 64) << 22 | (dz + 64) << 15 | (dy + 256) << 6 | entry.getValue().ordinal();
            // An offset of (0, 0, 0) with ordinal 2 packs to 268435456 + 2097152 + 16384 + 2 =
            // 270548994.
            cells[at++] = relative;
        }
        tag.putIntArray("cells", cells);
        if (traderYaw != null) {
            tag.putFloat("yaw", traderYaw);
        }
        return tag;
    }

    static AbyssUnit decode(BlockPos expectedOrigin, CompoundTag tag) {
        if (!REVISION.equals(tag.getStringOr("revision", "")))
            throw new IllegalArgumentException("Abyss queue revision mismatch");
        var structure = tag.getStringOr("structure", "");
        if (!structure.equals("terrain") && !AbyssStructurePlans.authored(structure))
            throw new IllegalArgumentException("Unknown Abyss request purpose");
        var yaw = tag.getFloat("yaw").<Float>map(value -> value).orElse(null);
        var cells = tag.getIntArray("cells").orElseThrow();
        var roles = AbyssPalette.Role.values();
        // Role ordinals must fit in 6 bits, and an empty cell list is refused.
        if (roles.length > 64 || cells.length == 0 || cells.length > 2048)
            throw new IllegalArgumentException("Invalid Abyss request size");
        var writes = new LinkedHashMap<BlockPos, AbyssPalette.Role>();
        for (int packed : cells) {
            int roleIndex = packed & 63;
            // A valid packing uses only the low 29 bits.
            if (roleIndex >= roles.length || packed < 0 || packed >>> 29 != 0)
                throw new IllegalArgumentException("Invalid packed Abyss cell");
            // The x field is bits 22–28, y is bits 6–14 and z is bits 15–21.
            var pos = expectedOrigin.offset((packed >>> 22) - 64, ((packed >>> 6) & 511) - 256, ((packed >>> 15) & 127) - 64);
            if (writes.put(pos, roles[roleIndex]) != null)
                throw new IllegalArgumentException("Repeated Abyss cell in queue");
        }
        // The constructor checks the yaw against the structure again, and "terrain" passes the
        // purpose check here.
        return new AbyssUnit(structure, expectedOrigin, writes, yaw);
    }
}
