// Stand-in for Minecraft's PlayerDataStorage: players saved as <uuid>.dat under the world's player data folder.
package net.minecraft.world.level.storage;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Optional;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.util.ProblemReporter;
import net.minecraft.world.entity.player.Player;

public class PlayerDataStorage {
    private final Path dir;

    public PlayerDataStorage(Path dir) { this.dir = dir; }

    public void save(Player player) {
        TagValueOutput output = TagValueOutput.createWithContext(ProblemReporter.DISCARDING, player.registryAccess());
        player.saveWithoutId(output);
        try {
            Files.createDirectories(dir);
            // This writes straight to the file and throws on failure, where the game writes a temp
            // file, keeps a .dat_old backup and only logs a failed save.
            NbtIo.writeCompressed(output.buildResult(), dir.resolve(player.getUUID() + ".dat"));
        } catch (java.io.IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
    }

    public Optional<CompoundTag> load(net.minecraft.server.players.NameAndId player) {
        Path file = dir.resolve(player.id() + ".dat");
        if (!Files.isRegularFile(file)) return Optional.empty();
        try {
            return Optional.of(NbtIo.readCompressed(file, NbtAccounter.unlimitedHeap()));
        } catch (java.io.IOException e) {
            return Optional.empty();
        }
    }
}
