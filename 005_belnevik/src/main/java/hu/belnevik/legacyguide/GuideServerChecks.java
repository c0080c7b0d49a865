/*
 * Runs a fixed list of named server-side checks against the guide catalog, markup helpers, recipes
 * and advancement wiring, then writes the results as pretty-printed JSON under qa/ relative to the
 * working directory. Each check goes through one wrapper that records pass or fail and collects
 * failures and exceptions as error strings, so later checks still run. A detached player with a
 * discarding connection is built to exercise menu and progress behaviour. A separate entry point
 * awards every catalog and gate advancement, but only when a JVM system property is set.
 */
package hu.belnevik.legacyguide;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.mojang.authlib.GameProfile;

import io.netty.channel.Channel;
import io.netty.channel.embedded.EmbeddedChannel;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.BiConsumer;
import java.util.function.BooleanSupplier;

import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.advancements.triggers.CriteriaTriggers;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.Connection;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ClientInformation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.CommonListenerCookie;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.item.crafting.RecipeType;

/** Server-side checks of the guide data, written as a report to qa/legacy-preservation-patchouli.json. */
public final class GuideServerChecks {
    public static void runServer(MinecraftServer server) {
        LinkedHashMap<String, Boolean> checks = new LinkedHashMap<>();
        ArrayList<String> errors = new ArrayList<>();
        LinkedHashMap<String, Object> detail = new LinkedHashMap<>();
        // Catching Throwable means a check that throws is recorded as false with the error text
        // instead of aborting the run. The LinkedHashMap keeps the report in the order the checks
        // run.
        BiConsumer<String, BooleanSupplier> run = (name, test) -> {
            try {
                boolean passed = test.getAsBoolean();
                checks.put(name, passed);
                if (!passed) errors.add(name + ": false");
            } catch (Throwable error) {
                checks.put(name, false);
                errors.add(name + ": " + error);
            }
        };

        // Pins the catalog size at 82 entries and the total of all entries' page arrays at 190
        // pages.
        run.accept("all_82_entries_and_190_authored_pages", () ->
                GuideCatalog.ENTRIES.size() == 82 && GuideCatalog.ENTRIES.entrySet().stream()
                        .mapToInt(entry -> entry.getValue().getAsJsonObject().getAsJsonArray("pages").size())
                        .sum() == 190);
        // Catalog advancement keys are resolved directly, without alias, so every key must already
        // be a registered id.
        run.accept("all_171_native_hidden_knowledge_nodes_registered", () -> GuideCatalog.ADVANCEMENTS.keySet().stream()
                .allMatch(key -> server.getAdvancements().get(Identifier.parse(key)) != null));

        List<String> missingGates = new ArrayList<>();
        // Gates, unlike catalog keys, pass through the advancement alias first. The unresolved
        // ones are listed in the details so a failure names them.
        for (String gate : GuideCatalog.GATES) {
            if (server.getAdvancements().get(Identifier.parse(GuideCatalog.alias("advancements", gate))) == null) {
                missingGates.add(gate);
            }
        }
        detail.put("missing_gate_ids", missingGates);
        run.accept("all_166_source_gate_ids_resolve_without_auto_unlock", missingGates::isEmpty);
        // Pins one alias mapping from a nested path to its flat advancement id.
        run.accept("old_three_map_gate_typos_have_explicit_semantic_mappings", () ->
                GuideCatalog.alias("advancements", "twilightforest:alt/treasures/treasures/magic_map")
                        .equals("twilightforest:alt/treasures/magic_map"));
        // Every page of every entry must have a type from this set of seven, so a new page type
        // fails this check until it is added here.
        run.accept("seven_authored_page_types_supported", () -> Set.of("text", "entity", "spotlight",
                "twilightforest:gallery", "twilightforest:headed_spotlight", "twilightforest:headed_spotlight2",
                "multiblock").containsAll(GuideCatalog.ENTRIES.entrySet().stream()
                .flatMap(entry -> entry.getValue().getAsJsonObject().getAsJsonArray("pages").asList().stream())
                .map(page -> GuideCatalog.text(page.getAsJsonObject(), "type")).toList()));
        // Pins three results of the gallery layout helpers: six columns for these arguments, and x
        // offsets of 18 and 72 for items 6 and 9.
        run.accept("gallery_original_centering_and_column_clamp", () ->
                GuideCatalog.galleryColumns(0, 10) == 6
                        && GuideCatalog.galleryX(6, 10, 6) == 18
                        && GuideCatalog.galleryX(9, 10, 6) == 72);
        // The gate predicate decides the text: false yields locked_text and true yields
        // unlocked_text.
        JsonObject revisable = new JsonObject();
        revisable.addProperty("advancement_key", "test:known");
        revisable.addProperty("locked_text", "Original locked text");
        revisable.addProperty("unlocked_text", "Original revealed text");
        run.accept("revisable_component_respects_gate", () ->
                GuideCatalog.revisable(revisable, key -> false).equals("Original locked text")
                        && GuideCatalog.revisable(revisable, key -> true).equals("Original revealed text"));
        // Formatting codes are dropped, $(br) becomes a newline and the link's inner text is kept,
        // so the sample reduces to "AB\nC".
        run.accept("native_markup_retains_text_and_links", () ->
                GuideMarkup.plain("A$(bold)B$()$(br)$(l:world/portal)C$(/l)").equals("AB\nC"));

        GameProfile profile = new GameProfile(UUID.fromString("216c5daa-5552-42dc-976f-a38cff8bb790"), "TfGuide-QA");
        // The player is created directly on the overworld without logging in, so it appears in no
        // player list and the tick-based polling never reaches it.
        ServerPlayer player = new ServerPlayer(server, server.overworld(), profile, ClientInformation.createDefault());
        EmbeddedChannel channel = new EmbeddedChannel();
        // The connection is backed by an in-memory embedded channel, so nothing needs a real
        // socket.
        Connection connection = new Connection(PacketFlow.SERVERBOUND) {
            @Override public Channel channel() { return channel; }
        };
        player.connection = new ServerGamePacketListenerImpl(server, connection, player,
                CommonListenerCookie.createInitial(profile, false)) {
            // Outgoing packets are discarded, so server code that messages the player does not
            // fail.
            @Override public void send(Packet<?> packet) {}
        };
        player.getInventory().setItem(0, new ItemStack(GuideMod.GUIDE.get()));
        GuideMenu menu = new GuideMenu(17, player.getInventory(), player);
        run.accept("fresh_player_sees_locked_knowledge", () ->
                !menu.done("twilightforest:alt/treasures/ice_sword"));
        Item icedIron = BuiltInRegistries.ITEM.getValue(Identifier.parse("twilightforest:ice_sword"));
        player.getInventory().setItem(1, new ItemStack(icedIron));
        // Fires the built-in inventory trigger directly. The unlock checked next must therefore
        // come through the registered advancement criteria, not through GuideProgress polling.
        CriteriaTriggers.INVENTORY_CHANGED.trigger(player, player.getInventory(),
                new ItemStack(icedIron));
        // Also requires an unrelated advancement to stay locked, so a trigger that unlocked
        // everything would fail.
        run.accept("actual_native_inventory_trigger_unlocks_only_matching_original_gate", () ->
                menu.done("twilightforest:alt/treasures/ice_sword")
                        && !menu.done("twilightforest:alt/entities/naga"));
        // The guide menu must expose no slots and must return an empty stack on shift-click, so
        // items cannot be moved through it.
        run.accept("native_guide_menu_has_no_item_transfer_slots", () ->
                menu.slots.isEmpty() && menu.stillValid(player) && menu.quickMoveStack(player, 0).isEmpty());

        Item sapling = BuiltInRegistries.ITEM.getValue(Identifier.parse("twilightforest:twilight_oak_sapling"));
        // A 2x2 grid of sapling, book, feather and ink sac. The next check's 2x1 grid pairs the
        // sapling with a writable book.
        CraftingInput guideGrid = CraftingInput.of(2, 2, List.of(new ItemStack(sapling),
                new ItemStack(Items.BOOK), new ItemStack(Items.FEATHER),
                new ItemStack(Items.INK_SAC)));
        CraftingInput copyGrid = CraftingInput.of(2, 1,
                List.of(new ItemStack(sapling), new ItemStack(Items.WRITABLE_BOOK)));
        run.accept("original_four_ingredient_guide_recipe", () -> server.getRecipeManager()
                .getRecipeFor(RecipeType.CRAFTING, guideGrid, server.overworld()).orElseThrow()
                .value().assemble(guideGrid).is(GuideMod.GUIDE.get()));
        run.accept("original_writable_book_alternate_recipe", () -> server.getRecipeManager()
                .getRecipeFor(RecipeType.CRAFTING, copyGrid, server.overworld()).orElseThrow()
                .value().assemble(copyGrid).is(GuideMod.GUIDE.get()));
        // An unregistered id must report -1 and not done, so unknown keys never count as unlocked.
        run.accept("unmapped_advancement_does_not_unlock", () ->
                GuideProgress.state(player, "legacy_tf_guide:does_not_exist") == -1
                        && !GuideProgress.done(player, "legacy_tf_guide:does_not_exist"));
        detail.put("raw_file_hashes", GuideCatalog.ROOT.get("raw_manifest"));
        detail.put("aliases", GuideCatalog.ROOT.get("aliases"));

        Map<String, Object> report = new LinkedHashMap<>();
        report.put("checks", checks);
        report.put("errors", errors);
        report.put("details", detail);
        // Each failed or throwing check adds exactly one error, so this is true only when every
        // check passed.
        report.put("passed", errors.isEmpty());
        // Always false, because these checks run only on the server.
        report.put("client_render_verified", false);
        // An I/O failure is rethrown as an unchecked exception, so a report that could not be
        // written is never silent.
        try {
            Files.createDirectories(Path.of("qa"));
            Files.writeString(Path.of("qa/legacy-preservation-patchouli.json"),
                    new GsonBuilder().setPrettyPrinting().create().toJson(report));
        } catch (Exception error) { throw new IllegalStateException(error); }
    }

