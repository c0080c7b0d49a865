/*
 * Runs an in-server acceptance suite that checks a legacy content bridge against the live game,
 * writing the outcome as a JSON report. Fixture JSON drives checks of id crosswalks, recipes,
 * fuels, foods, tools, blocks and a smithing station. Every check goes through check(), which
 * records a named boolean and turns exceptions into failures, so one broken case never stops the
 * run. run() must be called on the server thread: it leases fixture chunks, changes blocks only
 * through put() so cleanup() can restore them in reverse, spawns a fake player, and always cleans
 * up and reports in finally. reload() is a separate later pass that rereads the smithing NBT file
 * written by run().
 */
package hu.belnevik.futurepreservation;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.authlib.GameProfile;
import com.mojang.serialization.JsonOps;

import hu.belnevik.futurepreservation.trident.NativeFixtureChunks;
import hu.belnevik.futurepreservation.worldgen.WorldgenBlock;

import io.netty.channel.Channel;
import io.netty.channel.embedded.EmbeddedChannel;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderSet;
import net.minecraft.core.component.DataComponentExactPredicate;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.network.Connection;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ClientInformation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.CommonListenerCookie;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.TagKey;
import net.minecraft.util.ProblemReporter;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.EquipmentSlotGroup;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.animal.cow.Cow;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.projectile.arrow.Arrow;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.inventory.FurnaceMenu;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.item.FoodOnAStickItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.JukeboxSong;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.component.Consumable;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.item.crafting.AbstractCookingRecipe;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.item.crafting.RepairItemRecipe;
import net.minecraft.world.item.crafting.SingleRecipeInput;
import net.minecraft.world.item.crafting.SmithingRecipe;
import net.minecraft.world.item.crafting.SmithingRecipeInput;
import net.minecraft.world.item.enchantment.Enchantable;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.item.equipment.Equippable;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.entity.AbstractFurnaceBlockEntity;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.FurnaceBlockEntity;
import net.minecraft.world.level.block.entity.JukeboxBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.storage.TagValueOutput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Instances are single-use: each entry point builds a fresh one, so the maps and lists below hold
 * state for one pass only, and player, level and server are assigned during that pass.
 */
public final class FuturePreservationChecks {
    /**
     * Check name to result, in first-recorded order; a repeated name overwrites the earlier result
     * in place, while the earlier error text stays in errors.
     */
    private final Map<String, Boolean> checks = new LinkedHashMap<>();
    /**
     * Failure messages; any entry here makes the report fail, including exceptions thrown outside
     * any check.
     */
    private final List<String> errors = new ArrayList<>();
    /**
     * Free-form evidence copied into the report's details object; values are maps, lists, strings,
     * numbers or booleans that Gson can serialize.
     */
    private final Map<String, Object> details = new LinkedHashMap<>();
    /**
     * Per-recipe evidence of which crafting recipe the native RecipeManager actually picks for a
     * fixture grid, keyed by the fixture recipe id.
     */
    private final Map<String, Map<String, Object>> recipeSelections = new LinkedHashMap<>();
    /**
     * Original state of every position touched by put(). putIfAbsent keeps the first, truly
     * original state even when a position is overwritten several times, as the shared jukebox and
     * campfire position is.
     */
    private final Map<BlockPos, BlockState> restoredBlocks = new LinkedHashMap<>();
    /**
     * Item entities spawned by tests (jukebox ejection, bowl drops, block breaks); cleanup()
     * discards them so fixture loot does not stay in the world.
     */
    private final List<ItemEntity> fixtureDrops = new ArrayList<>();
    /**
     * Netty channel backing the fake player's connection; released in cleanup().
     */
    private EmbeddedChannel channel;
    /**
     * Chunk hold around BASE, acquired at the start of run() and closed last in cleanup().
     */
    private NativeFixtureChunks.Lease chunkLease;
    private ServerPlayer player;
    private ServerLevel level;
    private MinecraftServer server;
    /**
     * Fixture origin high in the overworld; tests use positions from BASE to BASE+6 on x and up to
     * +2 on y, which run() requires to be air before any block is placed.
     */
    private static final BlockPos BASE = new BlockPos(80, 240, 80);
    /**
     * Relative to the server working directory: run() writes the smithing station NBT here and
     * reload() reads it back, so the reload pass only works after a main pass has written it.
     */
    private static final Path BANK_FILE = Path.of("qa/legacy-preservation-future-smithing.dat");

    /**
     * Check body; unlike Supplier it may throw checked exceptions, which check() converts into a
     * failed result.
     */
    private interface Gate {
        boolean run() throws Exception;
    }

    /**
     * Records one named result. A false return adds 'name: false' to errors. Any Throwable,
     * including Errors, stores false, adds the exception text and prints the trace, so later
     * checks still run.
     */
    private void check(String name, Gate gate) {
        try {
            boolean result = gate.run();
            checks.put(name, result);
            if (!result) {
                errors.add(name + ": false");
            }
        } catch (Throwable failure) {
            checks.put(name, false);
            errors.add(name + ": " + failure);
            failure.printStackTrace();
        }
    }

