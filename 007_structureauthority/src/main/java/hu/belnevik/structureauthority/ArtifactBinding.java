/*
 * Pins the contents of a loaded artifact directory to one SHA-256 hex string and limits which
 * files may be left out of it. The policy check accepts exactly one exclusion set per artifact id
 * and throws for anything else. contentHash then requires every excluded file to exist and digests
 * every other regular file.
 */
package hu.belnevik.structureauthority;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.Comparator;
import java.util.HexFormat;
import java.util.Set;

/** Exact content identity of a loaded artifact root. */
public final class ArtifactBinding {
	static final String ECONOMY_PINS = "lootbags/economy-artifacts.json";

	/** Accepts only the reviewed exclusion set for each artifact. */
	public static void reviewedPolicy(String id, Set<String> entries) throws IOException {
		// lootbags may exclude only its economy pins file, and journeymap_api and commonnetworking
		// must exclude nothing. Any other id or set throws.
		boolean lootbags = id.equals("lootbags") && entries.equals(
				Set.of(ECONOMY_PINS));
		boolean distRename = Set.of("journeymap_api", "commonnetworking")
				.contains(id) && entries.isEmpty();
		if (!lootbags && !distRename)
			throw new IOException("Unreviewed logical artifact policy " + id + " " + entries);
	}

	/** Completely consume a loaded root, excluding only exact on-disk copies
	 * whose review status was parsed outside this content walk. */
	public static String contentHash(Path root, Set<String> externallyReviewed)
			throws Exception {
		if (!Files.isDirectory(root)) throw new IOException("Missing loaded artifact root " + root);
		for (String entry : externallyReviewed)
			if (!Files.isRegularFile(root.resolve(entry)))
				throw new IOException("Missing excluded audit entry " + entry);
		var digest = MessageDigest.getInstance("SHA-256");
		try (var paths = Files.walk(root)) {
			// Sorting by slash-normalised relative path keeps the hash independent of walk order
			// and of the platform separator. Each file adds name, zero byte, contents, zero byte,
			// so a rename changes the digest.
			for (Path item : paths.filter(Files::isRegularFile).sorted(
					Comparator.comparing(path -> root.relativize(path).toString().replace('\\', '/'))).toList()) {
				String relative = root.relativize(item).toString().replace('\\', '/');
				if (externallyReviewed.contains(relative)) continue;
				digest.update(relative.getBytes(StandardCharsets.UTF_8));
				digest.update((byte) 0);
				digest.update(Files.readAllBytes(item));
				digest.update((byte) 0);
			}
		}
		return HexFormat.of().formatHex(digest.digest());
	}
}
