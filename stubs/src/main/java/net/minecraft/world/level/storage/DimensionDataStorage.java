// Stand-in for Minecraft's DimensionDataStorage: the saved data of one level, made on first use (or
// read from <folder>/<namespace>/<path>.dat) and kept by id; saveAndJoin writes the dirty ones there.
package net.minecraft.world.level.storage;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.Identifier;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;

public class DimensionDataStorage {
    private final Map<Identifier, SavedData> cache = new LinkedHashMap<>();
    private final Map<Identifier, SavedDataType<?>> types = new LinkedHashMap<>();
    /** The data folder, or null to keep the data in memory only. */
    private final java.util.function.Supplier<java.nio.file.Path> folder;
    /** The registries entries of data registries (enchantments) are saved against by id; null for plain NBT. */
    private final java.util.function.Supplier<net.minecraft.core.HolderLookup.Provider> registries;

    public DimensionDataStorage() {
        this(null);
    }

    public DimensionDataStorage(java.util.function.Supplier<java.nio.file.Path> folder) {
        this(folder, () -> null);
    }

    public DimensionDataStorage(java.util.function.Supplier<java.nio.file.Path> folder, java.util.function.Supplier<net.minecraft.core.HolderLookup.Provider> registries) {
        this.folder = folder;
        this.registries = registries;
    }

    private com.mojang.serialization.DynamicOps<net.minecraft.nbt.Tag> ops() {
        return registries.get() == null ? net.minecraft.nbt.NbtOps.INSTANCE : net.minecraft.resources.RegistryOps.create(net.minecraft.nbt.NbtOps.INSTANCE, registries.get());
    }

    private java.nio.file.Path file(Identifier id) {
        return id.withSuffix(".dat").resolveAgainst(folder.get());
    }

    private <T extends SavedData> T read(SavedDataType<T> type) {
        types.put(type.id(), type);
        if (folder != null && java.nio.file.Files.exists(file(type.id()))) {
            try {
                net.minecraft.nbt.CompoundTag root = net.minecraft.nbt.NbtIo.readCompressed(file(type.id()), net.minecraft.nbt.NbtAccounter.unlimitedHeap());
                // The stored tag is parsed as is and the type's data-fix kind goes unused, where
                // the game first upgrades old data through its data fixer.
                return type.codec().parse(ops(), root.getCompoundOrEmpty("data")).getOrThrow();
            } catch (java.io.IOException e) {
                throw new java.io.UncheckedIOException(e);
            }
        }
        return type.constructor().get();
    }

    @SuppressWarnings("unchecked")
    private <T extends SavedData> void write(Identifier id, SavedData data) throws java.io.IOException {
        SavedDataType<T> type = (SavedDataType<T>) types.get(id);
        if (type == null || type.codec() == null) return;
        // Only the data tag is written here; the game also stamps the file with a DataVersion,
        // which it uses to upgrade the data on a later read.
        net.minecraft.nbt.CompoundTag root = new net.minecraft.nbt.CompoundTag();
        root.put("data", type.codec().encodeStart(ops(), (T) data).getOrThrow());
        java.nio.file.Path target = file(id);
        java.nio.file.Files.createDirectories(target.getParent());
        net.minecraft.nbt.NbtIo.writeCompressed(root, target);
    }

    @SuppressWarnings("unchecked")
    public synchronized <T extends SavedData> T computeIfAbsent(SavedDataType<T> type) {
        return (T) cache.computeIfAbsent(type.id(), ignored -> read(type));
    }

    @SuppressWarnings("unchecked")
    public synchronized <T extends SavedData> T get(SavedDataType<T> type) {
        if (!cache.containsKey(type.id()) && folder != null && java.nio.file.Files.exists(file(type.id()))) return computeIfAbsent(type);
        return (T) cache.get(type.id());
    }

    /** Writes every dirty entry to its file (when there is a folder) and clears its dirty flag. */
    public synchronized void saveAndJoin() {
        for (Map.Entry<Identifier, SavedData> entry : cache.entrySet()) {
            if (!entry.getValue().isDirty()) continue;
            if (folder != null) {
                try {
                    write(entry.getKey(), entry.getValue());
                } catch (java.io.IOException e) {
                    throw new java.io.UncheckedIOException(e);
                }
            }
            entry.getValue().setDirty(false);
        }
    }
}