    /**
     * Parses the bundled fixture JSON from the classpath. A missing resource surfaces as a
     * NullPointerException from requireNonNull and, like a parse error, is rethrown as
     * IllegalStateException. aliases() calls this again rather than reusing run()'s copy.
     */
    private static JsonObject fixtures() {
        try (InputStreamReader reader = new InputStreamReader(Objects.requireNonNull(
                        FuturePreservationChecks.class.getResourceAsStream("/META-INF/future-qa-fixtures.json")),
                StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(reader).getAsJsonObject();
        } catch (Exception failure) {
            throw new IllegalStateException(failure);
        }
    }

    /**
     * Entry for the main pass; a new instance keeps results of earlier runs out of this report.
     */
    public static void runServer(MinecraftServer server) {
        new FuturePreservationChecks().run(server);
    }

    /**
     * Entry for the second pass, which only rereads the smithing file written by an earlier
     * runServer call.
     */
    public static void runServerReload(MinecraftServer server) {
        new FuturePreservationChecks().reload(server);
    }

    /**
     * Order matters. Recipe and registry checks make no world changes and run first. The
     * empty-area guard runs before the actor is created and before any put(). fuels() needs the
     * player's inventory for its furnace menu, and every block-placing test relies on
     * restoredBlocks for undo.
     */
    private void run(MinecraftServer server) {
        this.server = server;
        level = server.overworld();
        try {
            // World changes, entity spawning and the recipe manager are driven directly, so a call
            // from another thread is rejected before anything is touched.
            if (!server.isSameThread()) {
                throw new IllegalStateException("Future QA requires server thread");
            }
            // The lease comes first so the fixture chunks are loaded for every later block and
            // entity operation; cleanup() closes it even if a later step throws.
            chunkLease = NativeFixtureChunks.acquire(level, BASE);
            JsonObject fixtures = fixtures();
            // Guards the fixture file's shape: 228 recipes is the 210 crafting, 9 smithing and 9
            // smelting entries that recipes() counts separately, with 8 archived entries
            // alongside.
            check("fixtures_303_holders_210_crafting_9_smithing_9_smelting_8_archived", () ->
                    fixtures.getAsJsonObject("crosswalk").size() == 303
                            && fixtures.getAsJsonArray("recipes").size() == 228
                            && fixtures.getAsJsonArray("archived").size() == 8);
            crosswalk(fixtures.getAsJsonObject("crosswalk"));
            // External collectors return a map whose 'checks' sub-map is flattened into this
            // report as individual checks; if that value is not a map, it is ignored and only the
            // summary flag checked below decides.
            Map<String, Object> recipeDiagnostics = FutureRecipeBridgeDiagnostics.capture(server);
            details.put("recipe_bridge_pack_diagnostics", recipeDiagnostics);
            if (recipeDiagnostics.get("checks") instanceof Map<?, ?> diagnosticChecks) {
                for (Map.Entry<?, ?> entry : diagnosticChecks.entrySet()) {
                    // An entry passes only when its value is exactly Boolean.TRUE; strings, nulls
                    // or other values fail.
                    check(String.valueOf(entry.getKey()), () -> Boolean.TRUE.equals(entry.getValue()));
                }
            }
            check("native_recipe_bridge_diagnostics_all_configured_collected", () ->
                    Boolean.TRUE.equals(recipeDiagnostics.get("diagnostic_collection_complete")));
            // The same flattening for the packaged block-state validation, whose overall verdict
            // is its 'passed' entry.
            Map<String, Object> blockStateEvidence = FutureBlockStateChecks.capture(server);
            details.put("packaged_blockstate_validation", blockStateEvidence);
            if (blockStateEvidence.get("checks") instanceof Map<?, ?> blockStateChecks) {
                for (Map.Entry<?, ?> entry : blockStateChecks.entrySet()) {
                    check(String.valueOf(entry.getKey()), () -> Boolean.TRUE.equals(entry.getValue()));
                }
            }
            check("packaged_blockstate_validation_complete", () ->
                    Boolean.TRUE.equals(blockStateEvidence.get("passed")));
            ingredientParser();
            recipes(fixtures.getAsJsonArray("recipes"));
            recipeBridgeRegressions();
            archived(fixtures.getAsJsonArray("archived"));
            // Refuses to place fixtures over anything but air in the 7 by 3 strip in BASE's z
            // plane. The exception skips every world test, but the finally block still cleans up
            // and reports.
            for (int x = 0; x <= 6; x++) {
                for (int y = 0; y <= 2; y++) {
                    if (!level.getBlockState(BASE.offset(x, y, 0)).isAir()) {
                        throw new IllegalStateException("Native QA fixture area must be empty: " + BASE.offset(x, y, 0));
                    }
                }
            }
            // The actor must exist before fuels(), which opens a furnace menu on its inventory.
            player = actor();
            check("fixture_actor_registered_in_native_level", () ->
                    level.getEntity(player.getUUID()) == player);
            fuels();
            sourceItems();
            stews(fixtures.getAsJsonObject("stews"));
            tools();
            shapes(fixtures.getAsJsonObject("crosswalk"));
            smithing();
            campfire();
            aliases();
            // The hash is copied from the fixture file, not computed here.
            details.put("original_jar_sha256", fixtures.get("original_jar_sha256").getAsString());
            // Both flags are reported as false unconditionally, marking that this pass covered
            // neither a real client nor a restart in a separate JVM.
            details.put("native_client_tested", false);
            details.put("full_separate_jvm_reload_tested", false);
        } catch (Throwable failure) {
            errors.add(failure.toString());
            failure.printStackTrace();
        } finally {
            // Cleanup runs before report() so that the actor-removal check it adds is included in
            // the written file.
            cleanup();
            report("qa/legacy-preservation-future.json");
        }
    }

    /**
     * Builds a server-side player with a fixed UUID and name. Its connection wraps an
     * EmbeddedChannel and drops every outgoing packet, so game code that sends packets to the
     * player works without a client. The player is placed one block above BASE in survival mode
     * and added to the level, so entity lookups by UUID find it.
     */
    private ServerPlayer actor() {
        GameProfile profile = new GameProfile(
                UUID.fromString("8bd24cdf-a595-48b4-883f-8dddcb1d2267"), "Future-QA");
        ServerPlayer created = new ServerPlayer(server, level, profile, ClientInformation.createDefault());
        channel = new EmbeddedChannel();
        // Overrides channel() to return the embedded channel stored in the field, which is
        // assigned just above and so is set before the connection is used.
        Connection connection = new Connection(PacketFlow.SERVERBOUND) {
            @Override
            public Channel channel() {
                return FuturePreservationChecks.this.channel;
            }
        };
        created.connection = new ServerGamePacketListenerImpl(
                server, connection, created, CommonListenerCookie.createInitial(profile, false)) {
            // Empty override: packets meant for the fake client are discarded instead of being
            // written.
            @Override
            public void send(Packet<?> packet) {
            }
        };
        created.setPos(BASE.getX() + 0.5, BASE.getY() + 1.0, BASE.getZ() + 0.5);
        created.setGameMode(GameType.SURVIVAL);
        level.addNewPlayer(created);
        return created;
    }

    /**
     * The only way tests change blocks. The first call for a position remembers its prior state.
     * Flag 3 sends neighbour updates and client sync, which the water-above campfire test depends
     * on.
     */
    private void put(BlockPos position, BlockState state) {
        restoredBlocks.putIfAbsent(position, level.getBlockState(position));
        level.setBlock(position, state, Block.UPDATE_ALL);
    }

    /**
     * Undo order: remove the actor, empty smithing stations so restoring their position spills
     * nothing, restore positions in reverse, discard recorded drops, then release the channel and
     * the chunk lease. Every step is null-guarded because run() may fail before any of these
     * exist.
     */
    private void cleanup() {
        if (level != null) {
            if (player != null) {
                level.removePlayerImmediately(player, Entity.RemovalReason.DISCARDED);
                check("fixture_actor_removed_after_native_tests", () ->
                        level.getEntity(player.getUUID()) == null);
            }
            for (BlockPos position : restoredBlocks.keySet()) {
                if (level.getBlockEntity(position) instanceof LegacySmithingEntity smithing) {
                    smithing.clearContent();
                }
            }
            // Reversing the insertion order restores the last newly touched position first. Each
            // restore uses the earliest saved state, so a position overwritten several times still
            // returns to its original.
            ArrayList<Map.Entry<BlockPos, BlockState>> entries = new ArrayList<>(restoredBlocks.entrySet());
            Collections.reverse(entries);
            for (Map.Entry<BlockPos, BlockState> entry : entries) {
                level.setBlock(entry.getKey(), entry.getValue(), Block.UPDATE_ALL);
            }
            // Removes only the items that tests spawned and recorded; other entities in the area
            // are left alone.
            for (ItemEntity drop : fixtureDrops) {
                drop.discard();
            }
        }
        if (channel != null) {
            channel.finishAndReleaseAll();
        }
        if (chunkLease != null) {
            chunkLease.close();
        }
    }

    /**
     * Writes checks, errors and details as pretty-printed JSON to the given path, relative to the
     * working directory. A run passes only with at least one recorded check and an empty error
     * list, so a run that aborted before any check fails. Write failures are rethrown as
     * IllegalStateException.
     */
    private void report(String resourcePath) {
        LinkedHashMap<String, Object> data = new LinkedHashMap<>();
        data.put("checks", checks);
        data.put("errors", errors);
        data.put("details", details);
        data.put("passed", !checks.isEmpty() && errors.isEmpty());
        try {
            Files.createDirectories(Path.of("qa"));
            Files.writeString(Path.of(resourcePath), new GsonBuilder().setPrettyPrinting().create().toJson(data));
        } catch (Exception failure) {
            throw new IllegalStateException(failure);
        }
    }

    /**
     * Looks up a registry item by its identifier text and fails loudly instead of falling back. An
     * unregistered id throws, and an id that names air is rejected too, so fixtures never compare
     * against an empty item.
     */
    private static Item item(String value) {
        Identifier id = Identifier.parse(value);
        if (!BuiltInRegistries.ITEM.containsKey(id)) {
            throw new IllegalArgumentException("Unregistered input/output " + value);
        }
        Item result = BuiltInRegistries.ITEM.getValue(id);
        if (result == Items.AIR) {
            throw new IllegalArgumentException("AIR input/output " + value);
        }
        return result;
    }

    /**
     * Applies one named block-state property given in string form. An unknown property throws
     * here; an unparsable value throws in withValue through orElseThrow.
     */
    private static BlockState with(BlockState state, String name, String value) {
        Property<?> property = state.getBlock().getStateDefinition().getProperty(name);
        if (property == null) {
            throw new IllegalArgumentException("Missing property " + name + " on " + state);
        }
        return withValue(state, property, value);
    }

    /**
     * Generic helper that binds the property's value type T, so setValue type-checks for a
     * wildcard Property.
     */
    private static <T extends Comparable<T>> BlockState withValue(
            BlockState state, Property<T> property, String name) {
        return state.setValue(property, property.getValue(name).orElseThrow());
    }

    /**
     * One check per crosswalk entry: the legacy raw id must resolve to the fixture's target. For
     * blocks, the target must be registered, resolveBlock must return that exact block, and every
     * fixture state property must apply and leave a non-air state. Items compare the resolved
     * item. Effects and biomes only need the target registered, biomes in the server's dynamic
     * registry. Any other kind fails.
     */
    private void crosswalk(JsonObject mappings) {
        for (Map.Entry<String, JsonElement> entry : mappings.entrySet()) {
            String raw = entry.getKey();
            JsonObject metadata = entry.getValue().getAsJsonObject();
            check("crosswalk/" + raw, () -> {
                Identifier target = Identifier.parse(metadata.get("target").getAsString());
                String kind = metadata.get("kind").getAsString();
                if (kind.equals("block")) {
                    if (!BuiltInRegistries.BLOCK.containsKey(target)) {
                        return false;
                    }
                    Block resolved = BuiltInRegistries.BLOCK.getValue(target);
                    if (FuturePreservation.resolveBlock(raw) != resolved) {
                        return false;
                    }
                    BlockState state = resolved.defaultBlockState();
                    for (Map.Entry<String, JsonElement> property : metadata.getAsJsonObject("state").entrySet()) {
                        state = with(state, property.getKey(), property.getValue().getAsString());
                    }
                    return !state.isAir();
                }
                if (kind.equals("item")) {
                    return FuturePreservation.resolveItem(raw) == item(target.toString());
                }
                if (kind.equals("effect")) {
                    return BuiltInRegistries.MOB_EFFECT.containsKey(target);
                }
                if (kind.equals("biome")) {
                    return server.registryAccess().lookupOrThrow(Registries.BIOME).containsKey(target);
                }
                return false;
            });
        }
    }

    /**
     * Turns one fixture ingredient into a sample stack. Arrays parse every alternative, so a bad
     * one still throws, but return the first; an empty array throws. Objects must be a legacy
     * component predicate. Strings starting with # take the first member of an item tag, and other
     * strings are item ids looked up through item().
     */
    private ItemStack ingredient(JsonElement element) {
        if (element.isJsonArray()) {
            ItemStack alternative = null;
            for (JsonElement nested : element.getAsJsonArray()) {
                ItemStack stack = ingredient(nested);
                if (alternative == null) {
                    alternative = stack;
                }
            }
            return Objects.requireNonNull(alternative, "Empty ingredient alternatives");
        }
        if (element.isJsonObject()) {
            JsonObject object = element.getAsJsonObject();
            // The key set must be exactly these three, so both missing and extra keys are
            // rejected, and each value must have the JSON type shown.
            if (!object.keySet().equals(Set.of("type", "items", "components"))
                    || !object.get("type").isJsonPrimitive()
                    || !object.getAsJsonPrimitive("type").isString()
                    || !object.get("type").getAsString().equals("futureminecraf:legacy_components")
                    || !object.get("items").isJsonPrimitive()
                    || !object.getAsJsonPrimitive("items").isString()
                    || !object.get("components").isJsonObject()) {
                throw new IllegalArgumentException("Unsupported ingredient object " + object);
            }
            // Parsed with a registry-aware context so component ids resolve against the server; an
            // unknown component makes the codec fail and getOrThrow throw.
            DataComponentExactPredicate components = DataComponentExactPredicate.CODEC.parse(
                    server.registryAccess().createSerializationContext(JsonOps.INSTANCE),
                    object.get("components")).getOrThrow();
            if (components.isEmpty()) {
                throw new IllegalArgumentException("Empty legacy component predicate");
            }
            Item matched = item(object.get("items").getAsString());
            // Builds the sample by applying the predicate as a patch, then testing it again. This
            // proves the predicate describes a stack that can exist: minecraft:damage 0 on a
            // fishing rod yields an undamaged rod that passes.
            ItemStack sample = new ItemStack(matched);
            sample.applyComponentsAndValidate(components.asPatch());
            if (!components.test(sample)) {
                throw new IllegalArgumentException("Unsatisfied legacy component predicate " + object);
            }
            return sample;
        }
        if (element.isJsonPrimitive() && element.getAsJsonPrimitive().isString()) {
            String value = element.getAsString();
            if (value.startsWith("#")) {
                TagKey<Item> tag = TagKey.create(Registries.ITEM, Identifier.parse(value.substring(1)));
                HolderSet.Named<Item> holders = BuiltInRegistries.ITEM.get(tag)
                        .orElseThrow(() -> new IllegalArgumentException("Missing tag " + value));
                // Tag order decides which member is used; an empty tag throws
                // NoSuchElementException from orElseThrow.
                return new ItemStack(holders.stream().findFirst().orElseThrow().value());
            }
            return new ItemStack(item(value));
        }
        throw new IllegalArgumentException("Unsupported ingredient " + element);
    }

    private void ingredientParser() {
        // Positive case: the exact-damage predicate must yield a single fishing rod whose damage
        // component is 0.
        check("ingredient_parser_legacy_components_exact_damage", () -> {
            ItemStack result = ingredient(JsonParser.parseString(
                    "{\"type\":\"futureminecraf:legacy_components\",\"items\":\"minecraft:fishing_rod\",\"components\":{\"minecraft:damage\":0}}"));
            return result.is(Items.FISHING_ROD) && result.getCount() == 1
                    && Objects.equals(result.get(DataComponents.DAMAGE), 0);
        });
        // Each forbidden input must throw a RuntimeException: no keys, a wrong key, an unknown
        // type, an unknown component, and an extra key. If any of them returns normally, the check
        // fails at once.
        check("ingredient_parser_rejects_unknown_objects", () -> {
            for (String forbidden : List.of(
                    "{}",
                    "{\"item\":\"minecraft:fishing_rod\"}",
                    "{\"type\":\"unknown:ingredient\",\"items\":\"minecraft:fishing_rod\",\"components\":{\"minecraft:damage\":0}}",
                    "{\"type\":\"futureminecraf:legacy_components\",\"items\":\"minecraft:fishing_rod\",\"components\":{\"unknown:component\":0}}",
                    "{\"type\":\"futureminecraf:legacy_components\",\"items\":\"minecraft:fishing_rod\",\"components\":{\"minecraft:damage\":0},\"ignored\":true}")) {
                try {
                    ingredient(JsonParser.parseString(forbidden));
                    return false;
                } catch (RuntimeException expected) {
                    // Required rejection path.
                }
            }
            return true;
        });
    }

    /**
     * For each recipe fixture, counts its type, finds the recipe with the same id in the native
     * RecipeManager, and checks that it accepts a grid built from the fixture and produces the
     * expected item and count. Crafting fixtures also get selection, alternative and missing-slot
     * checks; smithing and cooking fixtures check matching and output only. Counting happens
     * outside the check lambdas, so the totals include fixtures whose checks fail.
     */
    private void recipes(JsonArray recipeFixtures) {
        int crafting = 0;
        int smithing = 0;
        int smelting = 0;
        for (JsonElement fixture : recipeFixtures) {
            JsonObject metadata = fixture.getAsJsonObject();
            String id = metadata.get("id").getAsString();
            JsonObject definition = metadata.getAsJsonObject("recipe");
            String type = definition.get("type").getAsString();
            // Any type with the minecraft:crafting prefix counts as crafting, shaped or shapeless;
            // types outside the three families are not counted.
            if (type.startsWith("minecraft:crafting")) crafting++;
            else if (type.equals("minecraft:smithing_transform")) smithing++;
            else if (type.equals("minecraft:smelting")) smelting++;
            check("recipe/" + id, () -> {
                Item expected = item(metadata.get("expected").getAsString());
                int expectedCount = metadata.get("count").getAsInt();
                RecipeHolder<?> holder = server.getRecipeManager()
                        .byKey(ResourceKey.create(Registries.RECIPE, Identifier.parse(id)))
                        .orElseThrow(() -> new IllegalStateException("Native recipe missing " + id));
                Recipe<?> recipe = holder.value();
                ItemStack output;
                if (recipe instanceof CraftingRecipe craftingRecipe) {
                    // Fixture grids are always 3 by 3, flattened row by row with slot index y * 3
                    // + x. A two-row pattern 'AB','C ' fills slots 0, 1 and 3 and leaves the rest
                    // empty.
                    ArrayList<ItemStack> grid = new ArrayList<>(Collections.nCopies(9, ItemStack.EMPTY));
                    // Remembers the raw JSON behind every filled slot, so alternatives can be
                    // swapped in and one slot emptied later.
                    HashMap<Integer, JsonElement> variableSlots = new HashMap<>();
                    if (definition.has("pattern")) {
                        JsonArray pattern = definition.getAsJsonArray("pattern");
                        JsonObject key = definition.getAsJsonObject("key");
                        for (int y = 0; y < pattern.size(); y++) {
                            String row = pattern.get(y).getAsString();
                            for (int x = 0; x < row.length(); x++) {
                                char symbol = row.charAt(x);
                                if (symbol != ' ') {
                                    JsonElement value = key.get(String.valueOf(symbol));
                                    grid.set(y * 3 + x, ingredient(value));
                                    variableSlots.put(y * 3 + x, value);
                                }
                            }
                        }
                    } else {
                        // Shapeless ingredients fill slots from 0 upward in order; more than nine
                        // would throw and fail the check.
                        JsonArray ingredients = definition.getAsJsonArray("ingredients");
                        for (int i = 0; i < ingredients.size(); i++) {
                            grid.set(i, ingredient(ingredients.get(i)));
                            variableSlots.put(i, ingredients.get(i));
                        }
                    }
                    // The fixture recipe must accept its own grid before anything else is
                    // measured; its assembled result becomes the reference output for the later
                    // comparisons.
                    CraftingInput singleInput = CraftingInput.of(3, 3, grid);
                    if (!craftingRecipe.matches(singleInput, level)) {
                        return false;
                    }
                    output = craftingRecipe.assemble(singleInput);
                    // Asks the manager which crafting recipe it would pick for this grid, which
                    // can differ from the requested one when several recipes overlap; the double
                    // cast only narrows the generic type.
                    @SuppressWarnings("unchecked")
                    Optional<RecipeHolder<CraftingRecipe>> selected =
                            (Optional<RecipeHolder<CraftingRecipe>>) (Optional<?>) server.getRecipeManager()
                            .getRecipeFor(RecipeType.CRAFTING, singleInput, level);
                    LinkedHashMap<String, Object> evidence = new LinkedHashMap<>();
                    evidence.put("requested_recipe", id);
                    evidence.put("expected_output", metadata.get("expected").getAsString());
                    evidence.put("expected_count", expectedCount);
                    evidence.put("grid", grid.stream().map(ItemStack::toString).toList());
                    evidence.put("selected_present", selected.isPresent());
                    // same_output compares the chosen recipe's assembled item and count with the
                    // fixture. requested_holder_selected is recorded as evidence only and feeds no
                    // check.
                    if (selected.isPresent()) {
                        RecipeHolder<CraftingRecipe> selectedHolder = selected.get();
                        ItemStack selectedOutput = selectedHolder.value().assemble(singleInput);
                        evidence.put("selected_recipe", selectedHolder.id().identifier().toString());
                        evidence.put("actual_output", BuiltInRegistries.ITEM.getKey(selectedOutput.getItem()).toString());
                        evidence.put("actual_count", selectedOutput.getCount());
                        evidence.put("actual_components", selectedOutput.toString());
                        evidence.put("same_output",
                                selectedOutput.is(expected) && selectedOutput.getCount() == expectedCount);
                        evidence.put("requested_holder_selected", selectedHolder.id().equals(holder.id()));
                    } else {
                        evidence.put("same_output", false);
                    }
                    // Scans every loaded recipe and assembles each crafting recipe that matches
                    // the same grid. The grid counts as preserved only if every such candidate
                    // gives the expected item and count and at least one candidate matched, so a
                    // conflicting recipe cannot stay hidden behind selection order.
                    ArrayList<Map<String, Object>> matchingOutputs = new ArrayList<>();
                    boolean allMatchingOutputsPreserved = true;
                    for (RecipeHolder<?> candidate : server.getRecipeManager().getRecipes()) {
                        if (candidate.value() instanceof CraftingRecipe candidateRecipe && candidateRecipe.matches(singleInput, level)) {
                            ItemStack candidateOutput = candidateRecipe.assemble(singleInput);
                            boolean same = candidateOutput.is(expected) && candidateOutput.getCount() == expectedCount;
                            allMatchingOutputsPreserved &= same;
                            matchingOutputs.add(Map.of(
                                    "recipe", candidate.id().identifier().toString(),
                                    "output", BuiltInRegistries.ITEM.getKey(candidateOutput.getItem()).toString(),
                                    "count", candidateOutput.getCount(),
                                    "same_output", same));
                        }
                    }
                    evidence.put("all_native_matching_candidates", matchingOutputs);
                    evidence.put("all_native_matching_candidates_same_output",
                            allMatchingOutputsPreserved && !matchingOutputs.isEmpty());
                    // Registered as a separate named check from inside this check, so it and the
                    // selection check below appear only when the grid matched the requested
                    // recipe.
                    check("all_matching_recipe_outputs_preserved/" + id, () ->
                            Boolean.TRUE.equals(evidence.get("all_native_matching_candidates_same_output")));
                    evidence.put("priority_modified_by_this_QA", false);
                    evidence.put("acceptance_stage",
                            "native RecipeManager selected output/count gate");
                    recipeSelections.put(id, evidence);
                    check("actual_recipe_manager_selection/" + id, () ->
                            Boolean.TRUE.equals(evidence.get("same_output")));
                    // For slots whose key was a list of alternatives, tries each alternative alone
                    // in that slot while the others keep their first choice. The recipe must still
                    // match and produce a stack equal in item, count and components to the
                    // reference output.
                    for (Map.Entry<Integer, JsonElement> variant : variableSlots.entrySet()) {
                        if (variant.getValue().isJsonArray()) {
                            for (JsonElement alternative : variant.getValue().getAsJsonArray()) {
                                ArrayList<ItemStack> alternatives = new ArrayList<>(grid);
                                alternatives.set(variant.getKey(), ingredient(alternative));
                                CraftingInput alternativeInput = CraftingInput.of(3, 3, alternatives);
                                if (!craftingRecipe.matches(alternativeInput, level)
                                        || !ItemStack.matches(output, craftingRecipe.assemble(alternativeInput))) {
                                    return false;
                                }
                            }
                        }
                    }
                    // Empties one filled slot, whichever key the HashMap yields first, and
                    // requires the recipe to reject the grid, showing the slot is required. With
                    // no filled slots, next() throws and the check records false.
                    ArrayList<ItemStack> missing = new ArrayList<>(grid);
                    missing.set(variableSlots.keySet().iterator().next(), ItemStack.EMPTY);
                    if (craftingRecipe.matches(CraftingInput.of(3, 3, missing), level)) {
                        return false;
                    }
                } else if (recipe instanceof SmithingRecipe smithingRecipe) {
                    // Smithing fixtures are tested with an empty template slot, so the recipe must
                    // match with only base and addition.
                    SmithingRecipeInput singleInput = new SmithingRecipeInput(
                            ItemStack.EMPTY,
                            ingredient(definition.get("base")),
                            ingredient(definition.get("addition")));
                    if (!smithingRecipe.matches(singleInput, level)) {
                        return false;
                    }
                    output = smithingRecipe.assemble(singleInput);
                } else if (recipe instanceof AbstractCookingRecipe cooking) {
                    SingleRecipeInput singleInput = new SingleRecipeInput(ingredient(definition.get("ingredient")));
                    // Cooking fixtures must match, report exactly the fixture's experience
                    // compared as a float, and use a cooking time of 200 ticks.
                    if (!cooking.matches(singleInput, level)
                            || cooking.experience() != definition.get("experience").getAsFloat()
                            || cooking.cookingTime() != 200) {
                        return false;
                    }
                    output = cooking.assemble(singleInput);
                } else {
                    // Any other recipe class fails the fixture.
                    return false;
                }
                // The final comparison checks item and count only; output components are compared
                // only in the alternative-slot loop above.
                return output.is(expected) && output.getCount() == expectedCount;
            });
        }
        // Copies into effectively final locals so the counts can be read inside the totals lambda.
        final int finalCrafting = crafting;
        final int finalSmithing = smithing;
        final int finalSmelting = smelting;
        check("native_recipe_fixture_totals", () -> finalCrafting == 210 && finalSmithing == 9 && finalSmelting == 9);
        details.put("crafting_native_grid_fixtures", crafting);
        details.put("smithing_native_fixtures", smithing);
        details.put("smelting_native_fixtures", smelting);
        details.put("recipe_manager_selection", recipeSelections);
        // Lists the ids of crafting fixtures whose actually selected recipe gave another output,
        // or for which no recipe was selected.
        details.put("recipe_manager_output_mismatches", recipeSelections.entrySet().stream()
                .filter(entry -> !Boolean.TRUE.equals(entry.getValue().get("same_output")))
                .map(Map.Entry::getKey).toList());
    }

    /**
     * Archived fixtures name recipe files that must stay unloaded. The recipe id is the file name
     * without its directory and last five characters, so 'recipes/oldthing.json' becomes
     * 'oldthing' under the futureminecraf namespace. It must be absent, the entry must be flagged
     * as not a removed feature, and it must list at least one unregistered original id.
     */
    private void archived(JsonArray archivedFixtures) {
        for (JsonElement fixture : archivedFixtures) {
            JsonObject metadata = fixture.getAsJsonObject();
            String original = metadata.get("original").getAsString();
            String recipe = original.substring(original.lastIndexOf('/') + 1, original.length() - 5);
            check("archived_unresolvable/" + recipe, () ->
                    server.getRecipeManager().byKey(ResourceKey.create(
                            Registries.RECIPE, Identifier.parse("futureminecraf:" + recipe))).isEmpty()
                            && metadata.get("not_a_removed_operational_feature").getAsBoolean()
                            && metadata.getAsJsonArray("unregistered_original_ids").size() > 0);
        }
    }

    /**
     * Guards against bridge recipes taking over vanilla grids. For cobblestone and cobbled
     * deepslate, the hoe grid puts stone in slots 0 and 1 and the pickaxe grid in 0, 1 and 2, with
     * sticks in the centre column at 4 and 7. The manager must choose the vanilla
     * minecraft:stone_hoe or stone_pickaxe recipe and output one of that item.
     */
    private void recipeBridgeRegressions() {
        for (String stone : List.of("cobblestone", "cobbled_deepslate")) {
            for (String tool : List.of("hoe", "pickaxe")) {
                check("modern_vanilla_stone_tool_preserved/" + stone + "/" + tool, () -> {
                    ArrayList<ItemStack> grid = new ArrayList<>(Collections.nCopies(9, ItemStack.EMPTY));
                    int[] heads = tool.equals("hoe") ? new int[] {0, 1} : new int[] {0, 1, 2};
                    for (int slot : heads) grid.set(slot, new ItemStack(item("minecraft:" + stone)));
                    grid.set(4, new ItemStack(Items.STICK));
                    grid.set(7, new ItemStack(Items.STICK));
                    CraftingInput input = CraftingInput.of(3, 3, grid);
                    @SuppressWarnings("unchecked")
                    RecipeHolder<CraftingRecipe> selected =
                            ((Optional<RecipeHolder<CraftingRecipe>>) (Optional<?>)
                                    server.getRecipeManager().getRecipeFor(RecipeType.CRAFTING, input, level)).orElseThrow();
                    ItemStack output = selected.value().assemble(input);
                    details.put("modern_stone_tool_selection/" + stone + "/" + tool, Map.of(
                            "selected_recipe", selected.id().identifier().toString(),
                            "output", output.toString()));
                    return selected.id().identifier().equals(Identifier.parse("minecraft:stone_" + tool))
                            && output.is(item("minecraft:stone_" + tool))
                            && output.getCount() == 1;
                });
            }
        }

        // Two grids of four nether brick blocks and two nether brick items in different layouts.
        // The fence grid has blocks in the outer columns of the top two rows and items in the
        // middle; the wall grid is item, block, item above a full row of blocks. Each must select
        // a recipe giving six of its item, and the two legacy recipes must reject each other's
        // grid.
        List<ItemStack> bricks = List.of(
                new ItemStack(Items.NETHER_BRICKS), new ItemStack(Items.NETHER_BRICK), new ItemStack(Items.NETHER_BRICKS),
                new ItemStack(Items.NETHER_BRICKS), new ItemStack(Items.NETHER_BRICK), new ItemStack(Items.NETHER_BRICKS),
                ItemStack.EMPTY, ItemStack.EMPTY, ItemStack.EMPTY);
        List<ItemStack> wall = List.of(
                new ItemStack(Items.NETHER_BRICK), new ItemStack(Items.NETHER_BRICKS), new ItemStack(Items.NETHER_BRICK),
                new ItemStack(Items.NETHER_BRICKS), new ItemStack(Items.NETHER_BRICKS), new ItemStack(Items.NETHER_BRICKS),
                ItemStack.EMPTY, ItemStack.EMPTY, ItemStack.EMPTY);
        CraftingInput bricksInput = CraftingInput.of(3, 3, bricks);
        CraftingInput wallInput = CraftingInput.of(3, 3, wall);
        check("original_nether_fence_four_blocks_two_items_native_selection", () -> {
            @SuppressWarnings("unchecked")
            RecipeHolder<CraftingRecipe> selected =
                    ((Optional<RecipeHolder<CraftingRecipe>>) (Optional<?>)
                            server.getRecipeManager().getRecipeFor(RecipeType.CRAFTING, bricksInput, level)).orElseThrow();
            ItemStack output = selected.value().assemble(bricksInput);
            details.put("netherbrick_fence_selection", Map.of(
                    "recipe", selected.id().identifier().toString(), "output", output.toString()));
            return output.is(Items.NETHER_BRICK_FENCE) && output.getCount() == 6;
        });
        check("original_nether_wall_four_blocks_two_items_different_grid_native_selection", () -> {
            @SuppressWarnings("unchecked")
            RecipeHolder<CraftingRecipe> selected =
                    ((Optional<RecipeHolder<CraftingRecipe>>) (Optional<?>)
                            server.getRecipeManager().getRecipeFor(RecipeType.CRAFTING, wallInput, level)).orElseThrow();
            ItemStack output = selected.value().assemble(wallInput);
            details.put("netherbrick_wall_selection", Map.of(
                    "recipe", selected.id().identifier().toString(), "output", output.toString()));
            return output.is(FuturePreservation.resolveItem("netherbrickwall")) && output.getCount() == 6;
        });
        check("original_nether_wall_fence_recipes_reject_each_other_grid", () -> {
            // Both recipes are fetched by id and cast to crafting recipes; a missing id throws and
            // fails the check.
            @SuppressWarnings("unchecked")
            CraftingRecipe fenceRecipe = ((RecipeHolder<CraftingRecipe>) (RecipeHolder<?>) server.getRecipeManager()
                    .byKey(ResourceKey.create(Registries.RECIPE,
                            Identifier.parse("futureminecraf:netherbrickfencerecipe")))
                    .orElseThrow()).value();
            @SuppressWarnings("unchecked")
            CraftingRecipe wallRecipe = ((RecipeHolder<CraftingRecipe>) (RecipeHolder<?>) server.getRecipeManager()
                    .byKey(ResourceKey.create(Registries.RECIPE,
                            Identifier.parse("futureminecraf:netherbrickwallrecipe")))
                    .orElseThrow()).value();
            return fenceRecipe.matches(bricksInput, level)
                    && wallRecipe.matches(wallInput, level)
                    && !fenceRecipe.matches(wallInput, level)
                    && !wallRecipe.matches(bricksInput, level);
        });
    }

    /**
     * Checks legacy items against fixed expectations: netherite tools, plain ingredients, armour,
     * the fungus stick and the pigstep disc. Several checks run the item through live code, such
     * as inventory use and jukebox insertion and ejection, with the fake player holding the item
     * in selected slot 7.
     */
    private void sourceItems() {
        for (String tool : List.of("sword", "pickaxe", "axe", "shovel", "hoe")) {
            // Legacy tools must not be repairable with either ingot, yet two equal damaged copies
            // in a 2 by 1 grid must go through the vanilla repair recipe. With the 2031 durability
            // asserted in tools(), each copy keeps 531 points. The sum plus a five percent bonus
            // of 101 gives 1163, so the result has damage 868.
            check("original_tool_no_material_repair_but_same_item_combine/" + tool, () -> {
                Item toolItem = FuturePreservation.resolveItem("netherite" + tool);
                ItemStack damaged = new ItemStack(toolItem);
                damaged.setDamageValue(1500);
                ItemStack intact = damaged.copy();
                if (damaged.isValidRepairItem(new ItemStack(FuturePreservation.resolveItem("netheriteingot")))
                        || damaged.isValidRepairItem(new ItemStack(Items.NETHERITE_INGOT))) {
                    return false;
                }
                CraftingInput input = CraftingInput.of(2, 1, List.of(damaged, intact));
                @SuppressWarnings("unchecked")
                RecipeHolder<CraftingRecipe> selected =
                        ((Optional<RecipeHolder<CraftingRecipe>>) (Optional<?>)
                                server.getRecipeManager().getRecipeFor(RecipeType.CRAFTING, input, level)).orElseThrow();
                ItemStack repaired = selected.value().assemble(input);
                details.put("same_item_tool_repair/" + tool, Map.of(
                        "selected_recipe", selected.id().identifier().toString(),
                        "damage", repaired.getDamageValue(), "count", repaired.getCount()));
                return selected.value() instanceof RepairItemRecipe
                        && repaired.is(toolItem)
                        && repaired.getCount() == 1
                        && repaired.getDamageValue() == 868;
            });
        }
        // Each listed legacy id must be registered under the futureminecraf namespace with its own
        // name, not mapped onto a vanilla item.
        for (String distinct : List.of(
                "bambooitem", "blackdye", "bluedye", "browndye", "honeycomb", "kelpitem",
                "netheriteingot", "netheritescrap", "whitedye", "pigstep", "netheritehelmet",
                "netheritebody", "netheritelegs", "netheriteboots", "warpedfungusonastick")) {
            check("original_item_has_distinct_own_identity/" + distinct, () ->
                    BuiltInRegistries.ITEM.getKey(FuturePreservation.resolveItem(distinct))
                            .equals(Identifier.parse("futureminecraf:" + distinct)));
        }
        // Plain items must be exactly the base Item class, with the default stack size, no damage,
        // dye, damage-resistance or trim-material components, and the base mining speed of 1.0 on
        // stone.
        for (String plain : List.of("bambooitem", "blackdye", "bluedye", "browndye", "honeycomb", "kelpitem", "netheriteingot", "netheritescrap", "whitedye")) {
            check("original_plain_item_contract/" + plain, () -> {
                Item value = FuturePreservation.resolveItem(plain);
                ItemStack stack = new ItemStack(value);
                return value.getClass() == Item.class
                        && stack.getMaxStackSize() == 64
                        && !stack.isDamageableItem()
                        && !stack.has(DataComponents.DYE)
                        && !stack.has(DataComponents.DAMAGE_RESISTANT)
                        && !stack.has(DataComponents.PROVIDES_TRIM_MATERIAL)
                        && stack.getDestroySpeed(Blocks.STONE.defaultBlockState()) == 1.0F;
            });
        }
        // Parallel arrays indexed by piece: helmet, body, legs, boots. Durability and armour
        // points are compared exactly. Every piece must also have 3 toughness, no knockback
        // resistance, enchantability 15 and a silent equip sound, and must not be repairable with
        // either ingot.
        String[] armor = {"netheritehelmet", "netheritebody", "netheritelegs", "netheriteboots"};
        EquipmentSlot[] slots = {EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET};
        int[] durabilities = {407, 592, 555, 481};
        int[] defense = {3, 8, 6, 3};
        for (int index = 0; index < armor.length; index++) {
            final int current = index;
            check("original_armor_exact_values_and_no_modern_extras/" + armor[index], () -> {
                ItemStack stack = new ItemStack(FuturePreservation.resolveItem(armor[current]));
                // Sums all modifier amounts per attribute for the piece's own slot, so armour
                // modifiers of 2 and 1 would count as 3.
                HashMap<Holder<Attribute>, Double> values = new HashMap<>();
                stack.forEachModifier(slots[current], (attribute, modifier) ->
                        values.merge(attribute, modifier.amount(), Double::sum));
                Equippable equippable = Objects.requireNonNull(stack.get(DataComponents.EQUIPPABLE));
                Enchantable enchantable = Objects.requireNonNull(stack.get(DataComponents.ENCHANTABLE));
                details.put("source_armor/" + armor[current], Map.of(
                        "durability", stack.getMaxDamage(),
                        "armor", values.getOrDefault(Attributes.ARMOR, 0.0),
                        "toughness", values.getOrDefault(Attributes.ARMOR_TOUGHNESS, 0.0),
                        "knockback", values.getOrDefault(Attributes.KNOCKBACK_RESISTANCE, 0.0),
                        "enchantment_value", enchantable.value(),
                        "repair_with_original_ingot", stack.isValidRepairItem(
                                new ItemStack(FuturePreservation.resolveItem("netheriteingot")))));
                return stack.getMaxDamage() == durabilities[current]
                        && stack.getMaxStackSize() == 1
                        && values.getOrDefault(Attributes.ARMOR, 0.0) == defense[current]
                        && values.getOrDefault(Attributes.ARMOR_TOUGHNESS, 0.0) == 3
                        && values.getOrDefault(Attributes.KNOCKBACK_RESISTANCE, 0.0) == 0.0
                        && enchantable.value() == 15
                        && !stack.has(DataComponents.DAMAGE_RESISTANT)
                        && equippable.slot() == slots[current]
                        && equippable.equipSound().value() == SoundEvents.EMPTY
                        && !stack.isValidRepairItem(new ItemStack(FuturePreservation.resolveItem("netheriteingot")))
                        && !stack.isValidRepairItem(new ItemStack(Items.NETHERITE_INGOT));
            });
        }

        // Uses the item from selected slot 7. A plain use must pass without acting: the item is
        // not a food-on-a-stick, takes no damage and stays the same stack object in the main hand.
        // Its stats must be durability 100, stack size 1 and mining speed 2.0 on both stone and
        // logs.
        check("original_fungus_stick_plain_use_speed_two_durability100", () -> {
            player.getInventory().clearContent();
            player.getInventory().setSelectedSlot(7);
            ItemStack fungus = new ItemStack(FuturePreservation.resolveItem("warpedfungusonastick"));
            player.getInventory().setItem(7, fungus);
            InteractionResult result = fungus.getItem().use(level, player, InteractionHand.MAIN_HAND);
            return !(fungus.getItem() instanceof FoodOnAStickItem)
                    && fungus.getMaxDamage() == 100
                    && fungus.getMaxStackSize() == 1
                    && fungus.getDestroySpeed(Blocks.STONE.defaultBlockState()) == 2.0F
                    && fungus.getDestroySpeed(Blocks.OAK_LOG.defaultBlockState()) == 2.0F
                    && result == InteractionResult.PASS
                    && fungus.getDamageValue() == 0
                    && player.getMainHandItem() == fungus;
        });

        // Checks the disc's song against the registered futureminecraf:pigstep sound, its length
        // within 0.0001 seconds, comparator signal 15, rarity and translation key. It then hashes
        // the bundled ogg file with SHA-256 and compares it with a fixed digest, and compares the
        // English description text. Audible playback is not tested and is recorded as false.
        check("original_pigstep_sound_duration_description_and_raw_audio", () -> {
            ItemStack pigstep = new ItemStack(FuturePreservation.resolveItem("pigstep"));
            JukeboxSong song = JukeboxSong.fromStack(pigstep).orElseThrow().value();
            Identifier soundId = Identifier.parse("futureminecraf:pigstep");
            if (!BuiltInRegistries.SOUND_EVENT.containsKey(soundId)
                    || !song.soundEvent().value().equals(BuiltInRegistries.SOUND_EVENT.getValue(soundId))
                    || Math.abs(song.lengthInSeconds() - 147.95755102040818) > 0.0001
                    || song.comparatorOutput() != 15
                    || pigstep.getMaxStackSize() != 1
                    || pigstep.getRarity() != Rarity.RARE
                    || !(song.description().getContents() instanceof TranslatableContents description)
                    || !description.getKey().equals("item.futureminecraf.pigstep.desc")) {
                return false;
            }
            try (InputStream oggStream = Objects.requireNonNull(
                            FuturePreservationChecks.class.getResourceAsStream("/assets/futureminecraf/sounds/igstep.ogg"));
                    InputStreamReader english = new InputStreamReader(Objects.requireNonNull(
                                    FuturePreservationChecks.class.getResourceAsStream("/assets/futureminecraf/lang/en_us.json")),
                            StandardCharsets.UTF_8)) {
                String digest = HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(oggStream.readAllBytes()));
                details.put("pigstep_raw_audio_sha256", digest);
                details.put("pigstep_audible_acceptance", false);
                return digest.equals("bc891b42f28fb09d16194cee0f2c283c7e5fbd6d806ee1890a4a5628b328027d")
                        && JsonParser.parseReader(english).getAsJsonObject()
                                .get("item.futureminecraf.pigstep.desc").getAsString()
                                .equals("Lena Raine — Pigstep");
            }
        });

        // Places a jukebox at BASE+4 and inserts the disc through the player's game mode, as a
        // real right click would. The disc must leave the hand and play, with comparator output
        // 15. A second use without an item must eject exactly one disc as a new item entity and
        // stop playback.
        check("original_pigstep_native_jukebox_insert_play_eject", () -> {
            BlockPos jukeboxPosition = BASE.offset(4, 0, 0);
            put(jukeboxPosition, Blocks.JUKEBOX.defaultBlockState());
            JukeboxBlockEntity jukebox = (JukeboxBlockEntity) Objects.requireNonNull(level.getBlockEntity(jukeboxPosition));
            player.getInventory().clearContent();
            player.getInventory().setSelectedSlot(7);
            ItemStack pigstep = new ItemStack(FuturePreservation.resolveItem("pigstep"));
            player.getInventory().setItem(7, pigstep);
            BlockHitResult hit = new BlockHitResult(Vec3.atCenterOf(jukeboxPosition), Direction.UP, jukeboxPosition, false);
            AABB search = new AABB(jukeboxPosition).inflate(2.0D);
            // Snapshot of item entities already near the jukebox; anything not in it afterwards
            // counts as spawned by this test.
            HashSet<ItemEntity> before = new HashSet<>(level.getEntitiesOfClass(ItemEntity.class, search));
            try {
                if (!player.gameMode.useItemOn(player, level, pigstep, InteractionHand.MAIN_HAND, hit).consumesAction()
                        || !jukebox.getTheItem().is(FuturePreservation.resolveItem("pigstep"))
                        || !jukebox.getSongPlayer().isPlaying()
                        || jukebox.getComparatorOutput() != 15
                        || !player.getMainHandItem().isEmpty()) {
                    return false;
                }
                level.getBlockState(jukeboxPosition).useWithoutItem(level, player, hit);
                List<ItemEntity> spawned = level.getEntitiesOfClass(ItemEntity.class, search).stream()
                        .filter(entity -> !before.contains(entity)).toList();
                fixtureDrops.addAll(spawned);
                details.put("pigstep_native_ejection_drops", itemFacts(spawned));
                return jukebox.getTheItem().isEmpty()
                        && !jukebox.getSongPlayer().isPlaying()
                        && jukebox.getComparatorOutput() == 0
                        && spawned.stream().filter(entity -> entity.getItem().is(FuturePreservation.resolveItem("pigstep")))
                                .mapToInt(entity -> entity.getItem().getCount()).sum() == 1;
            } finally {
                // Leaves the jukebox empty whatever happened above, before the campfire tests
                // reuse this position.
                jukebox.setTheItem(ItemStack.EMPTY);
            }
        });
    }

