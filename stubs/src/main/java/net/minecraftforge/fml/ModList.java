// Stand-in for Forge's ModList: the mods the stand-in loader built, and the file each came from.
package net.minecraftforge.fml;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraftforge.forgespi.language.IModFileInfo;
import net.minecraftforge.forgespi.language.IModInfo;
import net.minecraftforge.forgespi.locating.IModFile;

/**
 * Static methods here stand in for Forge's instance API, reached there through ModList.get(); this
 * ModList knows only the mods passed to add.
 */
public final class ModList {
    private static final Map<String, Info> MODS = new LinkedHashMap<>();
    private static final Map<Path, FileInfo> FILES = new HashMap<>();

    private ModList() {}

    /** Called by the loader for each mod it builds; file is the jar or classes folder holding it. */
    public static synchronized void add(String modId, Path file) {
        FileInfo info = FILES.computeIfAbsent(file, FileInfo::new);
        MODS.put(modId, new Info(modId, info));
    }

    public static synchronized boolean isLoaded(String modId) {
        return MODS.containsKey(modId);
    }

    public static synchronized IModFileInfo getModFileById(String modId) {
        Info info = MODS.get(modId);
        return info == null ? null : info.file;
    }

    public static synchronized List<IModInfo> getMods() {
        return new ArrayList<>(MODS.values());
    }

    private record Info(String getModId, FileInfo file) implements IModInfo {
        @Override public IModFileInfo getOwningFile() { return file; }
    }

    private static final class FileInfo implements IModFileInfo, IModFile {
        private final Path path;
        private Path root;

        FileInfo(Path path) {
            this.path = path;
        }

        @Override public IModFile getFile() { return this; }

        @Override public Path getFilePath() { return path; }

        @Override public synchronized Path findResource(String... segments) {
            if (root == null) {
                if (Files.isDirectory(path)) {
                    root = path;
                } else {
                    try {
                        FileSystem fs = FileSystems.newFileSystem(path);
                        root = fs.getPath("/");
                    } catch (IOException e) {
                        throw new UncheckedIOException(e);
                    }
                }
            }
            Path result = root;
            for (String segment : segments) result = result.resolve(segment);
            return result;
        }
    }
}
