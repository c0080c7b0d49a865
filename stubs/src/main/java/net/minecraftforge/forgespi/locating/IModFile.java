// Stand-in for Forge's IModFile: a mod's jar (or classes folder) and its resources.
package net.minecraftforge.forgespi.locating;

import java.nio.file.Path;

public interface IModFile {
    Path getFilePath();

    /** The path of a resource inside the file, from its path segments (it may not exist). */
    Path findResource(String... path);
}