    /**
     * Checks every fuel fixture against the real furnace logic. A furnace is placed at BASE+6 with
     * a FurnaceMenu on the player's inventory, and the private getBurnDuration and
     * getSpeedMultiplier are called through reflection. Each fuel must burn the fixture's tick
     * count, be accepted in fuel slot 1 by both the block entity and the menu, and keep the speed
     * multiplier at 1.0.
     */
    private void fuels() throws Exception {
        JsonObject fuelFixtures;
        try (InputStreamReader reader = new InputStreamReader(Objects.requireNonNull(
                FuturePreservationChecks.class.getResourceAsStream("/META-INF/future-fuel-fixtures.json")),
                StandardCharsets.UTF_8)) {
            fuelFixtures = JsonParser.parseReader(reader).getAsJsonObject();
        }
        BlockPos furnacePosition = BASE.offset(6, 0, 0);
        put(furnacePosition, Blocks.FURNACE.defaultBlockState());
        FurnaceBlockEntity furnace = (FurnaceBlockEntity) Objects.requireNonNull(level.getBlockEntity(furnacePosition));
        FurnaceMenu menu = new FurnaceMenu(712, player.getInventory(), furnace, new SimpleContainerData(4));
        // Reflection reaches private methods. If a signature differs, getDeclaredMethod throws
        // outside any check, and run() aborts the remaining tests with that error.
        Method burnDuration = AbstractFurnaceBlockEntity.class.getDeclaredMethod(
                "getBurnDuration", ServerLevel.class, ItemStack.class);
        burnDuration.setAccessible(true);
        Method speedMultiplier = AbstractFurnaceBlockEntity.class.getDeclaredMethod(
                "getSpeedMultiplier", ServerLevel.class, ItemStack.class);
        speedMultiplier.setAccessible(true);
        try {
            for (JsonElement fixture : fuelFixtures.getAsJsonArray("fuels")) {
                JsonObject metadata = fixture.getAsJsonObject();
                String originalId = metadata.get("original_id").getAsString();
                int expectedTicks = metadata.get("ticks").getAsInt();
                check("original_fuel_native_furnace_entity_and_menu/" + originalId, () -> {
                    furnace.clearContent();
                    // Ids in the minecraft namespace are looked up directly; all others go through
                    // the legacy resolver.
                    ItemStack fuel = new ItemStack(originalId.startsWith("minecraft:")
                            ? item(originalId) : FuturePreservation.resolveItem(originalId));
                    int actualTicks = (int) burnDuration.invoke(furnace, level, fuel);
                    float speed = (float) speedMultiplier.invoke(furnace, level, fuel);
                    boolean entityAccepts = furnace.canPlaceItem(1, fuel);
                    boolean menuAccepts = menu.getSlot(1).mayPlace(fuel);
                    details.put("original_fuel/" + originalId, Map.of(
                            "expected_ticks", expectedTicks,
                            "actual_ticks", actualTicks,
                            "entity_fuel_slot_accepts", entityAccepts,
                            "menu_fuel_slot_accepts", menuAccepts,
                            "has_cooking_fuel_component", fuel.has(DataComponents.COOKING_FUEL),
                            "speed_multiplier", speed,
                            "resolved_item", BuiltInRegistries.ITEM.getKey(fuel.getItem()).toString()));
                    return actualTicks == expectedTicks && entityAccepts && menuAccepts && speed == 1.0F;
                });
            }
        } finally {
            // Empties the furnace even if a check threw.
            furnace.clearContent();
        }
    }

