// Stand-in for Forge's FMLPaths: game folders, rooted at the working directory (or -Dforge.gameDir).
package net.minecraftforge.fml.loading;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;

public enum FMLPaths {
    GAMEDIR(""),
    MODSDIR("mods"),
    CONFIGDIR("config");

    private final String relative;

    FMLPaths(String relative) {
        this.relative = relative;
    }

    public static Path root() {
        // Forge takes the game folder from the launcher's gameDir argument, not from this
        // property.
        return Path.of(System.getProperty("forge.gameDir", ".")).toAbsolutePath().normalize();
    }

    public Path get() {
        Path path = relative.isEmpty() ? root() : root().resolve(relative);
        try {
            Files.createDirectories(path);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return path;
    }
}
