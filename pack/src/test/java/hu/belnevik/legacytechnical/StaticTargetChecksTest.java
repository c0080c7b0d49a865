/*
 * Runs StaticTargetChecks against the jars holding Minecraft's Player class and the mod. It
 * requires the JSON report it writes to say passed and to list more than 40 checks. jar() turns a
 * class's code-source location into a jar path. When that location is a directory of compiled
 * classes, jar() zips every regular file under it into a temporary jar first.
 */
package hu.belnevik.legacytechnical;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import com.google.gson.JsonParser;
import hu.belnevik.legacytechnical.qa.StaticTargetChecks;
import net.minecraft.world.entity.player.Player;
import org.junit.jupiter.api.Test;

class StaticTargetChecksTest {
    /** The built jar of a class's root; a classes folder is packed into a jar first. */
    private static Path jar(Class<?> type) throws Exception {
        // The code source location is a URI, converted to a filesystem Path.
        Path root = Path.of(type.getProtectionDomain().getCodeSource().getLocation().toURI());
        // A location that is already a file is taken to be the jar and is returned unchanged.
        if (!Files.isDirectory(root)) return root;
        Path jar = Files.createTempFile("built", ".jar");
        try (ZipOutputStream out = new ZipOutputStream(Files.newOutputStream(jar)); Stream<Path> files = Files.walk(root)) {
            // Casting the method reference to Iterable lets a for-each loop walk the stream, which
            // is closed by the try.
            for (Path file : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator) {
                // Entry names are relative to the classes root, with backslashes turned into the
                // forward slashes zip entries need.
                out.putNextEntry(new ZipEntry(root.relativize(file).toString().replace('\\', '/')));
                Files.copy(file, out);
            }
        }
        return jar;
    }

    @Test
    void everyTargetOfTheTechnicalMixinConfigExistsInTheBuiltJars() throws Exception {
        Path report = Files.createTempFile("static-targets", ".json");
        // Arguments are the two jars followed by the report path, which is read back below.
        StaticTargetChecks.main(new String[] {jar(Player.class).toString(), jar(LegacyTechnicalMod.class).toString(), report.toString()});
        var result = JsonParser.parseString(Files.readString(report)).getAsJsonObject();
        assertTrue(result.get("passed").getAsBoolean());
        assertTrue(result.getAsJsonObject("checks").size() > 40);
    }
}