    /**
     * Runs each stew fixture through three scenarios: survival eating, creative eating, and eating
     * with a full main inventory in both modes. Every scenario resets effects and inventory first.
     * The method ends with the player in survival, hands empty and slot 0 selected.
     */
    private void stews(JsonObject stewFixtures) {
        for (Map.Entry<String, JsonElement> fixture : stewFixtures.entrySet()) {
            String id = fixture.getKey();
            JsonObject metadata = fixture.getValue().getAsJsonObject();
            check("stew_food_and_real_consumption/" + id, () -> {
                player.removeAllEffects();
                player.getInventory().clearContent();
                // Full hunger makes canConsume depend on canAlwaysEat; nutrition 6 and saturation
                // 86.4 must match the legacy values.
                player.getFoodData().setFoodLevel(20);
                player.getFoodData().setSaturation(0.0F);
                ItemStack stew = new ItemStack(FuturePreservation.resolveItem(id));
                FoodProperties food = Objects.requireNonNull(stew.get(DataComponents.FOOD));
                Consumable consumable = Objects.requireNonNull(stew.get(DataComponents.CONSUMABLE));
                if (food.nutrition() != 6 || Math.abs(food.saturation() - 86.4F) > 0.0001F
                        || !food.canAlwaysEat() || !consumable.canConsume(player, stew)) {
                    return false;
                }
                player.setItemInHand(InteractionHand.MAIN_HAND, stew);
                // Dropping to 10 before eating gives a known result: 10 plus 6 nutrition is 16,
                // and the added 86.4 saturation is capped at the food level, so saturation ends at
                // 16.0.
                player.getFoodData().setFoodLevel(10);
                ItemStack result = stew.finishUsingItem(level, player);
                Holder.Reference<MobEffect> effect = BuiltInRegistries.MOB_EFFECT
                        .get(Identifier.parse(metadata.get("effect").getAsString())).orElseThrow();
                MobEffectInstance instance = player.getEffect(effect);
                // Bowls are counted both in the inventory and in the returned stack, since the
                // bowl may be returned or inserted; exactly one must exist.
                int bowls = player.getInventory().countItem(Items.BOWL)
                        + (result.is(Items.BOWL) ? result.getCount() : 0);
                return stew.isEmpty()
                        && bowls == 1
                        && player.getFoodData().getFoodLevel() == 16
                        && player.getFoodData().getSaturationLevel() == 16.0F
                        && instance != null
                        && instance.getDuration() == metadata.get("duration").getAsInt()
                        && instance.getAmplifier() == metadata.get("amplifier").getAsInt();
            });
        }
        // Creative consumption must also use up the stew and produce exactly one bowl.
        player.setGameMode(GameType.CREATIVE);
        for (Map.Entry<String, JsonElement> fixture : stewFixtures.entrySet()) {
            String id = fixture.getKey();
            check("stew_original_creative_consumption_bowl/" + id, () -> {
                player.removeAllEffects();
                player.getInventory().clearContent();
                ItemStack stew = new ItemStack(FuturePreservation.resolveItem(id));
                player.setItemInHand(InteractionHand.MAIN_HAND, stew);
                ItemStack result = stew.finishUsingItem(level, player);
                int bowls = player.getInventory().countItem(Items.BOWL)
                        + (result.is(Items.BOWL) ? result.getCount() : 0);
                return stew.isEmpty() && bowls == 1;
            });
        }
        player.setGameMode(GameType.SURVIVAL);

        for (GameType mode : List.of(GameType.SURVIVAL, GameType.CREATIVE)) {
            for (Map.Entry<String, JsonElement> fixture : stewFixtures.entrySet()) {
                String id = fixture.getKey();
                check("stew_original_full_main_inventory_bowl_worlddrop/"
                        + mode.getName() + "/" + id, () -> {
                    player.setGameMode(mode);
                    player.removeAllEffects();
                    player.getInventory().clearContent();
                    // Fills all 36 main slots with full stone stacks and puts 63 bowls in the
                    // offhand. The bowl is expected in the world: the offhand must stay at 63, no
                    // main slot may hold a bowl, and exactly one new item entity must appear.
                    for (int slot = 0; slot < Inventory.INVENTORY_SIZE; slot++) {
                        player.getInventory().setItem(slot, new ItemStack(Items.STONE, 64));
                    }
                    player.getInventory().setSelectedSlot(7);
                    player.getInventory().setItem(7, new ItemStack(FuturePreservation.resolveItem(id)));
                    player.setItemSlot(EquipmentSlot.OFFHAND, new ItemStack(Items.BOWL, 63));
                    AABB search = player.getBoundingBox().inflate(2.0);
                    HashSet<ItemEntity> before = new HashSet<>(level.getEntitiesOfClass(ItemEntity.class, search));
                    ItemStack stew = player.getMainHandItem();
                    // Confirms that the main hand reads the same stack object as slot 7 before it
                    // is eaten.
                    if (stew != player.getInventory().getItem(7)) {
                        return false;
                    }
                    ItemStack result = stew.finishUsingItem(level, player);
                    List<ItemEntity> spawned = level.getEntitiesOfClass(ItemEntity.class, search).stream()
                            .filter(entity -> !before.contains(entity)).toList();
                    fixtureDrops.addAll(spawned);
                    int bowls = 0;
                    for (int slot = 0; slot < Inventory.INVENTORY_SIZE; slot++) {
                        if (player.getInventory().getItem(slot).is(Items.BOWL)) {
                            bowls += player.getInventory().getItem(slot).getCount();
                        }
                    }
                    LinkedHashMap<String, Object> evidence = new LinkedHashMap<>();
                    evidence.put("stack", stew.toString());
                    evidence.put("result", result.toString());
                    evidence.put("offhand", player.getOffhandItem().toString());
                    evidence.put("main_bowls", bowls);
                    evidence.put("selected", player.getInventory().getSelectedSlot());
                    evidence.put("drop_count", spawned.size());
                    evidence.put("spawned", itemFacts(spawned));
                    evidence.put("entity_section", sectionFacts(player.blockPosition()));
                    evidence.put("all_lookup_near_actor", nearbyEntityFacts(search));
                    details.put("stew_full_inventory/" + mode.getName() + "/" + id, evidence);
                    if (!stew.isEmpty() || !result.isEmpty() || bowls != 0
                            || !player.getOffhandItem().is(Items.BOWL)
                            || player.getOffhandItem().getCount() != 63
                            || spawned.size() != 1) {
                        return false;
                    }
                    // The single drop must be one bowl, half a block above the player's feet, with
                    // no horizontal motion and a saved PickupDelay of 40. The delay is read by
                    // saving the entity to NBT.
                    ItemEntity drop = spawned.getFirst();
                    TagValueOutput saved = TagValueOutput.createWithContext(
                            ProblemReporter.DISCARDING, server.registryAccess());
                    drop.saveWithoutId(saved);
                    return drop.getItem().is(Items.BOWL)
                            && drop.getItem().getCount() == 1
                            && drop.getY() == player.getY() + 0.5
                            && drop.getDeltaMovement().x == 0.0
                            && drop.getDeltaMovement().z == 0.0
                            && saved.buildResult().getIntOr("PickupDelay", -1) == 40;
                });
            }
        }
        // Returns the actor to a neutral state for the tests that follow.
        player.setGameMode(GameType.SURVIVAL);
        player.setItemSlot(EquipmentSlot.OFFHAND, ItemStack.EMPTY);
        player.getInventory().setSelectedSlot(0);
        player.removeAllEffects();
        player.getInventory().clearContent();
    }

