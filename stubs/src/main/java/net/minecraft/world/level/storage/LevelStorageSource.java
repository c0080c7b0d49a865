// Stand-in for Minecraft's LevelStorageSource: a folder of saved worlds, and an open access to one world's folder.
package net.minecraft.world.level.storage;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;

public class LevelStorageSource {
    private final Path baseDir;

    public LevelStorageSource(Path baseDir) { this.baseDir = baseDir; }

    public static LevelStorageSource createDefault(Path baseDir) { return new LevelStorageSource(baseDir); }

    public LevelStorageAccess validateAndCreateAccess(String levelId) throws IOException { return createAccess(levelId); }

    public LevelStorageAccess createAccess(String levelId) throws IOException { return new LevelStorageAccess(levelId, baseDir.resolve(levelId)); }

    public record LevelDirectory(Path path) {
        public Path resourcePath(LevelResource resource) { return path.resolve(resource.id()).normalize(); }
    }

    /** One world's folder, created when the access opens. */
    public class LevelStorageAccess implements AutoCloseable {
        private final LevelDirectory levelDirectory;

        LevelStorageAccess(String levelId, Path levelDir) throws IOException {
            this.levelDirectory = new LevelDirectory(Files.createDirectories(levelDir));
        }

        public LevelDirectory getLevelDirectory() { return levelDirectory; }

        public Path getLevelPath(LevelResource resource) { return levelDirectory.resourcePath(resource); }

        /** Writes level.dat (compressed NBT: Data with the game type, plus the player tag when given). */
        public void saveDataTag(WorldData data, CompoundTag player) throws IOException {
            CompoundTag level = new CompoundTag();
            level.putString("GameType", data.getGameType().getName());
            if (player != null) level.put("Player", player);
            CompoundTag root = new CompoundTag();
            root.put("Data", level);
            NbtIo.writeCompressed(root, getLevelPath(LevelResource.LEVEL_DATA_FILE));
        }

        @Override public void close() {}
    }
}
