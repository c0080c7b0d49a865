/*
 * Loads this pack's release metadata once at class initialization, advertises it as a set of
 * optional named channels, and reads the peer's channel names during the handshake. The method
 * reject turns the peer's names into a release claim and stores that claim on the connection's
 * Netty channel. It then disconnects with a built message when the policy says the two releases
 * are incompatible. The method explainForgeMismatch later reuses the stored claim, or re-parses
 * the remote channels, to rewrite the client's disconnect text. Both paths share the same Local
 * value and the same reason builder.
 */
package hu.belnevik.hexxit26.network;

import io.netty.util.AttributeKey;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Collection;
import java.util.Optional;

import net.minecraft.network.Connection;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.resources.Identifier;
import net.minecraftforge.network.ChannelBuilder;
import net.minecraftforge.network.NetworkContext;

/** Runtime Forge handshake custom-payload enforcement for Hexxit 26. */
public final class PackVersionNetwork {
	/**
	 * Built during class initialization, so an IOException while reading the resources surfaces as
	 * an UncheckedIOException and the class fails to initialize.
	 */
	private static final Optional<PackVersionPolicy.Local> LOCAL = load();
	private static final AttributeKey<PackVersionPolicy.Remote> PEER =
			AttributeKey.valueOf("hexxit26:pack_release_peer");
	/**
	 * Read and written only inside the synchronized register, so the channels are created at most
	 * once however often register is called.
	 */
	private static boolean registered;

	private static Optional<PackVersionPolicy.Local> load() {
		// Either resource may be absent and yield null. Try-with-resources skips closing a null
		// resource, and PackVersionPolicy.load handles the null cases.
		try (var metadata = PackVersionNetwork.class.getResourceAsStream("/META-INF/hexxit26-release.properties");
				var packaged = PackVersionNetwork.class
						.getResourceAsStream("/META-INF/hexxit26-network-compat.properties")) {
			return PackVersionPolicy.load(metadata, packaged);
		} catch (IOException exception) {
			throw new UncheckedIOException(exception);
		}
	}

	/** Registers optional channels advertising this pack's release and its explicitly compatible peer releases. */
	public static synchronized void register() {
		if (registered) return;
		registered = true;
		// Without valid metadata nothing is advertised, so the peer sees no release claim from
		// this side.
		LOCAL.ifPresent(local -> {
			for (var channel : local.advertisement()) {
				// The channel name itself carries the claim (prefix plus version), so no payload
				// handling is attached beyond the event channel.
				ChannelBuilder.named(channel).networkProtocolVersion(1).optional().eventNetworkChannel();
			}
		});
	}

	/** Present when valid packaged release metadata was found. */
	public static Optional<PackVersionPolicy.Local> local() {
		return LOCAL;
	}

	/**
	 * Inspect the peer's negotiation channels. Missing local metadata or a peer without a single valid release
	 * claim leaves the handshake untouched. Returns true only when this method disconnected the connection.
	 */
	public static boolean reject(
			Connection connection, Collection<Identifier> channels, boolean localIsServer) {
		if (LOCAL.isEmpty()) return false;
		Optional<PackVersionPolicy.Remote> remote = PackVersionPolicy.remote(
				channels.stream().map(Identifier::toString).toList(), localIsServer);
		if (remote.isEmpty()) return false;
		// Stored before deciding, so explainForgeMismatch can reuse the claim even when this
		// method lets the handshake go on.
		connection.channel().attr(PEER).set(remote.get());
		PackVersionPolicy.Decision decision = PackVersionPolicy.decide(LOCAL.get(), remote.get(), localIsServer);
		// For example, when both sides advertise 1.2.0 the decision is compatible, so this returns
		// false and the handshake is left to Forge.
		if (decision.compatible()) return false;
		connection.disconnect(reason(decision));
		return true;
	}

	public static Component reason(PackVersionPolicy.Decision decision) {
		// This is an exhaustive switch expression over Advice with no default, so a new constant
		// must be handled here and below or the code no longer compiles.
		String key = switch (decision.advice()) {
			case UPDATE_CLIENT -> "update";
			case PREVIOUS_CLIENT -> "previous";
			case SELECT_COMPATIBLE -> "select";
		};
		String fallback = switch (decision.advice()) {
			case UPDATE_CLIENT -> "Update your client to a release compatible with this server (%s).";
			case PREVIOUS_CLIENT -> """
					Your client is newer. After closing the game, use Previous client versions in the \
					installer/launcher if a compatible release is available.""";
			case SELECT_COMPATIBLE -> """
					Choose a compatible client release. The installer/launcher also lists supported \
					previous client versions.""";
		};
		// Only the UPDATE_CLIENT fallback contains %s, which is filled with the server version.
		// The other texts ignore the extra argument.
		MutableComponent action = Component.translatableWithFallback(
				"disconnect.hexxit26.pack_version." + key, fallback, decision.serverVersion());
		// The action component is passed as the third argument, so it renders inside the outer
		// message after the two version lines.
		return Component.translatableWithFallback(
				"disconnect.hexxit26.pack_version.mismatch",
				"""
				Cannot connect: incompatible Hexxit 26 releases.
				Server: %s
				Your client: %s

				%s""",
				decision.serverVersion(),
				decision.clientVersion(),
				action);
	}

	/**
	 * On the client, replace Forge's generic mismatch text when the pack versions are incompatible, or with a
	 * dedicated message when the server reports no release. Compatible versions keep Forge's message.
	 */
	public static Component explainForgeMismatch(Connection connection, Component forgeMessage) {
		// Only a connection receiving clientbound packets, meaning the client side, rewrites the
		// message.
		if (LOCAL.isEmpty() || connection.getReceiving() != PacketFlow.CLIENTBOUND) {
			return forgeMessage;
		}

		// Prefers the claim saved by reject. Otherwise it parses Forge's recorded remote channels
		// with the client role (localIsServer false).
		PackVersionPolicy.Remote remote = connection.channel().attr(PEER).get();
		if (remote == null) {
			remote = PackVersionPolicy.remote(
					NetworkContext.get(connection).getRemoteChannels().stream()
							.map(Identifier::toString)
							.toList(),
					false)
					.orElse(null);
		}
		if (remote != null) {
			PackVersionPolicy.Decision decision =
					PackVersionPolicy.decide(LOCAL.get(), remote, false);
			if (!decision.compatible()) return reason(decision);
			return forgeMessage;
		}

		// Reached when the server advertised no release, several releases, or a malformed release
		// claim.
		return Component.translatableWithFallback(
				"disconnect.hexxit26.pack_version.unknown",
				"""
				Incompatible client/server mods. This server does not report its Hexxit 26 release.
				Ask the server owner which release is required.
				Older client: installer/launcher > Previous client versions (if available).""");
	}

	private PackVersionNetwork() {}
}
