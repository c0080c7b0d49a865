/*
 * Defines the release compatibility rules. Versions are checked against a restricted
 * semantic-version pattern, packaged properties become a Local, and a peer's channel names become
 * a Remote. The method decide combines a Local and a Remote into a Decision that carries user
 * advice. Each claim travels as a channel name made of a prefix plus a version, so advertisement
 * and remote are the two ends of one encoding. Compatibility requires equal releases or mutual
 * explicit listing, while compare only chooses the advice.
 */
package hu.belnevik.hexxit26.network;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Optional;
import java.util.Properties;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * Pack release compatibility model. Runtime code adapts packaged metadata and Forge's custom channels into
 * these values.
 */
public final class PackVersionPolicy {
	/**
	 * Matches major.minor.patch with an optional lowercase suffix made of alphanumeric parts, such
	 * as 1.4.0 or 1.4.0-beta.2. The method valid also caps the length at 80 characters.
	 */
	private static final Pattern VERSION =
			Pattern.compile("[0-9]+\\.[0-9]+\\.[0-9]+(?:-[a-z0-9]+(?:[.-][a-z0-9]+)*)?");

	/**
	 * Each prefix is followed directly by a version. ACCEPT_SERVER names servers the advertiser
	 * accepts, and ACCEPT_CLIENT names clients it accepts.
	 */
	public static final String RELEASE = "hexxit26:pack_release/v1/";
	public static final String ACCEPT_CLIENT = "hexxit26:pack_accepts_client/v1/";
	public static final String ACCEPT_SERVER = "hexxit26:pack_accepts_server/v1/";

	public enum Advice {
		UPDATE_CLIENT,
		PREVIOUS_CLIENT,
		SELECT_COMPATIBLE
	}

	public record Local(
			String version, Set<String> compatibleServers, Set<String> compatibleClients) {
		/**
		 * The compact constructor rejects an invalid own version and replaces both peer sets with
		 * validated, unmodifiable copies.
		 */
		public Local {
			if (!valid(version)) throw new IllegalArgumentException("Invalid packaged release");
			compatibleServers = checked(compatibleServers);
			compatibleClients = checked(compatibleClients);
		}

		/**
		 * For example, version 1.2.0 with compatible server 1.1.0 yields
		 * hexxit26:pack_release/v1/1.2.0 and hexxit26:pack_accepts_server/v1/1.1.0. The iteration
		 * order of the returned Set.copyOf set is unspecified.
		 */
		public Set<String> advertisement() {
			var channels = new LinkedHashSet<String>();
			channels.add(RELEASE + version);
			for (String server : compatibleServers) channels.add(ACCEPT_SERVER + server);
			for (String client : compatibleClients) channels.add(ACCEPT_CLIENT + client);
			return Set.copyOf(channels);
		}
	}

	public record Remote(String version, Set<String> acceptsLocalVersions) {}

	public record Decision(String serverVersion, String clientVersion, Advice advice, boolean compatible) {}

	public static boolean valid(String version) {
		return version != null && version.length() <= 80 && VERSION.matcher(version).matches();
	}

	/**
	 * Lists of more than 32 entries are refused before any validation. An invalid entry throws
	 * instead of being skipped, and duplicate entries collapse into one.
	 */
	private static Set<String> checked(Collection<String> versions) {
		if (versions.size() > 32) throw new IllegalArgumentException("Too many explicit peer releases");
		var copy = new HashSet<String>();
		for (String version : versions) {
			if (!valid(version)) throw new IllegalArgumentException("Invalid peer release");
			copy.add(version);
		}
		return Set.copyOf(copy);
	}

	private static Set<String> peers(Properties properties, String key) {
		String raw = properties.getProperty(key, "").trim();
		if (raw.isEmpty()) return Set.of();
		// The -1 limit keeps empty pieces, so an input like "1.0.0,,1.1.0" or a trailing comma
		// produces an empty entry that fails validation and throws. A missing or blank key gives
		// an empty set.
		return checked(Arrays.asList(raw.split(",", -1)).stream().map(String::trim).toList());
	}

	/** Empty when the release metadata is missing or its version is invalid. */
	public static Optional<Local> load(InputStream metadata, InputStream packaged) throws IOException {
		// A missing release resource gives an empty result, and a missing compatibility resource
		// only means there are no extra peers. Malformed peer lists still throw
		// IllegalArgumentException out of this method.
		if (metadata == null) return Optional.empty();
		var release = new Properties();
		release.load(metadata);
		String version = release.getProperty("version", "").trim();
		if (!valid(version)) return Optional.empty();
		var compatibility = new Properties();
		if (packaged != null) compatibility.load(packaged);
		return Optional.of(new Local(
				version,
				peers(compatibility, "additionalCompatibleServers"),
				peers(compatibility, "additionalCompatibleClients")));
	}