    /**
     * Compares each legacy netherite tool with fixed stats: durability 2031, enchantability 15,
     * and main-hand attack damage and speed modifier totals within 1e-6 of the parallel arrays,
     * where the hoe expects 0.0 for both. Pickaxe, shovel and axe must also mine stone, dirt and
     * oak log at speed 10.0; hoe and sword have no speed rule. Measured values are stored before
     * comparing, so mismatches show in the report.
     */
    private void tools() {
        String[] tools = {"pickaxe", "shovel", "axe", "hoe", "sword"};
        double[] damage = {5.0, 5.5, 9.0, 0.0, 7.0};
        double[] speed = {-2.8, -3.0, -3.0, 0.0, -2.4};
        for (int index = 0; index < tools.length; index++) {
            final int current = index;
            String tool = tools[index];
            check("legacy_tool_native_material_attributes/" + tool, () -> {
                ItemStack stack = new ItemStack(FuturePreservation.resolveItem("netherite" + tool));
                ItemAttributeModifiers modifiers = Objects.requireNonNull(stack.get(DataComponents.ATTRIBUTE_MODIFIERS));
                LinkedHashMap<String, Object> actual = new LinkedHashMap<>();
                actual.put("max_damage", stack.getMaxDamage());
                actual.put("enchantability", stack.get(DataComponents.ENCHANTABLE).value());
                // compute with base 0.0 returns only the modifier total for the slot, not a full
                // attribute value.
                actual.put("attack_damage_modifier", modifiers.compute(Attributes.ATTACK_DAMAGE, 0.0, EquipmentSlot.MAINHAND));
                actual.put("attack_speed_modifier", modifiers.compute(Attributes.ATTACK_SPEED, 0.0, EquipmentSlot.MAINHAND));
                actual.put("stone_destroy_speed", stack.getDestroySpeed(Blocks.STONE.defaultBlockState()));
                actual.put("dirt_destroy_speed", stack.getDestroySpeed(Blocks.DIRT.defaultBlockState()));
                actual.put("oak_log_destroy_speed", stack.getDestroySpeed(Blocks.OAK_LOG.defaultBlockState()));
                details.put("legacy_tool_actual/" + tool, actual);
                if (stack.getMaxDamage() != 2031 || stack.get(DataComponents.ENCHANTABLE).value() != 15
                        || Math.abs(modifiers.compute(Attributes.ATTACK_DAMAGE, 0.0, EquipmentSlot.MAINHAND) - damage[current]) > 0.000001
                        || Math.abs(modifiers.compute(Attributes.ATTACK_SPEED, 0.0, EquipmentSlot.MAINHAND) - speed[current]) > 0.000001) {
                    return false;
                }
                return tool.equals("pickaxe") ? stack.getDestroySpeed(Blocks.STONE.defaultBlockState()) == 10.0F
                        : tool.equals("shovel") ? stack.getDestroySpeed(Blocks.DIRT.defaultBlockState()) == 10.0F
                        : tool.equals("axe") ? stack.getDestroySpeed(Blocks.OAK_LOG.defaultBlockState()) == 10.0F
                        : true;
            });
        }
    }

