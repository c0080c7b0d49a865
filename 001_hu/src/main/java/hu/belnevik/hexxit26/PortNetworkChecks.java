/*
 * Runs a client-to-server-to-client round trip over a custom payload channel and records each
 * assertion into results, which is written as JSON to qa/network-runtime.json. register defers all
 * channel setup to common setup, so client must run after that to hand the registrar the local
 * player, and start then sends the first Probe. The server handler checks thread, payload and
 * channel negotiation, and that sending a server-bound type to a player throws. It then opens
 * ProbeMenu with a copper stack as extra data and echoes the nonce. The client handler checks the
 * echo and that the menu data arrived first. Any failing check throws, is caught and ends in fail,
 * and timeout fails the run if nothing has set done.
 */
package hu.belnevik.hexxit26;

import com.google.gson.GsonBuilder;
import com.mojang.logging.LogUtils;

import dev.torretec.forgeweave.forge.PortBus;
import dev.torretec.forgeweave.forge.network.PayloadRegistrar;
import dev.torretec.forgeweave.forge.network.PortMenus;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.UUID;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import net.minecraft.core.component.DataComponents;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.eventbus.api.bus.BusGroup;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.registries.RegistryObject;

public final class PortNetworkChecks {
	private static PayloadRegistrar registrar;
	/**
	 * The server handler compares the text it receives with its own copy of this field, so that
	 * check only passes when client and server share this class in one JVM.
	 */
	private static final String nonce = UUID.randomUUID().toString();
	/**
	 * Insertion order is kept so the JSON lists checks in the order they ran. This map is written
	 * by both handlers, the menu constructor and fail.
	 */
	private static final LinkedHashMap<String, Object> results = new LinkedHashMap<>();
	private static Supplier<? extends Player> clientPlayer;
	private static BooleanSupplier clientThread;
	/**
	 * Volatile so a write from a handler thread is seen by whichever thread polls finished.
	 */
	private static volatile boolean done;

	public static RegistryObject<MenuType<ProbeMenu>> PROBE_MENU;

	public static final class ProbeMenu extends AbstractContainerMenu {
		/**
		 * The sample and inventory are ignored, so this menu holds no slots; only the buffer
		 * constructor inspects the item.
		 */
		public ProbeMenu(int id, Inventory inventory, ItemStack sample) {
			super(PROBE_MENU.get(), id);
		}

		/**
		 * This is the constructor PortMenus receives, so it runs where the extra-data buffer is
		 * decoded. It checks that count 37 and the custom name survived the encode.
		 */
		public ProbeMenu(int id, Inventory inventory, RegistryFriendlyByteBuf extra) {
			this(id, inventory, ItemStack.EMPTY);
			ItemStack sample = ItemStack.STREAM_CODEC.decode(extra);
			check("menu_payload_keeps_item_and_count",
					sample.is(Items.COPPER_INGOT) && sample.getCount() == 37);
			check("menu_payload_keeps_data_components",
					sample.getHoverName().getString().equals("Port próba"));
		}

		@Override
		public ItemStack quickMoveStack(Player player, int index) {
			return ItemStack.EMPTY;
		}

		@Override
		public boolean stillValid(Player player) {
			return true;
		}
	}

	public record Probe(String text) implements CustomPacketPayload {
		public static final Type<Probe> TYPE = new Type<>(
				Identifier.fromNamespaceAndPath("hexxit26_qa", "echo"));
		/**
		 * Text is capped at 120 characters. The reply is a 36-character UUID nonce, a bar and a
		 * 36-character player UUID, 73 in total, so it fits.
		 */
		public static final StreamCodec<RegistryFriendlyByteBuf, Probe> CODEC = StreamCodec.composite(
				ByteBufCodecs.stringUtf8(120), Probe::text, Probe::new);

		@Override
		public Type<? extends CustomPacketPayload> type() {
			return TYPE;
		}
	}

	/**
	 * Registered below only with playToServer, so it exists to test that a send in the wrong
	 * direction is refused.
	 */
	public record ServerOnly(boolean held) implements CustomPacketPayload {
		public static final Type<ServerOnly> TYPE = new Type<>(
				Identifier.fromNamespaceAndPath("hexxit26_qa", "server_only"));
		public static final StreamCodec<RegistryFriendlyByteBuf, ServerOnly> CODEC = StreamCodec
				.composite(ByteBufCodecs.BOOL, ServerOnly::held, ServerOnly::new);

		@Override
		public Type<? extends CustomPacketPayload> type() {
			return TYPE;
		}
	}

