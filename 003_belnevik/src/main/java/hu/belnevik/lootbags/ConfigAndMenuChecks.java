/*
 * Runs self-checks against a live server: configuration parsing and legacy import, admin command
 * registration, menu layout and sync, storage-button validation, catalog frame encoding and client
 * cache assembly, and live reloads of the configuration file. Each check is a named predicate
 * passed to RuntimeChecks.check. Most configuration checks start from a fresh
 * ConfigFiles.defaults() tree, change one thing and expect parse to throw IllegalArgumentException
 * through rejects. The menu checks share one storage block, one player and one credited machine
 * built midway. The reload checks overwrite lootbags.json and restore it in finally blocks, so
 * they must not run alongside other readers of that file.
 */
package hu.belnevik.lootbags;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.serialization.JsonOps;

import io.netty.buffer.Unpooled;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Objects;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.RegistryOps;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerListener;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.crafting.conditions.ICondition;

/**
 * Static holder for the check suite; the private constructor keeps it from being instantiated.
 */
final class ConfigAndMenuChecks {
    private ConfigAndMenuChecks() {}

    /**
     * Returns true only when the action throws IllegalArgumentException; a normal return gives
     * false, and any other exception is not caught and leaves the check.
     */
    static boolean rejects(Runnable test) {
        try {
            test.run();
            return false;
        } catch (IllegalArgumentException expected) {
            return true;
        }
    }

    /**
     * Builds a full default tree with one entry of the settings object set to the given value;
     * Gson's add replaces an existing key, so a real setting name overwrites its default. This
     * keeps every other field valid, so a failed parse points at that one setting.
     */
    static JsonObject settings(String name, JsonElement value) {
        JsonObject root = ConfigFiles.defaults();
        root.getAsJsonObject("settings").add(name, value);
        return root;
    }