    /**
     * Takes crosswalk blocks marked preserved_native_custom, with a shape and resolving to
     * LegacyDecorBlock. For each it checks the shape bounds per horizontal facing, rotation of
     * FACING, and facing on placement.
     */
    private void shapes(JsonObject mappings) {
        for (Map.Entry<String, JsonElement> mapping : mappings.entrySet()) {
            JsonObject metadata = mapping.getValue().getAsJsonObject();
            if (!metadata.get("mode").getAsString().equals("preserved_native_custom")
                    || !metadata.get("kind").getAsString().equals("block")
                    || metadata.get("shape").isJsonNull()) {
                continue;
            }
            Block block = FuturePreservation.resolveBlock(mapping.getKey());
            if (!(block instanceof LegacyDecorBlock)) {
                continue;
            }
            for (Direction direction : Direction.Plane.HORIZONTAL) {
                check("source_shape/" + mapping.getKey() + "/" + direction.getSerializedName(), () -> {
                    BlockState state = block.defaultBlockState().setValue(LegacyDecorBlock.FACING, direction);
                    JsonObject byFacing = metadata.getAsJsonObject("shapes_by_facing");
                    // Fixture coordinates are in sixteenths of a block, with an optional
                    // per-facing override: [0, 0, 0, 16, 8, 16] must give bounds from 0 to 1 on x
                    // and z and 0 to 0.5 on y. Only the overall bounding box is compared, not the
                    // individual boxes of a compound shape.
                    JsonArray sixteenths = byFacing.has(direction.getSerializedName())
                            ? byFacing.getAsJsonArray(direction.getSerializedName())
                            : metadata.getAsJsonArray("shape");
                    AABB bounds = state.getShape(level, BASE).bounds();
                    double[] actual = {bounds.minX, bounds.minY, bounds.minZ, bounds.maxX, bounds.maxY, bounds.maxZ};
                    for (int value = 0; value < 6; value++) {
                        if (Math.abs(actual[value] - sixteenths.get(value).getAsDouble() / 16.0) > 1.0e-7) {
                            return false;
                        }
                    }
                    // Rotating 90 degrees clockwise must also turn FACING clockwise, so north
                    // becomes east.
                    BlockState rotated = state.rotate(Rotation.CLOCKWISE_90);
                    return rotated.getValue(LegacyDecorBlock.FACING) == direction.getClockWise();
                });
            }
            // Tries all 6 clicked faces with 4 player yaws, 24 placements in all. Under
            // clicked_horizontal_face the block faces the clicked side, or north for top and
            // bottom clicks. Under player_opposite it faces back towards the player. Any other
            // rule expects north, and a null placement state fails.
            check("source_horizontal_placement/" + mapping.getKey(), () -> {
                for (Direction hitFace : Direction.values()) {
                    for (float yaw : new float[] {0.0F, 90.0F, 180.0F, 270.0F}) {
                        player.setYRot(yaw);
                        BlockHitResult hit = new BlockHitResult(Vec3.atCenterOf(BASE), hitFace, BASE, false);
                        BlockPlaceContext context = new BlockPlaceContext(
                                player, InteractionHand.MAIN_HAND, new ItemStack(block), hit);
                        BlockState placed = block.getStateForPlacement(context);
                        String rule = metadata.get("qa_placement").getAsString();
                        Direction expected = rule.equals("clicked_horizontal_face")
                                ? (hitFace.getAxis().isHorizontal() ? hitFace : Direction.NORTH)
                                : rule.equals("player_opposite")
                                ? context.getHorizontalDirection().getOpposite()
                                : Direction.NORTH;
                        if (placed == null || placed.getValue(LegacyDecorBlock.FACING) != expected) {
                            return false;
                        }
                    }
                }
                return true;
            });
        }
    }

    /**
     * Builds a diamond tool or armour piece with a custom name, damage 37, custom NBT, an
     * attack-damage modifier of 13 and a vanishing curse, so the upgrade and NBT tests can see
     * which of these survive.
     */
    private ItemStack decoratedDiamond(String tool) {
        ItemStack stack = new ItemStack(item("minecraft:diamond_" + tool));
        stack.set(DataComponents.CUSTOM_NAME, Component.literal("Future preserved " + tool));
        stack.setDamageValue(37);
        CompoundTag custom = new CompoundTag();
        custom.putString("legacy_fixture", "opaque original gameplay data");
        stack.set(DataComponents.CUSTOM_DATA, CustomData.of(custom));
        stack.set(DataComponents.ATTRIBUTE_MODIFIERS, ItemAttributeModifiers.builder().add(
                Attributes.ATTACK_DAMAGE,
                new AttributeModifier(
                        Identifier.parse("futureminecraf:qa_original_modifier"),
                        13.0,
                        AttributeModifier.Operation.ADD_VALUE),
                EquipmentSlotGroup.MAINHAND).build());
        stack.enchant(server.registryAccess().lookupOrThrow(Registries.ENCHANTMENT)
                .getOrThrow(Enchantments.VANISHING_CURSE), 1);
        return stack;
    }

    private static boolean preserved(ItemStack actual, ItemStack expected) {
        return actual.getCount() == 1
                && actual.getDamageValue() == 37
                && Objects.equals(actual.get(DataComponents.CUSTOM_NAME), expected.get(DataComponents.CUSTOM_NAME))
                && Objects.equals(actual.get(DataComponents.CUSTOM_DATA), expected.get(DataComponents.CUSTOM_DATA))
                && Objects.equals(actual.get(DataComponents.ATTRIBUTE_MODIFIERS), expected.get(DataComponents.ATTRIBUTE_MODIFIERS));
    }