	public static void register(BusGroup modBus) {
		PROBE_MENU = Hexxit26.MENUS.register(
				"port_probe", () -> PortMenus.create(ProbeMenu::new));
		// The registrar field stays null until this listener runs, so client and start dereference
		// it only after common setup.
		new PortBus(modBus).addListener((FMLCommonSetupEvent event) -> {
			registrar = new PayloadRegistrar("hexxit26_qa", 1);
			registrar.playBidirectional(Probe.TYPE, Probe.CODEC, (message, context) -> {
				try {
					ServerPlayer serverPlayer = (ServerPlayer) context.player();
					check("server_handler_runs_on_server_thread",
							serverPlayer.level().getServer().isSameThread());
					check("server_receives_original_payload", message.text().equals(nonce));
					check("native_channel_negotiated", registrar.hasChannel(
							serverPlayer.connection.getConnection(), Probe.TYPE.id()));
					// Only IllegalArgumentException counts as a refusal; any other exception
					// escapes to the outer catch and fails the run.
					boolean wrongDirectionRejected = false;
					try {
						registrar.sendToPlayer(serverPlayer, new ServerOnly(true));
					} catch (IllegalArgumentException expected) {
						wrongDirectionRejected = true;
					}
					check("wrong_direction_send_rejected", wrongDirectionRejected);
					ItemStack sample = new ItemStack(Items.COPPER_INGOT, 37);
					sample.set(DataComponents.CUSTOM_NAME, Component.literal("Port próba"));
					// The menu is opened before the echo is sent, and the client check on menu
					// data relies on that order to see the decoded result already recorded.
					PortMenus.open(serverPlayer, new SimpleMenuProvider(
							(id, inventory, player) -> new ProbeMenu(id, inventory, sample),
							Component.literal("Port próba")),
							extraData -> ItemStack.STREAM_CODEC.encode(extraData, sample));
					// Appending the player UUID lets the client confirm who the server saw as
					// sender.
					registrar.sendToPlayer(serverPlayer, new Probe(
							message.text() + "|" + serverPlayer.getUUID()));
				} catch (Throwable error) {
					fail(error);
				}
			}, (message, context) -> {
				try {
					check("client_handler_runs_on_client_thread", clientThread.getAsBoolean());
					check("client_context_is_local_player",
							context.player() == clientPlayer.get());
					check("round_trip_preserves_payload_and_sender", message.text().equals(
							nonce + "|" + clientPlayer.get().getUUID()));
					// Boolean.TRUE.equals treats a missing entry (null) as false.
					check("menu_extra_data_received_before_reply",
							Boolean.TRUE.equals(results.get("menu_payload_keeps_data_components")));
					// passed is set true only here, after every client check, and is written
					// before done is raised.
					results.put("passed", true);
					write();
					done = true;
				} catch (Throwable error) {
					fail(error);
				}
			});
			// The empty handler exists only so this type is registered as server-bound for the
			// direction test.
			registrar.playToServer(ServerOnly.TYPE, ServerOnly.CODEC,
					(message, context) -> { });
			registrar.finish();
			results.put("native_common_setup_listener_ran", true);
		});
	}

	public static void client(Supplier<? extends Player> player, BooleanSupplier clientThread) {
		PortNetworkChecks.clientPlayer = player;
		PortNetworkChecks.clientThread = clientThread;
		registrar.clientPlayer(player);
	}

	public static void start() {
		try {
			registrar.sendToServer(new Probe(nonce));
		} catch (Throwable error) {
			fail(error);
		}
	}

	public static boolean finished() {
		return done;
	}

	/**
	 * A call after success or an earlier failure does nothing, so it cannot overwrite a finished
	 * result.
	 */
	public static void timeout() {
		if (!done) {
			fail(new IllegalStateException("Network round-trip timed out"));
		}
	}

	/**
	 * The value is stored before throwing, so a failing check's name still shows as false in the
	 * JSON.
	 */
	private static void check(String name, boolean value) {
		results.put(name, value);
		if (!value) {
			throw new AssertionError(name);
		}
	}

	/**
	 * Overwrites any earlier passed entry with false and records the error text before marking the
	 * run done.
	 */
	private static void fail(Throwable error) {
		results.put("passed", false);
		results.put("error", error.toString());
		write();
		done = true;
		LogUtils.getLogger().error("HEXXIT26_NETWORK_FAIL", error);
	}

	private static void write() {
		try {
			Files.createDirectories(Path.of("qa"));
			Files.writeString(Path.of("qa/network-runtime.json"),
					new GsonBuilder().setPrettyPrinting().create().toJson(results));
		} catch (Exception error) {
			throw new RuntimeException(error);
		}
	}
}
