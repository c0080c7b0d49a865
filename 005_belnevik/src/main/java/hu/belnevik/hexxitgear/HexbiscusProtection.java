package hu.belnevik.hexxitgear;

import it.unimi.dsi.fastutil.longs.LongIterator;
import it.unimi.dsi.fastutil.longs.LongSet;

import java.lang.reflect.Method;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.minecraftforge.fml.ModList;

public final class HexbiscusProtection {
    private static final Method CURRENT;
    private static final Method COMPLETE;
    private static final Method SCOPE;
    private static final Method RESERVE;
    private static final boolean PRESENT;
    private static final boolean BROKEN;

    static {
        Method current = null;
        Method complete = null;
        Method scope = null;
        Method reserve = null;
        // Counts as present if the mod list reports the mod, even when its classes cannot be
        // linked below.
        boolean present = ModList.isLoaded("structureauthority");
        boolean broken = false;
        try {
            // Loaded without being initialised, so only the lookup itself can fail here.
            Class<?> api = Class.forName(
                    "hu.belnevik.structureauthority.StructureAuthority",
                    false,
                    HexbiscusProtection.class.getClassLoader()
            );
            present = true;
            current = api.getMethod("current", ServerLevel.class);
            // The world type is taken from current()'s return type, so it never has to be named
            // here.
            Class<?> world = current.getReturnType();
            complete = world.getMethod("complete");
            scope = world.getMethod("generatorAndPackHash");
            reserve = api.getMethod("canReserve", ServerLevel.class, BoundingBox.class, world);
        } catch (ClassNotFoundException ignored) {
            // StructureAuthority is an optional runtime dependency.
            broken = present;
        } catch (ReflectiveOperationException | LinkageError ignored) {
            // The class was found but a method or its linkage is missing, so it is treated as both
            // present and broken.
            present = true;
            broken = true;
        }
        CURRENT = current;
        COMPLETE = complete;
        SCOPE = scope;
        RESERVE = reserve;
        PRESENT = present;
        BROKEN = broken;
    }

    public enum Decision {
        ALLOW,
        DENY,
        DEFER
    }

    public static boolean present() { return PRESENT; }

    public static String mode() {
        if (BROKEN) return "authority-unavailable-deny";
        return PRESENT ? "structure-authority" : "loaded-structure-fallback";
    }

    public static Decision availability(ServerLevel level, boolean authorityRequired) {
        // Off the server thread nothing is decided; the answer is always to wait.
        if (!level.getServer().isSameThread()) return Decision.DEFER;
        if (BROKEN) return Decision.DEFER;
        // Without the dependency, a level whose ledger already requires authority waits instead of
        // using the fallback.
        if (!PRESENT) return authorityRequired ? Decision.DEFER : Decision.ALLOW;
        try {
            Object world = CURRENT.invoke(null, level);
            // No current world, or a scope reported as unknown, means the authority is not ready
            // yet, so the answer is to wait.
            if (world == null || "unknown".equals(SCOPE.invoke(world))) return Decision.DEFER;
            return (Boolean) COMPLETE.invoke(world) ? Decision.ALLOW : Decision.DENY;
        } catch (ReflectiveOperationException | LinkageError ignored) { return Decision.DEFER; }
    }

    public static Decision check(ServerLevel level, LevelChunk chunk, BlockPos pos, boolean authorityRequired) {
        Decision availability = availability(level, authorityRequired);
        if (availability != Decision.ALLOW) return availability;
        ChunkPos chunkPos = chunk.getPos();
        // The arithmetic shift maps block to chunk coordinates, negatives included: x = -3 gives
        // -1. A position outside this chunk, or a replaced chunk instance, defers.
        if (pos.getX() >> 4 != chunkPos.x() || pos.getZ() >> 4 != chunkPos.z()
                || level.getChunkSource().getChunkNow(chunkPos.x(), chunkPos.z()) != chunk) {
            return Decision.DEFER;
        }

        if (!PRESENT) {
            // The fallback allows writes only in chunks with no valid structure start and no
            // structure references at all.
            boolean safe = chunk.getAllStarts().values().stream().noneMatch(StructureStart::isValid)
                    && chunk.getAllReferences().values().stream().allMatch(LongSet::isEmpty);
            return safe ? Decision.ALLOW : Decision.DENY;
        }

        // Every referenced chunk must be loaded before the authority is asked; a single unloaded
        // one defers the whole check.
        for (LongSet references : chunk.getAllReferences().values()) {
            for (LongIterator iterator = references.iterator(); iterator.hasNext();) {
                ChunkPos reference = ChunkPos.unpack(iterator.next());
                if (level.getChunkSource().getChunkNow(reference.x(), reference.z()) == null) return Decision.DEFER;
            }
        }

        try {
            Object world = CURRENT.invoke(null, level);
            if (world == null || "unknown".equals(SCOPE.invoke(world))) return Decision.DEFER;
            if (!(Boolean) COMPLETE.invoke(world)) return Decision.DENY;
            // Reserves a one-block box at the position, and only a true answer allows the write.
            boolean reserved = (Boolean) RESERVE.invoke(null, level, new BoundingBox(pos), world);
            return reserved ? Decision.ALLOW : Decision.DENY;
        } catch (ReflectiveOperationException | LinkageError ignored) { return Decision.DEFER; }
    }

    public static boolean allowed(ServerLevel level, LevelChunk chunk, BlockPos pos) {
        // Answers false off the server thread without touching saved data.
        if (!level.getServer().isSameThread()) return false;
        HexbiscusGenerator.LedgerData ledger = level.getDataStorage().computeIfAbsent(HexbiscusGenerator.LedgerData.TYPE);
        // Setting the flag here means this level can never use the fallback again, even after the
        // dependency is gone.
        if (PRESENT) ledger.requireAuthority();
        return check(level, chunk, pos, ledger.authorityRequired) == Decision.ALLOW;
    }

    private HexbiscusProtection() {}
}
