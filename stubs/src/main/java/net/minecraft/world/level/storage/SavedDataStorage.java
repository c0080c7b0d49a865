// Stand-in for Minecraft's SavedDataStorage: a saved-data store opened on a data folder (read from and written to it).
package net.minecraft.world.level.storage;

import java.nio.file.Path;

import net.minecraft.core.HolderLookup;

public class SavedDataStorage extends DimensionDataStorage implements AutoCloseable {
    private final Path folder;

    public SavedDataStorage(Path folder, com.mojang.datafixers.DataFixer fixer, HolderLookup.Provider registries) {
        super(() -> folder, () -> registries);
        this.folder = folder;
    }

    public Path folder() {
        return folder;
    }

    @Override
    public void close() {
        saveAndJoin();
    }
}