    /**
     * Places the legacy smithing station at BASE+2 and drives its block entity directly. It covers
     * upgrades from decorated diamond gear, rejection cases, the block ticker, an NBT round trip
     * through BANK_FILE, shift-click movement through its menu, and drops on removal. Each check
     * clears the station first because they all share it.
     */
    private void smithing() {
        BlockPos position = BASE.offset(2, 0, 0);
        Block stationBlock = FuturePreservation.resolveBlock("oldsmithingtable");
        put(position, stationBlock.defaultBlockState());
        LegacySmithingEntity station = (LegacySmithingEntity) Objects.requireNonNull(level.getBlockEntity(position));
        for (String tool : List.of("sword", "pickaxe", "axe", "shovel", "hoe",
                "helmet", "chestplate", "leggings", "boots")) {
            // Upgrading must produce a fresh netherite piece: damage 0 and components equal to a
            // new stack of that item, so name, custom data, modifiers and enchantment are not
            // carried over. The input must be used up and one of the two ingots consumed.
            check("two_input_station_original_fresh_target_resets_damage_components/" + tool, () -> {
                station.clearContent();
                ItemStack input = decoratedDiamond(tool);
                input.copy();
                station.setItem(0, input);
                station.setItem(1, new ItemStack(FuturePreservation.resolveItem("netheriteingot"), 2));
                station.craft();
                ItemStack output = station.getItem(2);
                // For chestplate and leggings, the vanilla names differ from the legacy piece
                // names; the other pieces share the name.
                String piece = switch (tool) {
                    case "chestplate" -> "body";
                    case "leggings" -> "legs";
                    default -> tool;
                };
                Item expectedItem = FuturePreservation.resolveItem("netherite" + piece);
                return output.is(expectedItem)
                        && output.getCount() == 1
                        && output.getDamageValue() == 0
                        && ItemStack.isSameItemSameComponents(output, new ItemStack(expectedItem))
                        && station.getItem(0).isEmpty()
                        && station.getItem(1).getCount() == 1;
            });
        }
        // With an occupied output slot, craft() must leave all three slots untouched. With a
        // vanilla iron ingot as the addition, it must produce nothing and keep both inputs.
        check("station_occupied_output_and_invalid_inputs_do_not_consume", () -> {
            station.clearContent();
            station.setItem(0, new ItemStack(Items.DIAMOND_SWORD));
            station.setItem(1, new ItemStack(FuturePreservation.resolveItem("netheriteingot"), 2));
            station.setItem(2, new ItemStack(Items.STICK));
            station.craft();
            if (!station.getItem(2).is(Items.STICK)
                    || station.getItem(0).isEmpty()
                    || station.getItem(1).getCount() != 2) {
                return false;
            }
            station.setItem(2, ItemStack.EMPTY);
            station.setItem(1, new ItemStack(Items.IRON_INGOT));
            station.craft();
            return station.getItem(2).isEmpty()
                    && !station.getItem(0).isEmpty()
                    && station.getItem(1).is(Items.IRON_INGOT);
        });
        // Gets the ticker from the block for the registered station block-entity type. One tick
        // must perform the upgrade; with exactly one ingot, both inputs end empty.
        check("station_native_block_ticker_commits_two_input_upgrade", () -> {
            station.clearContent();
            station.setItem(0, new ItemStack(Items.DIAMOND_BOOTS));
            station.setItem(1, new ItemStack(FuturePreservation.resolveItem("netheriteingot")));
            BlockEntityTicker<LegacySmithingEntity> ticker = ((LegacySmithingBlock) stationBlock)
                    .getTicker(level, stationBlock.defaultBlockState(), FuturePreservation.SMITHING_ENTITY.get());
            if (ticker == null) {
                return false;
            }
            ticker.tick(level, position, stationBlock.defaultBlockState(), station);
            return station.getItem(2).is(FuturePreservation.resolveItem("netheriteboots"))
                    && station.getItem(0).isEmpty()
                    && station.getItem(1).isEmpty();
        });
        // Writes the station with full metadata as compressed NBT to BANK_FILE, reads it back
        // through BlockEntity.loadStatic and compares all three slots with ItemStack.matches. The
        // file stays on disk as the input for reload().
        check("station_actual_native_disk_NBT_reload_all_three_slots", () -> {
            station.clearContent();
            station.setItem(0, decoratedDiamond("pickaxe"));
            station.setItem(1, new ItemStack(FuturePreservation.resolveItem("netheriteingot"), 3));
            station.setItem(2, new ItemStack(Items.STICK, 5));
            Files.createDirectories(BANK_FILE.getParent());
            NbtIo.writeCompressed(station.saveWithFullMetadata(server.registryAccess()), BANK_FILE);
            LegacySmithingEntity reloaded = (LegacySmithingEntity) BlockEntity.loadStatic(
                    position, stationBlock.defaultBlockState(),
                    NbtIo.readCompressed(BANK_FILE, NbtAccounter.unlimitedHeap()),
                    server.registryAccess());
            return reloaded != null
                    && ItemStack.matches(reloaded.getItem(0), station.getItem(0))
                    && ItemStack.matches(reloaded.getItem(1), station.getItem(1))
                    && ItemStack.matches(reloaded.getItem(2), station.getItem(2));
        });
        check("station_shift_move_inputs_and_output_no_loss", () -> {
            station.clearContent();
            player.getInventory().clearContent();
            // Relies on menu slots 3 and 4 quick-moving the player inventory slots 9 and 10, which
            // hold the sword and ingots, into the station, and on slot 2 being the output. After
            // crafting, quick-moving the output must put the netherite sword in the player's
            // inventory and leave one ingot.
            LegacySmithingMenu menu = new LegacySmithingMenu(181, player.getInventory(), station);
            player.containerMenu = menu;
            player.getInventory().setItem(9, decoratedDiamond("sword"));
            player.getInventory().setItem(10, new ItemStack(FuturePreservation.resolveItem("netheriteingot"), 2));
            menu.clicked(3, 0, ContainerInput.QUICK_MOVE, player);
            menu.clicked(4, 0, ContainerInput.QUICK_MOVE, player);
            if (station.getItem(0).isEmpty() || station.getItem(1).getCount() != 2) {
                return false;
            }
            station.craft();
            menu.clicked(2, 0, ContainerInput.QUICK_MOVE, player);
            return station.getItem(2).isEmpty()
                    && station.getItem(0).isEmpty()
                    && station.getItem(1).getCount() == 1
                    && player.getInventory().countItem(FuturePreservation.resolveItem("netheritesword")) == 1;
        });

        // Replacing the station with air must spill each slot's contents once, counted across the
        // new item entities: one sword, three ingots and five sticks. The player's open menu is
        // first reset to the inventory menu.
        check("station_native_block_removal_drops_input_addition_output_once", () -> {
            station.clearContent();
            player.containerMenu = player.inventoryMenu;
            station.setItem(0, new ItemStack(Items.DIAMOND_SWORD));
            station.setItem(1, new ItemStack(FuturePreservation.resolveItem("netheriteingot"), 3));
            station.setItem(2, new ItemStack(Items.STICK, 5));
            AABB search = new AABB(position).inflate(2.0);
            HashSet<ItemEntity> before = new HashSet<>(level.getEntitiesOfClass(ItemEntity.class, search));
            LinkedHashMap<String, Object> evidence = new LinkedHashMap<>();
            evidence.put("before", itemFacts(before));
            evidence.put("section_before", sectionFacts(position));
            level.setBlock(position, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
            List<ItemEntity> spawned = level.getEntitiesOfClass(ItemEntity.class, search).stream()
                    .filter(entity -> !before.contains(entity)).toList();
            fixtureDrops.addAll(spawned);
            evidence.put("after_new", itemFacts(spawned));
            evidence.put("section_after", sectionFacts(position));
            evidence.put("all_lookup_near", nearbyEntityFacts(search));
            details.put("station_native_break_drop_facts", evidence);
            return spawned.stream().filter(entity -> entity.getItem().is(Items.DIAMOND_SWORD))
                            .mapToInt(entity -> entity.getItem().getCount()).sum() == 1
                    && spawned.stream().filter(entity -> entity.getItem().is(
                                    FuturePreservation.resolveItem("netheriteingot")))
                            .mapToInt(entity -> entity.getItem().getCount()).sum() == 3
                    && spawned.stream().filter(entity -> entity.getItem().is(Items.STICK))
                            .mapToInt(entity -> entity.getItem().getCount()).sum() == 5;
        });
    }

    /**
     * Tests the legacy campfire pair at BASE+4, switching between the unlit and lit blocks through
     * put() and calling block methods directly with a hit on the top face.
     */
    private void campfire() {
        BlockPos position = BASE.offset(4, 0, 0);
        LegacyCampfireBlock unlit = (LegacyCampfireBlock) FuturePreservation.resolveBlock("oldcampfire");
        LegacyCampfireBlock lit = (LegacyCampfireBlock) FuturePreservation.resolveBlock("oldcampfirelit");
        BlockHitResult hit = new BlockHitResult(Vec3.atCenterOf(position), Direction.UP, position, false);

        // Lighting with flint and steel must switch to the lit block without damaging the tool.
        check("old_campfire_flint_light_no_durability_cost", () -> {
            put(position, unlit.defaultBlockState());
            ItemStack flint = new ItemStack(Items.FLINT_AND_STEEL);
            player.setItemInHand(InteractionHand.MAIN_HAND, flint);
            unlit.useItemOn(flint, level.getBlockState(position), level, position, player, InteractionHand.MAIN_HAND, hit);
            return level.getBlockState(position).is(lit) && flint.getDamageValue() == 0;
        });
        check("old_campfire_shovel_unlight", () -> {
            put(position, lit.defaultBlockState());
            ItemStack shovel = new ItemStack(FuturePreservation.resolveItem("netheriteshovel"));
            player.setItemInHand(InteractionHand.MAIN_HAND, shovel);
            lit.useItemOn(shovel, level.getBlockState(position), level, position, player, InteractionHand.MAIN_HAND, hit);
            return level.getBlockState(position).is(unlit);
        });
        // A stack of three fire charges must drop to two.
        check("old_campfire_firecharge_consumes_exactly_one", () -> {
            put(position, unlit.defaultBlockState());
            ItemStack charge = new ItemStack(Items.FIRE_CHARGE, 3);
            player.setItemInHand(InteractionHand.MAIN_HAND, charge);
            unlit.useItemOn(charge, level.getBlockState(position), level, position, player, InteractionHand.MAIN_HAND, hit);
            return level.getBlockState(position).is(lit) && charge.getCount() == 2;
        });
        // Fire charges sit in slot 0 and in the selected slot 7. The use must take the charge from
        // slot 0, 4 down to 3, and leave the held stack at 3, in both survival and creative.
        // finally restores survival, an empty inventory and slot 0 for later tests.
        for (GameType mode : List.of(GameType.SURVIVAL, GameType.CREATIVE)) {
            check("old_campfire_firecharge_consumes_earlier_inventory_slot/"
                    + mode.getName(), () -> {
                try {
                    put(position, unlit.defaultBlockState());
                    player.setGameMode(mode);
                    player.getInventory().clearContent();
                    player.getInventory().setSelectedSlot(7);
                    player.getInventory().setItem(0, new ItemStack(Items.FIRE_CHARGE, 4));
                    player.getInventory().setItem(7, new ItemStack(Items.FIRE_CHARGE, 3));
                    ItemStack selected = player.getMainHandItem();
                    unlit.useItemOn(selected, level.getBlockState(position), level,
                            position, player, InteractionHand.MAIN_HAND, hit);
                    return selected == player.getInventory().getItem(7)
                            && player.getInventory().getItem(0).getCount() == 3
                            && selected.getCount() == 3
                            && level.getBlockState(position).is(lit);
                } finally {
                    player.setGameMode(GameType.SURVIVAL);
                    player.getInventory().clearContent();
                    player.getInventory().setSelectedSlot(0);
                }
            });
        }
        // Relies on the neighbour update from put()'s flag 3 to unlight the fire as soon as water
        // is placed above, with no tick in between.
        check("old_campfire_water_above_neighbor_immediate_unlight", () -> {
            put(position, lit.defaultBlockState());
            put(position.above(), Blocks.WATER.defaultBlockState());
            return level.getBlockState(position).is(unlit);
        });
        // Clears the water; the position above keeps its original state in restoredBlocks from the
        // previous put.
        put(position.above(), Blocks.AIR.defaultBlockState());
        check("old_campfire_burning_projectile_lights", () -> {
            put(position, unlit.defaultBlockState());
            // Setting the arrow on fire for 100 ticks makes it a burning projectile, while the
            // plain arrow in a later check must not light the campfire.
            Arrow arrow = Objects.requireNonNull(EntityTypes.ARROW.create(level, EntitySpawnReason.COMMAND));
            arrow.igniteForTicks(100);
            unlit.onProjectileHit(level, level.getBlockState(position), hit, arrow);
            return level.getBlockState(position).is(lit);
        });
        // Standing on the lit fire must take exactly 1 health from a cow, even with fire
        // resistance. AI is off, and the cow is never added to the level.
        check("old_campfire_walk_generic_damage_one_even_fire_immune", () -> {
            put(position, lit.defaultBlockState());
            Cow cow = Objects.requireNonNull(EntityTypes.COW.create(level, EntitySpawnReason.COMMAND));
            cow.setNoAi(true);
            cow.addEffect(new MobEffectInstance(MobEffects.FIRE_RESISTANCE, 200));
            float before = cow.getHealth();
            lit.stepOn(level, position, level.getBlockState(position), cow);
            return cow.getHealth() == before - 1.0F;
        });
        check("old_campfire_ordinary_projectile_does_not_light", () -> {
            put(position, unlit.defaultBlockState());
            Arrow arrow = Objects.requireNonNull(EntityTypes.ARROW.create(level, EntitySpawnReason.COMMAND));
            unlit.onProjectileHit(level, level.getBlockState(position), hit, arrow);
            return level.getBlockState(position).is(unlit);
        });

        // Breaking the lit block must drop only charcoal, two in total; breaking the unlit block
        // must drop exactly one lit legacy campfire item.
        check("old_campfire_lit_native_loot_two_charcoal", () -> {
            put(position, lit.defaultBlockState());
            List<ItemEntity> drops = breakDrops(position);
            return !drops.isEmpty() && drops.stream().allMatch(entity -> entity.getItem().is(Items.CHARCOAL))
                    && drops.stream().mapToInt(entity -> entity.getItem().getCount()).sum() == 2;
        });
        check("old_campfire_unlit_native_loot_lit_legacy_block", () -> {
            put(position, unlit.defaultBlockState());
            List<ItemEntity> drops = breakDrops(position);
            return !drops.isEmpty() && drops.stream().allMatch(entity -> entity.getItem().is(
                            FuturePreservation.resolveItem("oldcampfirelit")))
                    && drops.stream().mapToInt(entity -> entity.getItem().getCount()).sum() == 1;
        });
    }

    /**
     * Breaks the block with drops enabled, with the fake player as breaker, and returns the item
     * entities that were not near the position before. Evidence on entities and chunk state before
     * and after is saved under the broken block's id, and the drops are recorded for cleanup.
     */
    private List<ItemEntity> breakDrops(BlockPos position) {
        AABB search = new AABB(position).inflate(2.0);
        HashSet<ItemEntity> before = new HashSet<>(level.getEntitiesOfClass(ItemEntity.class, search));
        String blockId = BuiltInRegistries.BLOCK.getKey(level.getBlockState(position).getBlock()).toString();
        LinkedHashMap<String, Object> evidence = new LinkedHashMap<>();
        evidence.put("before", itemFacts(before));
        evidence.put("section_before", sectionFacts(position));
        boolean destroyed = level.destroyBlock(position, true, player);
        List<ItemEntity> spawned = level.getEntitiesOfClass(ItemEntity.class, search).stream()
                .filter(entity -> !before.contains(entity)).toList();
        fixtureDrops.addAll(spawned);
        evidence.put("destroyed", destroyed);
        evidence.put("after_new", itemFacts(spawned));
        evidence.put("all_lookup_near", nearbyEntityFacts(search));
        evidence.put("section_after", sectionFacts(position));
        details.put("native_break_drop_facts/" + blockId, evidence);
        return spawned;
    }

    /**
     * Collects chunk loading and ticking flags for a position; stored beside drop evidence, they
     * show whether the chunk was loaded and ticking when a drop was expected.
     */
    private Map<String, Object> sectionFacts(BlockPos position) {
        ChunkPos chunk = ChunkPos.containing(position);
        LinkedHashMap<String, Object> evidence = new LinkedHashMap<>();
        evidence.put("chunk", chunk.toString());
        evidence.put("entities_loaded", level.areEntitiesLoaded(chunk.pack()));
        evidence.put("position_ticking_with_entities_loaded", level.isPositionTickingWithEntitiesLoaded(chunk.pack()));
        evidence.put("position_entity_ticking", level.isPositionEntityTicking(position));
        evidence.put("entities_actually_loaded_and_ticking", level.areEntitiesActuallyLoadedAndTicking(chunk));
        return evidence;
    }

    /**
     * Lists every entity in the level whose bounding box intersects the box, including the actor
     * and removed entities, as a second view besides getEntitiesOfClass.
     */
    private List<Map<String, Object>> nearbyEntityFacts(AABB box) {
        ArrayList<Map<String, Object>> facts = new ArrayList<>();
        for (Entity entity : level.getAllEntities()) {
            if (box.intersects(entity.getBoundingBox())) {
                LinkedHashMap<String, Object> value = new LinkedHashMap<>();
                value.put("uuid", entity.getUUID().toString());
                value.put("type", BuiltInRegistries.ENTITY_TYPE.getKey(entity.getType()).toString());
                value.put("position", entity.position().toString());
                value.put("removed", entity.isRemoved());
                if (entity instanceof ItemEntity item) {
                    value.put("item", item.getItem().toString());
                }
                facts.add(value);
            }
        }
        return facts;
    }

    /**
     * Describes item entities for the report. visible_by_uuid shows whether the level still
     * resolves the UUID to this same entity, and pickup_delay is read from the entity's saved NBT,
     * or -1 if absent.
     */
    private List<Map<String, Object>> itemFacts(Collection<ItemEntity> items) {
        ArrayList<Map<String, Object>> facts = new ArrayList<>();
        for (ItemEntity entity : items) {
            LinkedHashMap<String, Object> value = new LinkedHashMap<>();
            value.put("uuid", entity.getUUID().toString());
            value.put("type", BuiltInRegistries.ENTITY_TYPE.getKey(entity.getType()).toString());
            value.put("item", entity.getItem().toString());
            value.put("position", entity.position().toString());
            value.put("velocity", entity.getDeltaMovement().toString());
            value.put("removed", entity.isRemoved());
            value.put("visible_by_uuid", level.getEntity(entity.getUUID()) == entity);
            TagValueOutput output = TagValueOutput.createWithContext(
                    ProblemReporter.DISCARDING,
                    server.registryAccess());
            entity.saveWithoutId(output);
            value.put("pickup_delay", output.buildResult().getIntOr("PickupDelay", -1));
            facts.add(value);
        }
        return facts;
    }

    /**
     * Spot-checks the resolver: some legacy ids map onto vanilla blocks, while jigsaw, the two
     * stateful worldgen families and the finished composter must be their own registered blocks.
     */
    private void aliases() {
        check("representative_native_alias_families", () ->
                FuturePreservation.resolveBlock("chain") == Blocks.IRON_CHAIN
                        && FuturePreservation.resolveBlock("netheriteblock") == Blocks.NETHERITE_BLOCK
                        && FuturePreservation.resolveBlock("basalt") == Blocks.BASALT);
        check("jigsaw_survival_decor_is_independent_native_block", () ->
                FuturePreservation.resolveBlock("jigsaw") instanceof LegacyDecorBlock
                        && FuturePreservation.resolveBlock("jigsaw") != Blocks.JIGSAW);
        check("source_procedure_stateful_families_have_distinct_native_adapters", () -> {
            for (String id : List.of("berrybushstage3", "basaltpillarblock")) {
                Block block = FuturePreservation.resolveBlock(id);
                // Whether the legacy block had a tile entity comes from the crosswalk fixture,
                // read from the file again; the native default state must have a block entity
                // exactly when it did.
                boolean sourceTile = fixtures().getAsJsonObject("crosswalk").getAsJsonObject(id)
                        .get("qa_original_has_tile").getAsBoolean();
                if (!BuiltInRegistries.BLOCK.getKey(block).equals(
                                Identifier.parse("futureminecraf:" + id))
                        || !(block instanceof WorldgenBlock worldgen)
                        || !worldgen.originalId.equals(id)
                        || block.defaultBlockState().hasBlockEntity() != sourceTile) {
                    return false;
                }
            }
            Block composter = FuturePreservation.resolveBlock("composterfinished");
            // The composter class is matched by name and its originalStage is called through
            // reflection, so a renamed class or method fails the check through an exception.
            return BuiltInRegistries.BLOCK.getKey(composter).equals(
                            Identifier.parse("futureminecraf:composterfinished"))
                    && composter.getClass().getName()
                            .equals("hu.belnevik.futurepreservation.gameplay.LegacyGameplayBlocks$Composter")
                    && ((Integer) composter.getClass().getMethod("originalStage")
                            .invoke(composter)).intValue() == 8;
        });
    }

    /**
     * Second pass for a restarted server. It reads BANK_FILE as raw bytes and loads the station
     * block entity from the same file without placing it in the world. The slots must hold the
     * decorated pickaxe with damage 37 and its custom data, three ingots and five sticks. Reading
     * the bytes again afterwards shows loading did not rewrite the file. A missing file throws
     * before any check, and the report fails with that error.
     */
    private void reload(MinecraftServer server) {
        this.server = server;
        level = server.overworld();
        try {
            if (!server.isSameThread()) {
                throw new IllegalStateException("Future reload QA requires server thread");
            }
            byte[] before = Files.readAllBytes(BANK_FILE);
            BlockState state = FuturePreservation.resolveBlock("oldsmithingtable").defaultBlockState();
            LegacySmithingEntity reloaded = (LegacySmithingEntity) BlockEntity.loadStatic(
                    BASE.offset(2, 0, 0), state,
                    NbtIo.readCompressed(BANK_FILE, NbtAccounter.unlimitedHeap()),
                    server.registryAccess());
            check("restart_smithing_fixture_three_slots_and_custom_data", () ->
                    reloaded != null
                            && reloaded.getItem(0).is(Items.DIAMOND_PICKAXE)
                            && reloaded.getItem(0).getDamageValue() == 37
                            && reloaded.getItem(0).get(DataComponents.CUSTOM_DATA)
                                .copyTag().getStringOr("legacy_fixture", "")
                                    .equals("opaque original gameplay data")
                            && reloaded.getItem(1).is(FuturePreservation.resolveItem("netheriteingot"))
                            && reloaded.getItem(1).getCount() == 3
                            && reloaded.getItem(2).is(Items.STICK)
                            && reloaded.getItem(2).getCount() == 5);
            check("restart_smithing_fixture_read_without_rewrite", () ->
                    Arrays.equals(before, Files.readAllBytes(BANK_FILE)));
            // Records the SHA-256 of the bytes read at the start, so the report can be matched
            // with the file written by the main pass.
            details.put("fixture_sha256", HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(before)));
            details.put("mode", "Controller must prove separate JVM; existing native block-entity file read only");
        } catch (Throwable failure) {
            errors.add(failure.toString());
            failure.printStackTrace();
        } finally {
            report("qa/legacy-preservation-future-reload.json");
        }
    }
}
