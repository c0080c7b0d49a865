/*
 * Runs in-server checks that legacy attribute bounds, entity and item persistence, packet codecs,
 * anvil naming, the disabled recipe book and crafting behave as expected, and writes a pass/fail
 * JSON report under qa/. The run entry point checks the attribute holders, builds a Zombie fixture
 * with armor 64+32 and max health 4096×1.25, saves it to a compressed NBT file, then drives a fake
 * creative player through anvil, recipe-book and crafting menus. The reload entry point is meant
 * for a later start: it reads that same NBT file back and checks that it restores the same values.
 * Both must run on the server thread.
 */
package hu.belnevik.legacypreservation.a;

import com.google.gson.GsonBuilder;
import com.mojang.authlib.GameProfile;

import io.netty.buffer.Unpooled;
import io.netty.channel.Channel;
import io.netty.channel.embedded.EmbeddedChannel;

import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
import net.minecraft.network.Connection;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.network.protocol.game.ClientboundRecipeBookAddPacket;
import net.minecraft.network.protocol.game.ClientboundRecipeBookRemovePacket;
import net.minecraft.network.protocol.game.ClientboundRecipeBookSettingsPacket;
import net.minecraft.network.protocol.game.ClientboundUpdateAttributesPacket;
import net.minecraft.network.protocol.game.ServerboundPlaceRecipePacket;
import net.minecraft.network.protocol.game.ServerboundRecipeBookChangeSettingsPacket;
import net.minecraft.network.protocol.game.ServerboundRenameItemPacket;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.RegistryOps;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ClientInformation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.CommonListenerCookie;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.stats.RecipeBookSettings;
import net.minecraft.stats.ServerRecipeBook;
import net.minecraft.util.ProblemReporter;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.RangedAttribute;
import net.minecraft.world.entity.monster.zombie.Zombie;
import net.minecraft.world.inventory.AnvilMenu;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.inventory.CraftingMenu;
import net.minecraft.world.inventory.RecipeBookType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.display.RecipeDisplayId;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.gamerules.GameRules;
import net.minecraft.world.level.storage.TagValueInput;
import net.minecraft.world.level.storage.TagValueOutput;

/** In-server QA checks for the legacy technical A layer; results are written as JSON under qa/. */
public final class LegacyTechnicalAChecks {
    /**
     * Check results keyed by name; LinkedHashMap keeps the JSON report in the order the checks
     * ran.
     */
    private final Map<String,Boolean> checks = new LinkedHashMap<>();
    /**
     * Free-form values added to the report; they never affect the passed flag.
     */
    private final Map<String,Object> details = new LinkedHashMap<>();
    /**
     * Every failed check and every uncaught exception is appended here, so an empty list plus at
     * least one check means the run passed.
     */
    private final List<String> errors = new ArrayList<>();
    /**
     * Packets the fake player's listener would have sent; recipeBook clears it and then inspects
     * it.
     */
    private final List<Packet<?>> sent = new ArrayList<>();
    /**
     * Set by actor and released in run's finally block; stays null if the run fails before actor
     * is called, which is why the release is guarded.
     */
    private EmbeddedChannel channel;

    /**
     * Records one named check: false is stored and logged as an error, and a Throwable also counts
     * as false with its text in errors, so one failing check never stops the rest. Reusing a name
     * overwrites its map entry but adds another error line.
     */
    private void check(String name, BooleanSupplier supplier) {
        try {
            boolean value = supplier.getAsBoolean();
            checks.put(name, value);
            if (!value) errors.add(name+": false");
        } catch (Throwable t) {
            checks.put(name, false);
            errors.add(name+": "+t);
            t.printStackTrace();
        }
    }

    public static void runServer(MinecraftServer server) { new LegacyTechnicalAChecks().run(server); }
    public static void runServerReload(MinecraftServer server) { new LegacyTechnicalAChecks().reload(server); }