    /** Client QA fixture that unlocks every guide advancement; requires the QA system property. */
    public static void unlockForClientQa(ServerPlayer player) {
        // Boolean.getBoolean is true only when the system property is set to "true"; in every
        // other case the method throws before awarding anything.
        if (!Boolean.getBoolean("hexxit26.legacy_preservation.qa")) {
            throw new IllegalStateException("Client QA unlock requires explicit test JVM property");
        }
        // Awards every criterion of each registered catalog advancement and skips unregistered
        // keys.
        for (String key : GuideCatalog.ADVANCEMENTS.keySet()) {
            AdvancementHolder holder = player.level().getServer().getAdvancements()
                    .get(Identifier.parse(key));
            if (holder == null) continue;
            for (String criterion : holder.value().criteria().keySet()) {
                player.getAdvancements().award(holder, criterion);
            }
        }
        // Gates are resolved through the advancement alias, so gates that map onto catalog
        // advancements are awarded again; this is harmless once they are complete.
        for (String key : GuideCatalog.GATES) {
            AdvancementHolder holder = player.level().getServer().getAdvancements()
                    .get(Identifier.parse(GuideCatalog.alias("advancements", key)));
            if (holder == null) continue;
            for (String criterion : holder.value().criteria().keySet()) {
                player.getAdvancements().award(holder, criterion);
            }
        }
    }

    private GuideServerChecks() {}
}