	/** Present only when the peer advertises exactly one release, and every advertised release is valid. */
	public static Optional<Remote> remote(
			Collection<String> remoteChannels, boolean localIsServer) {
		var releases = new HashSet<String>();
		var accepted = new HashSet<String>();
		String peerAcceptsLocal = localIsServer ? ACCEPT_SERVER : ACCEPT_CLIENT;
		for (String channel : remoteChannels) {
			// One malformed release claim discards the whole peer, while malformed or excess
			// accept claims are simply skipped.
			if (channel.startsWith(RELEASE)) {
				String version = channel.substring(RELEASE.length());
				if (!valid(version)) return Optional.empty();
				releases.add(version);
			}
			if (channel.startsWith(peerAcceptsLocal)) {
				String version = channel.substring(peerAcceptsLocal.length());
				// At most 32 accepted versions are kept, and any beyond that are dropped.
				if (valid(version) && accepted.size() < 32) accepted.add(version);
			}
		}
		// Zero claims, or two different release claims, give an empty result. Repeats of the same
		// release collapse in the set and still count as one.
		if (releases.size() != 1) return Optional.empty();
		return Optional.of(new Remote(releases.iterator().next(), Set.copyOf(accepted)));
	}

	/**
	 * Equal releases are compatible; otherwise each side must explicitly list the other's release. The advice
	 * depends on whether the client release is newer or older than the server release.
	 */
	public static Decision decide(Local local, Remote remote, boolean localIsServer) {
		// Maps local and remote onto the server and client roles, so the advice does not depend on
		// which side runs the check.
		String server = localIsServer ? local.version() : remote.version();
		String client = localIsServer ? remote.version() : local.version();
		Set<String> authorized = localIsServer ? local.compatibleClients() : local.compatibleServers();
		// For example, a server at 1.2.0 that lists client 1.1.0 is compatible with a client at
		// 1.1.0 that advertises pack_accepts_server/v1/1.2.0. If either listing is missing, the
		// pair is incompatible.
		boolean compatible = local.version().equals(remote.version())
				|| (authorized.contains(remote.version()) && remote.acceptsLocalVersions().contains(local.version()));
		// Advice is computed even when the pair is compatible. A client at 1.3.0 against a server
		// at 1.2.0 gives PREVIOUS_CLIENT, a client at 1.1.0 gives UPDATE_CLIENT, and equal
		// precedence gives SELECT_COMPATIBLE.
		int direction = compare(client, server);
		Advice advice = direction > 0
				? Advice.PREVIOUS_CLIENT
				: direction < 0 ? Advice.UPDATE_CLIENT : Advice.SELECT_COMPATIBLE;
		return new Decision(server, client, advice, compatible);
	}

	/** SemVer-style precedence: a release without a suffix ranks above the same release with one. */
	static int compare(String left, String right) {
		// Assumes both strings already passed valid, so the core always has three numeric parts.
		// BigInteger avoids overflow on long runs of digits.
		String[] leftParts = left.split("-", 2);
		String[] rightParts = right.split("-", 2);
		String[] leftCore = leftParts[0].split("\\.");
		String[] rightCore = rightParts[0].split("\\.");
		for (int i = 0; i < 3; i++) {
			int byNumber = new BigInteger(leftCore[i]).compareTo(new BigInteger(rightCore[i]));
			if (byNumber != 0) return byNumber;
		}
		// For example, 1.0.0 compared with 1.0.0-rc.1 returns 1, because only the left side has a
		// single part.
		if (leftParts.length == 1 || rightParts.length == 1)
			return leftParts.length == rightParts.length ? 0 : leftParts.length == 1 ? 1 : -1;
		String[] leftTag = leftParts[1].split("\\.");
		String[] rightTag = rightParts[1].split("\\.");
		for (int i = 0; i < Math.min(leftTag.length, rightTag.length); i++) {
			// Within a suffix, numeric identifiers rank below alphanumeric ones. For example, rc.2
			// is below rc.10 numerically, and alpha is below beta lexically.
			boolean leftNumeric = leftTag[i].matches("[0-9]+");
			boolean rightNumeric = rightTag[i].matches("[0-9]+");
			int byTag;
			if (leftNumeric && rightNumeric) {
				byTag = new BigInteger(leftTag[i]).compareTo(new BigInteger(rightTag[i]));
			} else if (leftNumeric != rightNumeric) {
				byTag = leftNumeric ? -1 : 1;
			} else {
				byTag = leftTag[i].compareTo(rightTag[i]);
			}
			if (byTag != 0) return byTag;
		}
		// When all shared identifiers are equal, the longer suffix ranks higher, so rc.1.1 is
		// above rc.1.
		return Integer.compare(leftTag.length, rightTag.length);
	}

	private PackVersionPolicy() {}
}