    /**
     * Verifies a fixture written by run without writing it again: the bytes are hashed, parsed
     * into a fresh Zombie, checked, and read a second time to prove nothing rewrote them. A
     * missing file throws straight to the catch, leaving checks empty and passed false.
     */
    private void reload(MinecraftServer server) {
        try {
            // Entity creation and loading touch world state, so any other thread is refused before
            // anything is read.
            if (!server.isSameThread()) throw new IllegalStateException("QA requires server thread");
            Path file = Path.of("qa/legacy-preservation-tech-a-entity.dat");
            byte[] before = Files.readAllBytes(file);
            String digest = HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(before));
            CompoundTag tag = NbtIo.readCompressed(file, NbtAccounter.unlimitedHeap());
            // The Zombie is only created and loaded, never added to the world, so the checks have
            // no side effects in the level.
            Zombie restored = Objects.requireNonNull(EntityTypes.ZOMBIE.create(server.overworld(), EntitySpawnReason.COMMAND));
            restored.load(TagValueInput.create(ProblemReporter.DISCARDING, server.registryAccess(), tag));
            check("restart_native_bounds_applied", LegacyAttributeBounds::applied);
            // The expected numbers are those set by attributeFixture: base 64 plus a flat 32
            // modifier gives 96.
            check("restart_saved_armor_base_and_modifier", () -> restored.getAttribute(Attributes.ARMOR).getBaseValue()==64 && restored.getAttributeValue(Attributes.ARMOR)==96);
            // Base 4096 with a +0.25 ADD_MULTIPLIED_TOTAL modifier gives 4096 × 1.25 = 5120, well
            // above the 1024 that the check names use as a threshold.
            check("restart_saved_max_health_base_and_modifier", () -> restored.getAttribute(Attributes.MAX_HEALTH).getBaseValue()==4096 && restored.getAttributeValue(Attributes.MAX_HEALTH)==5120);
            check("restart_saved_actual_health_above_1024", () -> restored.getHealth()==5120F);
            check("restart_saved_permanent_modifier_ids", () -> restored.getAttribute(Attributes.ARMOR).getModifiers().stream().anyMatch(m->m.id().equals(Identifier.parse("hexxit26_legacy_a:armor_fixture"))) && restored.getAttribute(Attributes.MAX_HEALTH).getModifiers().stream().anyMatch(m->m.id().equals(Identifier.parse("hexxit26_legacy_a:health_fixture"))));
            // Compares the bytes captured before loading with a fresh read, so any save triggered
            // by loading would fail this check; an I/O error counts as false.
            check("restart_reads_entity_file_without_rewrite", () -> { try { return Arrays.equals(before, Files.readAllBytes(file)); } catch (Exception e) { return false; } });
            details.put("fixture_sha256", digest);
            details.put("fixture", file.toAbsolutePath().toString());
            details.put("mode", "read existing native entity NBT; controller must prove separate JVM");
        } catch (Throwable t) { errors.add(t.toString()); t.printStackTrace(); } finally {
            Map<String,Object> root = new LinkedHashMap<>(); root.put("checks", checks); root.put("errors", errors); root.put("details", details); root.put("passed", !checks.isEmpty() && errors.isEmpty());
            // A failed report write is rethrown unchecked, because a missing file would otherwise
            // look like a run that never happened.
            try { Files.createDirectories(Path.of("qa")); Files.writeString(Path.of("qa/legacy-preservation-tech-a-reload.json"), new GsonBuilder().setPrettyPrinting().create().toJson(root)); } catch (Exception e) { throw new IllegalStateException(e); }
        }
    }

    /**
     * Builds the shared attribute fixture used by run and stored for reload: AI is off and it
     * cannot be hurt, so its health stays at the value set here. Callers get an entity that is not
     * yet added to any level.
     */
    public static LivingEntity attributeFixture(ServerLevel level) {
        Zombie entity = Objects.requireNonNull(EntityTypes.ZOMBIE.create(level, EntitySpawnReason.COMMAND));
        entity.setNoAi(true); entity.setPermanentlyInvulnerable(true);
        var armor = Objects.requireNonNull(entity.getAttribute(Attributes.ARMOR));
        armor.setBaseValue(64);
        armor.addPermanentModifier(new AttributeModifier(Identifier.parse("hexxit26_legacy_a:armor_fixture"), 32, AttributeModifier.Operation.ADD_VALUE));
        var health = Objects.requireNonNull(entity.getAttribute(Attributes.MAX_HEALTH));
        health.setBaseValue(4096);
        // ADD_MULTIPLIED_TOTAL multiplies the already summed value by 1 + 0.25, so 4096 becomes
        // 5120.
        health.addPermanentModifier(new AttributeModifier(Identifier.parse("hexxit26_legacy_a:health_fixture"), .25, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
        // Health is set after the max-health modifier, so 5120 is within the modified maximum and
        // is not clamped back to 4096.
        entity.setHealth(5120); return entity;
    }

    /**
     * Builds a player that has no client: the connection's channel is an EmbeddedChannel held in
     * the field, and send is overridden so outgoing packets are captured in sent rather than
     * encoded. Each call replaces the channel field, so it is called only once per run.
     */
    private ServerPlayer actor(MinecraftServer server) {
        GameProfile profile = new GameProfile(UUID.fromString("18fb3959-8fdc-4ea6-bafc-bf60f2b5ed49"), "Legacy-A-QA");
        ServerPlayer player = new ServerPlayer(server, server.overworld(), profile, ClientInformation.createDefault());
        channel = new EmbeddedChannel();
        Connection connection = new Connection(PacketFlow.SERVERBOUND) { public Channel channel() { return LegacyTechnicalAChecks.this.channel; } };
        // Outgoing packets are recorded instead of being written to the connection.
        player.connection = new ServerGamePacketListenerImpl(server, connection, player, CommonListenerCookie.createInitial(profile, false)) {
            public void send(Packet<?> packet) { sent.add(packet); }
        };
        player.setGameMode(GameType.CREATIVE);
        return player;
    }

    /**
     * Checks run in a fixed order: static attribute bounds, the live fixture, its disk round trip,
     * the attribute packet codec, then the player-based sections, then the network policy. An
     * exception anywhere skips the remaining sections but keeps the checks recorded so far.
     */
    private void run(MinecraftServer server) {
        try {
            if (!server.isSameThread()) throw new IllegalStateException("QA requires server thread");
            check("original_ten_attribute_holders_patched", () -> {
                if (!LegacyAttributeBounds.applied()) return false;
                var values = LegacyAttributeBounds.originalAttributes();
                // Pairs originalAttributes and RULES by index, so both lists must be in the same
                // order; a shorter RULES list throws and the check is recorded as false.
                for (int i=0; i<values.size(); i++) {
                var attribute = (RangedAttribute) values.get(i).value();
                var expected = LegacyAttributeBounds.RULES.get(i);
                if (attribute.getMinValue()!=expected.min() || attribute.getMaxValue()!=expected.max()) return false;
                }
                return true;
            });
            // A newly built attribute with the armor description key must keep its own maximum of
            // 5, which shows that bounds are applied to specific holders and not matched by
            // description text.
            check("custom_same_description_attribute_untouched", () -> new RangedAttribute("attribute.name.armor", 0, 0, 5).getMaxValue()==5);
            check("unrelated_new_vanilla_attribute_untouched", () -> ((RangedAttribute) Attributes.ATTACK_KNOCKBACK.value()).getMaxValue()==5);
            check("original_float_health_bounds_effective", () -> {
                var health = (RangedAttribute) Attributes.MAX_HEALTH.value();
                // Besides the exact float limits, the maximum must not have turned into infinity
                // when widened to double.
                return health.getMinValue()==Float.MIN_VALUE && health.getMaxValue()==Float.MAX_VALUE && Double.isFinite(health.getMaxValue());
            });
            check("attribute_nan_and_upper_clamp_preserved", () -> {
                for (var holder : LegacyAttributeBounds.originalAttributes()) {
                    var a=(RangedAttribute) holder.value();
                    // For every patched attribute, NaN must still sanitize to the minimum and
                    // positive infinity to the maximum, so wider bounds do not remove the
                    // clamping.
                    if (a.sanitizeValue(Double.NaN)!=a.getMinValue() || a.sanitizeValue(Double.POSITIVE_INFINITY)!=a.getMaxValue()) return false;
                }
                return true;
            });

            LivingEntity entity = attributeFixture(server.overworld());
            check("real_mob_armor_modifier_above_thirty", () -> entity.getAttributeValue(Attributes.ARMOR)==96);
            check("real_mob_health_modifier_above_1024", () -> entity.getAttributeValue(Attributes.MAX_HEALTH)==5120 && entity.getHealth()==5120F);

            // Saves through the normal entity save path and the compressed NBT format, then parses
            // the file into a new Zombie, so the check covers the real on-disk layout and not just
            // an in-memory copy. This file is the one reload reads later.
            TagValueOutput output = TagValueOutput.createWithContext(ProblemReporter.DISCARDING, server.registryAccess());
            entity.saveWithoutId(output);
            var compound = output.buildResult();
            Path file = Path.of("qa/legacy-preservation-tech-a-entity.dat");
            Files.createDirectories(file.getParent());
            NbtIo.writeCompressed(compound, file);
            CompoundTag loadedTag = NbtIo.readCompressed(file, NbtAccounter.unlimitedHeap());
            Zombie loaded = Objects.requireNonNull(EntityTypes.ZOMBIE.create(server.overworld(), EntitySpawnReason.COMMAND));
            loaded.load(TagValueInput.create(ProblemReporter.DISCARDING, server.registryAccess(), loadedTag));
            check("native_entity_disk_reload_armor_and_health", () -> loaded.getAttributeValue(Attributes.ARMOR)==96 && loaded.getAttributeValue(Attributes.MAX_HEALTH)==5120 && loaded.getHealth()==5120F);
            // Exactly one modifier per attribute must survive, which catches both lost and
            // duplicated permanent modifiers.
            check("native_entity_reload_keeps_permanent_modifiers", () -> loaded.getAttribute(Attributes.ARMOR).getModifiers().size()==1 && loaded.getAttribute(Attributes.MAX_HEALTH).getModifiers().size()==1);

            // The buffer carries the server's registry access because the attribute entries are
            // encoded as registry holders.
            RegistryFriendlyByteBuf buffer = new RegistryFriendlyByteBuf(Unpooled.buffer(), server.registryAccess());
            try {
                var packet = new ClientboundUpdateAttributesPacket(entity.getId(), List.of(entity.getAttribute(Attributes.ARMOR), entity.getAttribute(Attributes.MAX_HEALTH)));
                ClientboundUpdateAttributesPacket.STREAM_CODEC.encode(buffer, packet);
                var decoded = ClientboundUpdateAttributesPacket.STREAM_CODEC.decode(buffer);
                check("native_attribute_packet_roundtrip_values_and_modifiers", () -> {
                    // Zero bytes left over proves the decoder consumed exactly what the encoder
                    // wrote.
                    if (decoded.getValues().size() != 2 || buffer.readableBytes() != 0) return false;
                    for (var value : decoded.getValues()) {
                        // The packet carries only base values and modifiers, so each entry is
                        // rebuilt in a detached instance with a no-op change listener to recompute
                        // the effective value: armor must come to 96 and the other entry, max
                        // health, to 5120.
                        AttributeInstance instance = new AttributeInstance(value.attribute(), ignored -> {});
                        instance.setBaseValue(value.base());
                        for (var modifier : value.modifiers()) instance.addPermanentModifier(modifier);
                        double expected = value.attribute().is(Attributes.ARMOR) ? 96 : 5120;
                        if (instance.getValue() != expected) return false;
                    }
                    return true;
                });
            } finally { buffer.release(); }

            // One player is shared by the three sections, and each of them replaces containerMenu
            // and the inventory contents, so their order matters.
            ServerPlayer player = actor(server);
            anvil(server, player);
            recipeBook(server, player);
            crafting(server, player);

            // The policy must accept a peer that has the channel at version 1 and refuse one that
            // lacks it, a vanilla peer, and a peer at version 2.
            check("matching_policy_protocol_accepted", () -> LegacyTechnicalA.POLICY_VERSION.accepts(net.minecraftforge.network.Channel.VersionTest.Status.PRESENT, 1));
            check("missing_or_incompatible_policy_rejected", () -> !LegacyTechnicalA.POLICY_VERSION.accepts(net.minecraftforge.network.Channel.VersionTest.Status.MISSING, 0)
                    && !LegacyTechnicalA.POLICY_VERSION.accepts(net.minecraftforge.network.Channel.VersionTest.Status.VANILLA, 0)
                    && !LegacyTechnicalA.POLICY_VERSION.accepts(net.minecraftforge.network.Channel.VersionTest.Status.PRESENT, 2));
            details.put("effective_max_health", ((RangedAttribute)Attributes.MAX_HEALTH.value()).getMaxValue());
            details.put("effective_min_health", ((RangedAttribute)Attributes.MAX_HEALTH.value()).getMinValue());
            details.put("native_entity_fixture", file.toString());
            details.put("native_network_client", false);
        } catch (Throwable t) { errors.add(t.toString()); t.printStackTrace(); }
        finally {
            // Releases whatever the embedded channel still holds so that the run leaves no
            // buffered messages behind.
            if (channel != null) channel.finishAndReleaseAll();
            Map<String,Object> root = new LinkedHashMap<>(); root.put("checks", checks); root.put("errors", errors); root.put("details", details); root.put("passed", !checks.isEmpty() && errors.isEmpty());
            // These two flags are always written as false in this report, whatever the checks
            // showed.
            root.put("full_legacy_bundles_ported", false); root.put("full_server_restart_verified", false);
            try { Files.createDirectories(Path.of("qa")); Files.writeString(Path.of("qa/legacy-preservation-tech-a.json"), new GsonBuilder().setPrettyPrinting().create().toJson(root)); } catch (Exception e) { throw new IllegalStateException(e); }
        }
    }

    /**
     * The rename packet handler acts on player.containerMenu, so the anvil must be set as the open
     * menu with an item in input slot 0 before the packet is handled. Slot 2 is the result slot
     * that the name checks read.
     */
    private void anvil(MinecraftServer server, ServerPlayer player) {
        AnvilMenu menu = new AnvilMenu(117, player.getInventory(), ContainerLevelAccess.NULL);
        player.containerMenu = menu;
        menu.getSlot(0).set(new ItemStack(Items.IRON_SWORD));
        // 256 copies of a non-ASCII character make a name that is exactly 256 UTF-16 chars long
        // but longer than 256 bytes in UTF-8, so the codec must count characters and not bytes.
        String exact = "Á".repeat(256);
        FriendlyByteBuf buffer = new FriendlyByteBuf(Unpooled.buffer());
        try {
            ServerboundRenameItemPacket.STREAM_CODEC.encode(buffer, new ServerboundRenameItemPacket(exact));
            ServerboundRenameItemPacket decoded = ServerboundRenameItemPacket.STREAM_CODEC.decode(buffer);
            player.connection.handleRenameItem(decoded);
            check("native_rename_packet_256_utf16_roundtrip", () -> decoded.getName().equals(exact) && buffer.readableBytes()==0);
            check("server_anvil_accepts_256_character_name", () -> menu.getSlot(2).getItem().getHoverName().getString().equals(exact));
            // A 257-character name must be refused and must leave the earlier 256-character result
            // in slot 2 unchanged.
            check("server_anvil_rejects_257_without_changing_result", () -> !menu.setItemName("x".repeat(257)) && menu.getSlot(2).getItem().getHoverName().getString().equals(exact));

            // Round-trips a copy of the result through the item codec with registry-aware NBT ops;
            // getOrThrow sends any encode or parse error up to run's catch.
            ItemStack itemResult = menu.getSlot(2).getItem().copy();
            RegistryOps<Tag> ops = RegistryOps.create(NbtOps.INSTANCE, server.registryAccess());
            Tag saved = ItemStack.CODEC.encodeStart(ops, itemResult).getOrThrow();
            ItemStack loaded = ItemStack.CODEC.parse(ops, saved).getOrThrow();
            check("anvil_item_native_save_reload_name", () -> loaded.getHoverName().getString().equals(exact));
            // A NUL character must be removed while the name is still accepted, so "A\0B" becomes
            // "AB".
            check("anvil_native_illegal_character_filter_preserved", () -> menu.setItemName("A\0B") && menu.getSlot(2).getItem().getHoverName().getString().equals("AB"));
            check("anvil_published_runtime_limit_is_256", () -> {
                // Reads the public static field by reflection; if the field is missing or not an
                // int, the check is false rather than an error.
                try { return AnvilMenu.class.getField("MAX_NAME_LENGTH").getInt(null)==256; } catch (Exception e) { return false; }
            });
        } finally { buffer.release(); }
    }

    /**
     * Tries every way of putting data into the recipe book (direct calls, awards, untrusted load,
     * the settings packet, the auto-place packet) and expects each one to be ignored, while manual
     * recipe lookup still works.
     */
    private void recipeBook(MinecraftServer server, ServerPlayer player) {
        ServerRecipeBook book = player.getRecipeBook();
        ResourceKey<net.minecraft.world.item.crafting.Recipe<?>> recipeKey = ResourceKey.create(Registries.RECIPE, Identifier.withDefaultNamespace("oak_planks"));
        RecipeHolder<?> recipe = server.getRecipeManager().byKey(recipeKey).orElseThrow();
        // Clears earlier captures so the packet check below sees only packets sent from this point
        // on.
        sent.clear();
        // These calls try to add a recipe and to open and filter the crafting book; the checks
        // that follow expect none of them to leave any stored state.
        book.add(recipeKey); book.setOpen(RecipeBookType.CRAFTING, true); book.setFiltering(RecipeBookType.CRAFTING, true);
        check("disabled_book_no_state_or_persistence", () -> book.pack().known().isEmpty() && book.pack().highlight().isEmpty() && !book.isOpen(RecipeBookType.CRAFTING) && !book.isFiltering(RecipeBookType.CRAFTING));
        check("disabled_book_manual_recipes_remain_allowed", () -> book.contains(recipeKey));
        // A return of 0 means no recipes were counted as added or removed.
        check("disabled_book_award_and_remove_are_noop", () -> book.addRecipes(List.of((RecipeHolder) recipe), player)==0 && book.removeRecipes(List.of((RecipeHolder) recipe), player)==0);
        book.sendInitialRecipeBook(player);
        check("disabled_book_initial_and_award_packets_absent", () -> sent.stream().noneMatch(p -> p instanceof ClientboundRecipeBookAddPacket || p instanceof ClientboundRecipeBookRemovePacket || p instanceof ClientboundRecipeBookSettingsPacket));
        RecipeBookSettings legacySettings = new RecipeBookSettings();
        legacySettings.setOpen(RecipeBookType.CRAFTING, true);
        // The predicate accepts every key, so the book itself must be what drops the known,
        // highlighted and open-state data.
        book.loadUntrusted(new ServerRecipeBook.Packed(legacySettings, List.of(recipeKey), List.of(recipeKey)), key -> true);
        check("legacy_book_data_ignored_on_reload", () -> book.pack().known().isEmpty() && !book.isOpen(RecipeBookType.CRAFTING));
        ServerboundRecipeBookChangeSettingsPacket settingsPacket = new ServerboundRecipeBookChangeSettingsPacket(RecipeBookType.CRAFTING, true, true);
        player.connection.handleRecipeBookChangeSettingsPacket(settingsPacket);
        check("recipebook_settings_packet_cannot_enable_book", () -> !book.isOpen(RecipeBookType.CRAFTING) && !book.isFiltering(RecipeBookType.CRAFTING));
        CraftingMenu craftingMenu = new CraftingMenu(118, player.getInventory(), ContainerLevelAccess.create(server.overworld(), BlockPos.ZERO));
        player.containerMenu = craftingMenu;
        player.getInventory().clearContent();
        player.getInventory().setItem(0, new ItemStack(Items.OAK_LOG, 3));
        // Container id 118 matches the crafting menu just opened, so the handler looks at it; the
        // request must neither move the three logs out of the inventory nor fill the grid.
        ServerboundPlaceRecipePacket placePacket = new ServerboundPlaceRecipePacket(118, new RecipeDisplayId(Integer.MAX_VALUE), true);
        player.connection.handlePlaceRecipe(placePacket);
        check("disabled_book_autoplace_packet_cannot_move_inventory", () -> player.getInventory().countItem(Items.OAK_LOG)==3 && craftingMenu.getInputGridSlots().stream().allMatch(slot -> slot.getItem().isEmpty()));
    }

    /**
     * Turns the limited-crafting game rule on for the manual crafting checks and always puts the
     * saved value back, even when a check or click throws.
     */
    private void crafting(MinecraftServer server, ServerPlayer player) {
        var rules = server.overworld().getGameRules();
        boolean original = rules.get(GameRules.LIMITED_CRAFTING);
        try {
            rules.set(GameRules.LIMITED_CRAFTING, true, server);
            player.getInventory().clearContent();
            CraftingMenu horizontal = new CraftingMenu(119, player.getInventory(), ContainerLevelAccess.create(server.overworld(), BlockPos.ZERO));
            player.containerMenu = horizontal;
            horizontal.getInputGridSlots().get(0).set(new ItemStack(Items.OAK_LOG, 3));
            check("manual_workbench_crafting_with_disabled_book_and_limited_rule", () -> horizontal.getResultSlot().getItem().is(Items.OAK_PLANKS) && horizontal.getResultSlot().getItem().getCount()==4);
            // A quick-move click on slot 0, the result slot, shift-crafts as often as the inputs
            // allow: 3 logs × 4 planks = 12 planks, leaving the grid empty.
            horizontal.clicked(0, 0, ContainerInput.QUICK_MOVE, player);
            check("native_workbench_shiftcraft_all_three_logs", () -> player.getInventory().countItem(Items.OAK_PLANKS)==12 && horizontal.getInputGridSlots().stream().allMatch(slot -> slot.getItem().isEmpty()));

            player.getInventory().clearContent();
            CraftingMenu cake = new CraftingMenu(120, player.getInventory(), ContainerLevelAccess.create(server.overworld(), BlockPos.ZERO));
            player.containerMenu = cake;
            // The nine items fill the 3×3 grid row by row in the order given.
            var cakeItems = List.of(Items.MILK_BUCKET, Items.MILK_BUCKET, Items.MILK_BUCKET, Items.SUGAR, Items.EGG, Items.SUGAR, Items.WHEAT, Items.WHEAT, Items.WHEAT);
            for (int i=0; i<9; i++) cake.getInputGridSlots().get(i).set(new ItemStack(cakeItems.get(i)));
            check("manual_cake_recipe_content_preserved", () -> cake.getResultSlot().getItem().is(Items.CAKE));
            cake.clicked(0, 0, ContainerInput.QUICK_MOVE, player);
            // Shift-crafting the cake must put 1 cake into the inventory and leave the three
            // emptied milk buckets in the grid as remainders, summed across slots, with nothing
            // left in the result slot.
            check("shiftcraft_container_remainders_preserved", () -> player.getInventory().countItem(Items.CAKE)==1 && cake.getInputGridSlots().stream().filter(slot -> slot.getItem().is(Items.BUCKET)).mapToInt(slot -> slot.getItem().getCount()).sum()==3 && cake.getResultSlot().getItem().isEmpty());

            player.getInventory().clearContent();
            player.containerMenu = player.inventoryMenu;
            var playerSlots = player.inventoryMenu.getInputGridSlots();
            // The 2×2 grid slots are emptied one by one before the logs are placed, so that
            // leftover items cannot change the recipe.
            for (Slot slot : playerSlots) slot.set(ItemStack.EMPTY);
            playerSlots.get(0).set(new ItemStack(Items.OAK_LOG, 2));
            // Slot 0 of the inventory menu is its crafting result; 2 logs × 4 planks = 8 planks
            // are expected in the inventory with the 2×2 grid emptied.
            player.inventoryMenu.clicked(0, 0, ContainerInput.QUICK_MOVE, player);
            check("native_player_two_by_two_shiftcraft_preserved", () -> player.getInventory().countItem(Items.OAK_PLANKS)==8 && playerSlots.stream().allMatch(slot -> slot.getItem().isEmpty()));
        } finally { rules.set(GameRules.LIMITED_CRAFTING, original, server); }
    }
}