    static void run(MinecraftServer server) {
        // Serializing the defaults and parsing them back must give an equal tree, so the defaults
        // must already pass every rule parse enforces.
        RuntimeChecks.check("configuration_default_roundtrip_and_schema", () ->
            ConfigFiles.parse(ConfigFiles.defaults().toString()).equals(ConfigFiles.defaults()));
        // Both ends of the cooldown range are probed, one below zero and one above, and both must
        // fail.
        RuntimeChecks.check("configuration_cooldown_range_rejected", () ->
            rejects(() -> ConfigFiles.parse(settings("Bag Opener Cooldown", new JsonPrimitive(-1)).toString()))
                && rejects(() -> ConfigFiles.parse(settings("Bag Opener Cooldown", new JsonPrimitive(72_001)).toString())));
        // One check per setting in FIXED_TRUE, named with that setting, each setting it to false
        // and expecting rejection.
        for (String locked : ConfigFiles.FIXED_TRUE) {
            RuntimeChecks.check("configuration_required_protection_" + locked, () ->
                rejects(() -> ConfigFiles.parse(settings(locked, new JsonPrimitive(false)).toString())));
        }
        // Both changes must be rejected independently; the && short-circuits, so the second parse
        // runs only if the first was refused.
        RuntimeChecks.check("configuration_rejects_cost_and_recycler_bag_changes", () ->
            rejects(() -> ConfigFiles.parse(
                settings("Total Loot Value to Create a New Bag", new JsonPrimitive(1499)).toString()))
                && rejects(() -> ConfigFiles.parse(
                    settings("Bag ID used in Recycler", new JsonPrimitive(11)).toString())));
        RuntimeChecks.check("configuration_rejects_unknown_keys", () -> {
            JsonObject root = ConfigFiles.defaults();
            // The key is a misspelling of a real setting, so unknown keys must be refused rather
            // than ignored.
            root.getAsJsonObject("settings").addProperty("Bag Opner Cooldown", 1);
            return rejects(() -> ConfigFiles.parse(root.toString()));
        });
        RuntimeChecks.check("configuration_rejects_new_registry_identity", () -> {
            JsonObject root = ConfigFiles.defaults();
            // Only the first bag's id changes; every other bag keeps its default identity.
            root.getAsJsonArray("bags").get(0).getAsJsonObject().addProperty("id", "unregistered");
            return rejects(() -> ConfigFiles.parse(root.toString()));
        });
        RuntimeChecks.check("configuration_rejects_storage_revaluation", () -> {
            JsonObject root = ConfigFiles.defaults();
            root.getAsJsonArray("bags").get(0).getAsJsonObject().addProperty("BAGVALUE", "2:1");
            return rejects(() -> ConfigFiles.parse(root.toString()));
        });
        RuntimeChecks.check("configuration_rejects_convertible_nested_bag_cycle", () -> {
            JsonObject root = ConfigFiles.defaults();
            root.getAsJsonArray("bags").get(0).getAsJsonObject().getAsJsonArray("whitelist")
                .add("lootbags:itemlootbag:11:1:1:20");
            return rejects(() -> ConfigFiles.parse(root.toString()));
        });
        RuntimeChecks.check("legacy_default_bag_import_preserves_all_definitions", () -> {
            // The bundled legacy bag file is imported on top of the defaults and must parse back
            // equal to the defaults, so the import may neither drop nor alter a definition.
            try (InputStream stream = ConfigAndMenuChecks.class
                .getResourceAsStream("/lootbags/original-default-bags.cfg")) {
                JsonObject root = ConfigFiles.defaults();
                // A missing resource gives a null stream; requireNonNull then throws, and the
                // catch below wraps that like any read failure.
                ConfigFiles.legacyBags(new String(Objects.requireNonNull(stream).readAllBytes(),
                    StandardCharsets.UTF_8), root);
                return ConfigFiles.parse(root.toString()).equals(ConfigFiles.defaults());
            } catch (Exception error) {
                throw new IllegalStateException(error);
            }
        });
        RuntimeChecks.check("legacy_general_import_translates_removed_chest_id", () -> {
            JsonObject root = ConfigFiles.defaults();
            // The text uses the legacy category-and-typed-key layout: the cooldown 17 must carry
            // over unchanged, and the list value minecraft:chests/village_blacksmith must come out
            // as minecraft:chests/village/village_weaponsmith.
            ConfigFiles.legacyGeneral("general {\nI:\"Bag Opener Cooldown\"=17\n}\nloot {\n"
                + "S:\"ChestGenHooks Dropped\" <\nminecraft:chests/village_blacksmith\n>\n}", root);
            JsonObject parsed = ConfigFiles.parse(root.toString());
            return parsed.getAsJsonObject("settings").get("Bag Opener Cooldown").getAsInt() == 17
                && parsed.getAsJsonObject("settings").getAsJsonArray("ChestGenHooks Dropped").get(0).getAsString()
                    .equals("minecraft:chests/village/village_weaponsmith");
        });
        RuntimeChecks.check("configuration_refuses_lossy_unknown_legacy_nbt", () -> {
            JsonObject root = ConfigFiles.defaults();
            root.getAsJsonArray("bags").get(0).getAsJsonObject().getAsJsonArray("whitelist")
                .add("minecraft:diamond:0:1:1:20:31|8|0");
            return rejects(() -> ConfigFiles.parse(root.toString()));
        });
        RuntimeChecks.check("configuration_rejects_lossy_metadata_and_invalid_counts", () -> {
            JsonObject root = ConfigFiles.defaults();
            JsonArray list = root.getAsJsonArray("bags").get(0).getAsJsonObject().getAsJsonArray("whitelist");
            list.add("minecraft:wool:14:1:1:20");
            // The first result is captured before the list is changed again for the count case.
            boolean metadata = rejects(() -> ConfigFiles.parse(root.toString()));
            list.set(0, new JsonPrimitive("minecraft:diamond:0:2:1:20"));
            return metadata && rejects(() -> ConfigFiles.parse(root.toString()));
        });
        RuntimeChecks.check("configuration_rejects_non_boolean_settings", () ->
            rejects(() -> ConfigFiles.parse(settings("Disable Storage Recipe", new JsonPrimitive("no")).toString())));
        RuntimeChecks.check("original_text_color_and_drop_directives", () ->
            BagText.styled("$BLUE", Component.literal("Bag")).getStyle().getColor().getValue() == 0x5555FF
                && !BagText.line("$DROPCHANCES", BagDefinition.ALL.getFirst()).getString().contains("$DROPCHANCES"));
        RuntimeChecks.check("admin_status_reload_dump_commands_registered", () -> {
            // Looks up the tree ConfigCommands registers; each child must exist, and getChild
            // returns null for an absent node.
            CommandNode<CommandSourceStack> command = server.getCommands().getDispatcher().getRoot()
                .getChild("lootbags");
            return command != null && command.getChild("status") != null && command.getChild("reload") != null
                && command.getChild("dump") != null;
        });

        // Shared fixture for the menu checks: a storage block placed with full update flags, its
        // block entity cast to MachineEntity, and a player standing one block from it.
        ServerLevel world = server.overworld();
        BlockPos pos = new BlockPos(14, 110, 4);
        world.setBlock(pos, LootBagsPort.STORAGE.get().defaultBlockState(), Block.UPDATE_ALL);
        MachineEntity machine = (MachineEntity) world.getBlockEntity(pos);
        // The credit is far beyond the int range, so the sync check below can only pass if the
        // whole long survives.
        machine.fixtureCredit(9_000_000_000_000_000L);
        Player player = EconomyChecks.player(server);
        // x 14.5 and z 5.5 put the player at the centre of the block next to the machine; the
        // range check later moves away from here and back.
        player.absSnapTo(14.5, 110, 5.5);
        RuntimeChecks.check("original_menu_slot_layouts_and_types", () -> {
            for (BagMenu.View view : BagMenu.View.values()) {
                // A client-side menu needs no block entity, so every view can be built from the
                // view alone; 301 is only the container id.
                BagMenu menu = BagMenu.client(301, player.getInventory(), view);
                // Each view's slot count must equal its own slots plus the 36 player inventory
                // slots, and its menu type must match the registered one.
                if (menu.getType() != LootBagsPort.MENU_TYPES.get(view).get()
                    || menu.slots.size() != BagMenu.slots(view) + Inventory.INVENTORY_SIZE) {
                    return false;
                }
                // Pins the screen coordinates of chosen slots in each view; a layout change that
                // moves them makes the check fail.
                if (view == BagMenu.View.BAG && (menu.slots.get(0).x != 44 || menu.slots.get(0).y != 15)) return false;
                if (view == BagMenu.View.OPENER && (menu.slots.get(9).y != 43 || menu.slots.get(71).y != 159)) {
                    return false;
                }
                if (view == BagMenu.View.STORAGE && (menu.slots.get(0).x != 26 || menu.slots.get(1).x != 135)) {
                    return false;
                }
            }
            return true;
        });
        RuntimeChecks.check("menu_sync_keeps_all_64_credit_bits", () -> {
            // Pairs a server menu bound to the machine with a client menu of the same view and id.
            BagMenu original = BagMenu.machine(302, player.getInventory(), machine);
            BagMenu client = BagMenu.client(302, player.getInventory(), BagMenu.View.STORAGE);
            // Copies every change straight into the client menu with no network in between; data
            // values are narrowed to short, so any value that needs more than 16 bits has to be
            // spread over several data slots.
            original.addSlotListener(new ContainerListener() {
                @Override public void slotChanged(AbstractContainerMenu menu, int slot, ItemStack stack) {
                    client.setItem(slot, 0, stack.copy());
                }
                @Override public void dataChanged(AbstractContainerMenu menu, int index, int value) {
                    client.setData(index, (short) value);
                }
            });
            // A listener added just now has seen nothing yet, so this pushes every slot and data
            // value once.
            original.broadcastChanges();
            // The client must rebuild the full credit plus the extract cost of 1 and the
            // configured opener cooldown from the synced data alone.
            return client.credit() == 9_000_000_000_000_000L && client.extractCost() == 1
                && client.maxCooldown() == NativeConfig.settings().openerCooldown();
        });
        RuntimeChecks.check("storage_button_validated_and_conserves_credit", () -> {
            BagMenu menu = BagMenu.machine(303, player.getInventory(), machine);
            // Buttons are only honoured for the menu the player has open, so the menu is made
            // current first.
            player.containerMenu = menu;
            long before = machine.credit();
            // Button 0 on the open menu must succeed, an unknown id 999 must fail, and after
            // switching back to the inventory menu button 0 must fail too. Credit must be the same
            // afterwards and selection's legacy id must be 1.
            boolean accepted = menu.clickMenuButton(player, 0);
            boolean refused = !menu.clickMenuButton(player, 999);
            player.containerMenu = player.inventoryMenu;
            boolean closed = !menu.clickMenuButton(player, 0);
            return accepted && refused && closed && machine.credit() == before && machine.selection().legacyId() == 1;
        });
        RuntimeChecks.check("storage_button_rejects_out_of_range_player", () -> {
            BagMenu menu = BagMenu.machine(304, player.getInventory(), machine);
            player.containerMenu = menu;
            // Same open menu, but the player is moved far away; the press must be refused. Both
            // the menu and the position are then put back for the later checks.
            player.absSnapTo(400.0, 110, 400.0);
            boolean denied = !menu.clickMenuButton(player, 0);
            player.containerMenu = player.inventoryMenu;
            player.absSnapTo(14.5, 110, 5.5);
            return denied;
        });

        RuntimeChecks.check("catalog_frames_roundtrip_complete_components_and_bounds", () -> {
            int count = 0;
            // Every catalog frame goes through a fresh registry-aware buffer, since item stacks in
            // rows need registry access to encode.
            for (LootSnapshot.Packet frame : LootSnapshot.packets) {
                var buf = new RegistryFriendlyByteBuf(Unpooled.buffer(), world.registryAccess());
                try {
                    LootSnapshot.Packet.CODEC.encode(buf, frame);
                    // 262,144 bytes is 256 KiB; any frame that encodes to more fails the check.
                    if (buf.readableBytes() > 262_144) return false;
                    LootSnapshot.Packet restored = LootSnapshot.Packet.CODEC.decode(buf);
                    // Decoding must consume every encoded byte and give back the same row count
                    // and config text.
                    if (buf.isReadable() || restored.rows().size() != frame.rows().size()
                        || !restored.config().equals(frame.config())) return false;
                    for (int i = 0; i < frame.rows().size(); i++) {
                        LootSnapshot.Row expected = frame.rows().get(i);
                        LootSnapshot.Row actual = restored.rows().get(i);
                        if (!ItemStack.matches(expected.icon(), actual.icon())
                            || expected.weight() != actual.weight() || expected.total() != actual.total()) {
                            return false;
                        }
                        count++;
                    }
                } finally {
                    // Released in finally so a failed comparison does not leak the buffer.
                    buf.release();
                }
            }
            // More than 80 rows across all frames must have matched, so an empty or near-empty
            // catalog fails.
            return count > 80;
        });
        RuntimeChecks.check("catalog_assembly_idempotent_and_atomic", () -> {
            try {
                // Cleared before and after so this check neither sees nor leaves cache state from
                // others.
                SnapshotCache.clear();
                for (LootSnapshot.Packet p : LootSnapshot.packets) SnapshotCache.receive(p);
                long revision = SnapshotCache.revision;
                List<LootSnapshot.Row> rows = SnapshotCache.rows;
                // Feeding the same frames a second time must change nothing: the revision stays
                // and rows is the very same list object, compared with ==, not a rebuilt copy. The
                // cache's config hash must match the server's.
                for (LootSnapshot.Packet p : LootSnapshot.packets) SnapshotCache.receive(p);
                return revision > 0 && SnapshotCache.revision == revision && SnapshotCache.rows == rows
                    && SnapshotCache.configuration.hash().equals(NativeConfig.state().hash());
            } finally {
                SnapshotCache.clear();
            }
        });
        RuntimeChecks.check("catalog_rejects_bad_order_without_publishing", () -> {
            try {
                SnapshotCache.clear();
                // A single frame that the cache must refuse as out of order; after that rows must
                // stay empty and revision zero, so nothing partial is published.
                LootSnapshot.Packet bad = new LootSnapshot.Packet(9_999L, 1, 2, "", List.of());
                boolean rejected = rejects(() -> SnapshotCache.receive(bad));
                return rejected && SnapshotCache.rows.isEmpty() && SnapshotCache.revision == 0L;
            } finally {
                SnapshotCache.clear();
            }
        });
        RuntimeChecks.check("catalog_rejects_frame_and_row_limits", () ->
            rejects(() -> new LootSnapshot.Packet(0L, 0, 1, "", List.of()))
                && rejects(() -> new LootSnapshot.Packet(1L, 0, 4_097, "", List.of()))
                && rejects(() -> new LootSnapshot.Row("common", ItemStack.EMPTY, 1, 1L, 1, 5, false, false,
                    0L, false)));
        RuntimeChecks.check("catalog_unicode_chunk_boundary_roundtrip", () -> {
            // 16,383 plain characters, then an emoji made of two UTF-16 units, then 20 more:
            // 16,405 units in all, with the surrogate pair at positions 16,383 and 16,384. It must
            // come back exactly after packing and decoding, in exactly two frames.
            String text = "x".repeat(16_383) + "🙂" + "á".repeat(20);
            List<LootSnapshot.Packet> frames = LootSnapshot.pack(server, 4_444L, text, List.of());
            StringBuilder restored = new StringBuilder();
            for (LootSnapshot.Packet frame : frames) {
                var buf = new RegistryFriendlyByteBuf(Unpooled.buffer(), world.registryAccess());
                try {
                    LootSnapshot.Packet.CODEC.encode(buf, frame);
                    // Each frame's config piece is appended in frame order to rebuild the whole
                    // text.
                    restored.append(LootSnapshot.Packet.CODEC.decode(buf).config());
                } finally {
                    buf.release();
                }
            }
            return restored.toString().equals(text) && frames.size() == 2;
        });

        RuntimeChecks.check("configuration_rejects_retry_bag_amplification", () -> {
            JsonObject root = ConfigFiles.defaults();
            for (JsonElement element : root.getAsJsonArray("bags")) {
                // Only the bag with id patient gets its maximum item count raised, and the whole
                // config must then be refused.
                if (element.getAsJsonObject().get("id").getAsString().equals("patient")) {
                    element.getAsJsonObject().addProperty("MAXIMUMITEMS", "5");
                }
            }
            return rejects(() -> ConfigFiles.parse(root.toString()));
        });
        RuntimeChecks.check("configuration_invalid_reload_preserves_state_and_file", () -> {
            // Resolved the same way the loader does, so the test writes the live file.
            Path file = NativeConfig.directory().resolve("lootbags.json");
            try {
                String original = Files.readString(file);
                // Holds the current state object to prove by identity that a failed reload leaves
                // it in place.
                NativeConfig.State state = NativeConfig.state();
                String invalid = settings("Bag Opener Cooldown", new JsonPrimitive(-1)).toString();
                try {
                    Files.writeString(file, invalid);
                    boolean rejected = rejects(() -> NativeConfig.reload(server));
                    // The reload must throw IllegalArgumentException, keep the same state object
                    // and leave the invalid file as written.
                    return rejected && NativeConfig.state() == state && Files.readString(file).equals(invalid);
                } finally {
                    // The original text is put back whatever happened, but no reload follows,
                    // since the state was never replaced.
                    Files.writeString(file, original);
                }
            } catch (Exception error) {
                throw new IllegalStateException(error);
            }
        });
        RuntimeChecks.check("configuration_valid_live_reload_zero_cooldown_and_restore", () -> {
            Path file = NativeConfig.directory().resolve("lootbags.json");
            String original;
            try { original = Files.readString(file); } catch (Exception e) { throw new IllegalStateException(e); }
            try {
                JsonObject config = ConfigFiles.defaults();
                // Zero is the bottom of the allowed cooldown range and must load live.
                config.getAsJsonObject("settings").addProperty("Bag Opener Cooldown", 0);
                Files.writeString(file, config.toString());
                NativeConfig.reload(server);
                // Replaces the storage block at the shared position with an opener, so the menu
                // fixtures above no longer match the world after this check.
                world.setBlock(pos, LootBagsPort.OPENER.get().defaultBlockState(), Block.UPDATE_ALL);
                MachineEntity opener = (MachineEntity) world.getBlockEntity(pos);
                for (int i = 0; i < 2; i++) {
                    // Two bags of the first definition, each holding one bread, in slots 0 and 1.
                    ItemStack bag = LootBagsPort.bag(BagDefinition.ALL.getFirst());
                    StackOps.contents(bag, List.of(new ItemStack(Items.BREAD)));
                    opener.setItem(i, bag);
                }
                // With no cooldown one tick must empty both input slots and stack the two breads
                // as a count of 2 in slot 9. The loot_opener condition and the recycler must both
                // report enabled.
                opener.tick();
                EnabledCondition condition = new EnabledCondition("loot_opener");
                return NativeConfig.settings().openerCooldown() == 0
                    && opener.getItem(0).isEmpty() && opener.getItem(1).isEmpty()
                    && opener.getItem(9).getCount() == 2
                    && condition.test(ICondition.IContext.EMPTY, JsonOps.INSTANCE)
                    && RecycleEconomy.available();
            } catch (Exception error) {
                throw new IllegalStateException(error);
            } finally {
                try {
                    Files.writeString(file, original);
                    // Restores and reloads the original file even when the check failed, so later
                    // checks run on the usual settings.
                    NativeConfig.reload(server);
                } catch (Exception error) {
                    throw new IllegalStateException(error);
                }
            }
        });
        RuntimeChecks.check("native_component_whitelist_opens_exact_loot_and_preserves_audit_gate", () -> {
            Path file = NativeConfig.directory().resolve("lootbags.json");
            String original;
            try { original = Files.readString(file); } catch (Exception error) { throw new IllegalStateException(error); }
            try {
                JsonObject config = ConfigFiles.defaults();
                ItemStack fixture = new ItemStack(Items.DIAMOND, 2);
                // The stack carries a custom name with accented letters and an emoji plus a custom
                // data key, so any lost component shows up in the match below.
                fixture.set(DataComponents.CUSTOM_NAME, Component.literal("Konfigurált jutalom 🙂"));
                CompoundTag tag = StackOps.data(fixture);
                tag.putString("foreign_payload", "keep all components");
                // The edited tag is stored back with the two-argument call so the extra key is on
                // the stack.
                StackOps.data(fixture, tag);
                // Registry ops let ItemStack.CODEC write the stack with all its components into
                // JSON.
                RegistryOps<JsonElement> ops = world.registryAccess().createSerializationContext(JsonOps.INSTANCE);
                for (JsonElement element : config.getAsJsonArray("bags")) {
                    JsonObject bag = element.getAsJsonObject();
                    // Only the bag with id rare is changed: general loot sources off, exactly one
                    // item per open, and a whitelist of just the fixture at weight 1 with a count
                    // of exactly 2.
                    if (!bag.get("id").getAsString().equals("rare")) continue;
                    bag.addProperty("USEGENERALLOOTSOURCES", "false");
                    bag.addProperty("MINIMUMITEMS", "1");
                    bag.addProperty("MAXIMUMITEMS", "1");
                    JsonObject entry = new JsonObject();
                    entry.add("stack", ItemStack.CODEC.encodeStart(ops, fixture).getOrThrow());
                    entry.addProperty("weight", 1);
                    entry.addProperty("min", 2);
                    entry.addProperty("max", 2);
                    JsonArray list = new JsonArray();
                    list.add(entry);
                    bag.add("whitelist", list);
                }
                Files.writeString(file, config.toString());
                NativeConfig.reload(server);

                ItemStack bag = LootBagsPort.bag(BagDefinition.byLegacy(2));
                // Generating loot into a bag of legacy id 2 must give exactly the fixture as its
                // first content. The filled bag must also round-trip through the codec unchanged.
                boolean generated = LootCatalog.generate(world, bag, Vec3.ZERO);
                JsonElement encoded = ItemStack.CODEC.encodeStart(ops, bag).getOrThrow();
                ItemStack restored = ItemStack.CODEC.parse(ops, encoded).getOrThrow();
                return generated
                    && ItemStack.matches(fixture, StackOps.contents(bag).getFirst())
                    && ItemStack.matches(bag, restored)
                    && !RecycleEconomy.available();
            } catch (Exception error) {
                throw new IllegalStateException(error);
            } finally {
                try {
                    Files.writeString(file, original);
                    NativeConfig.reload(server);
                } catch (Exception error) {
                    throw new IllegalStateException(error);
                }
            }
        });
    }
}
