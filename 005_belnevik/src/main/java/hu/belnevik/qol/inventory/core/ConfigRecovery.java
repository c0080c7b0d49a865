/*
 * Loads the configuration files through a caller-supplied loader and, if that fails, restores them
 * and tries once more. Each success snapshots the listed files into last-good. A failure first
 * copies the current files into a fresh invalid folder, then restores every file from last-good,
 * from the given fallback bytes, or by deleting it. The Result tells whether recovery was needed
 * and where the broken copies were saved.
 */
package hu.belnevik.qol.inventory.core;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.time.Instant;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Callable;

public final class ConfigRecovery {
    /**
     * Every file that the snapshot, backup and restore steps touch; other files in root are left
     * alone.
     */
    public static final List<String> FILES = List.of("InvTweaks.cfg", "InvTweaksTree.txt",
        "InvTweaksRules.txt", "LegacyOreTags.properties", "LegacyEnchantIds.properties",
        "InvTweaksCompatibility.xml");

    public record Result<T>(T value, boolean recovered, String backup) {}

    public static <T> Result<T> load(Path root, Callable<T> loader, Map<String, byte[]> fallbacks)
            throws Exception {
        T loaded;
        try {
            loaded = loader.call();
        } catch (Exception firstFailure) {
            var backup = root.resolve("invalid-" + Instant.now().toEpochMilli() + "-"
                + UUID.randomUUID().toString().substring(0, 8));
            Files.createDirectories(backup);
            var known = root.resolve("last-good");
            for (String name : FILES) {
                var current = root.resolve(name);
                if (Files.exists(current)) Files.copy(current, backup.resolve(name));
                var good = known.resolve(name);
                if (Files.exists(good)) Files.copy(good, current, StandardCopyOption.REPLACE_EXISTING);
                else if (fallbacks.containsKey(name)) Files.write(current, fallbacks.get(name));
                else Files.deleteIfExists(current);
            }
            // Keeps the first error's text beside the broken files.
            Files.writeString(backup.resolve("reason.txt"), firstFailure.toString());
            try {
                var value = loader.call();
                remember(root);
                return new Result<>(value, true, backup.toString());
            } catch (Exception fallbackFailure) {
                // A second failure is thrown with the first one attached as suppressed.
                fallbackFailure.addSuppressed(firstFailure);
                throw fallbackFailure;
            }
        }
        remember(root);
        return new Result<>(loaded, false, "");
    }

    private static void remember(Path root) throws IOException {
        var known = root.resolve("last-good");
        Files.createDirectories(known);
        for (String name : FILES) {
            var current = root.resolve(name);
            var good = known.resolve(name);
            if (Files.exists(current))
                Files.copy(current, good, StandardCopyOption.REPLACE_EXISTING);
            else Files.deleteIfExists(good);
        }
    }

    private ConfigRecovery() {}
}
