/*
 * Turns catalog advancement criteria into awarded progress by checking the conditions stored in
 * the catalog JSON against live player state. Once per second it checks every online player's
 * inventory and location, and equipment changes are checked as they happen. Every public entry
 * point calls evaluate with a trigger name and a predicate, then calls dependencies. dependencies
 * repeatedly awards has_advancement criteria so that newly finished prerequisites carry forward.
 * Advancement, item, entity, biome and structure names are all passed through GuideCatalog.alias
 * before they are compared with registry ids.
 */
package hu.belnevik.legacyguide;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.ServerAdvancementManager;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.biome.Biome;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingEquipmentChangeEvent;

/** Evaluates TwilightForest and vanilla advancement trigger conditions and awards the matching criteria. */
public final class GuideProgress {
    public static void register() {
        TickEvent.ServerTickEvent.Post.BUS.addListener(event -> {
            // Runs on one server tick in twenty, which is once per second at the normal 20 ticks
            // per second, so the full scan is not repeated every tick.
            if (event.server().getTickCount() % 20 != 0) return;
            for (ServerPlayer player : event.server().getPlayerList().getPlayers()) {
                inventory(player); location(player); dependencies(player);
            }
        });
        LivingEquipmentChangeEvent.BUS.addListener(event -> {
            // Only the stack moving into the slot is tested; the stack leaving it is ignored.
            if (event.getEntity() instanceof ServerPlayer player) equipment(player, event.getTo());
        });
    }

    /**
     * Returns -1 when the aliased id is not a registered advancement, 1 when it is finished and 0
     * otherwise. Callers can therefore tell an unknown key from an unfinished one.
     */
    public static int state(ServerPlayer player, String key) {
        Identifier id = Identifier.parse(GuideCatalog.alias("advancements", key));
        AdvancementHolder holder = player.level().getServer().getAdvancements().get(id);
        return holder == null ? -1 : player.getAdvancements().getOrStartProgress(holder).isDone() ? 1 : 0;
    }

    /**
     * An unknown key (state -1) counts as not done, so unmapped ids never unlock anything.
     */
    public static boolean done(ServerPlayer player, String key) { return state(player, key) == 1; }

    /**
     * A negative data value means there is no variant. For example, ("a:b", 3) looks up the alias
     * of "a:b:3", while ("a:b", -1) looks up the alias of "a:b".
     */
    public static String itemId(String item, int data) {
        String variant = data < 0 ? item : item + ":" + data;
        return GuideCatalog.alias("items", variant);
    }

    public static String normalizedItem(String item, int data) {
        String alias = itemId(item, data);
        // When the variant string comes back from alias unchanged, it is treated as unmapped and
        // the bare item's alias is used instead.
        if (alias.equals(item + ":" + data)) alias = GuideCatalog.alias("items", item);
        return alias;
    }

    /**
     * An empty stack never matches. A blank or absent item name matches any non-empty stack, so
     * only the count, if given, decides the result.
     */
    private static boolean item(JsonObject trigger, ItemStack stack) {
        if (stack.isEmpty()) return false;
        String item = GuideCatalog.text(trigger, "item");
        if (!item.isBlank()) {
            int data = trigger.has("data") ? trigger.get("data").getAsInt() : -1;
            String mapped = normalizedItem(item, data);
            // A mapped name starting with '#' names an item tag. For example, "#ns:logs" tests
            // membership of tag ns:logs instead of comparing registry ids.
            if (mapped.startsWith("#")) {
                Identifier tagId = Identifier.parse(mapped.substring(1));
                if (!stack.is(TagKey.create(Registries.ITEM, tagId))) return false;
            } else if (!BuiltInRegistries.ITEM.getKey(stack.getItem()).toString().equals(mapped)) return false;
        }
        return !trigger.has("count") || range(trigger.get("count"), stack.getCount());
    }

    /**
     * A bare number requires equality. An object gives inclusive bounds, and a missing bound is
     * open. For example, {"min":1} accepts a count of 64, and {"min":1,"max":16} rejects it.
     */
    private static boolean range(JsonElement predicate, double value) {
        if (predicate.isJsonPrimitive()) return value == predicate.getAsDouble();
        JsonObject object = predicate.getAsJsonObject();
        return (!object.has("min") || value >= object.get("min").getAsDouble())
                && (!object.has("max") || value <= object.get("max").getAsDouble());
    }

    /**
     * Collects every container slot of the inventory and then every equipment slot, empty stacks
     * included; item() rejects empty stacks later.
     */
    private static List<ItemStack> owned(ServerPlayer player) {
        ArrayList<ItemStack> items = new ArrayList<>();
        for (int slot = 0; slot < player.getInventory().getContainerSize(); slot++) {
            items.add(player.getInventory().getItem(slot));
        }
        for (EquipmentSlot slot : EquipmentSlot.values()) items.add(player.getItemBySlot(slot));
        return items;
    }

    /**
     * Each required entry needs at least one matching stack, and one stack may satisfy several
     * entries. A trigger without an "items" array never matches.
     */
    private static boolean inventoryMatches(ServerPlayer player, JsonObject trigger) {
        var items = owned(player);
        if (!trigger.has("items")) return false;
        for (JsonElement required : trigger.getAsJsonArray("items")) {
            boolean found = false;
            for (ItemStack stack : items) {
                if (item(required.getAsJsonObject(), stack)) { found = true; break; }
            }
            if (!found) return false;
        }
        return true;
    }


    /**
     * A null entity never matches. A blank type accepts any entity; otherwise the entity's
     * registry id must equal the aliased type.
     */
    private static boolean entity(JsonObject predicate, Entity entity) {
        if (entity == null) return false;
        String type = GuideCatalog.text(predicate, "type");
        return type.isBlank() || BuiltInRegistries.ENTITY_TYPE.getKey(entity.getType()).toString()
                .equals(GuideCatalog.alias("entities", type));
    }

    /**
     * All parts present must hold. An absent part is skipped, so an empty predicate matches
     * anywhere. A position key other than x, y or z yields NaN, which fails any exact value or
     * bound.
     */
    private static boolean locationMatches(ServerPlayer player, JsonObject predicate) {
        if (predicate.has("biome")) {
            String wanted = GuideCatalog.alias("biomes", predicate.get("biome").getAsString());
            // orElseThrow throws if the biome at the player's position has no registry key.
            ResourceKey<Biome> biome = player.level().getBiome(player.blockPosition()).unwrapKey().orElseThrow();
            if (!biome.identifier().toString().equals(wanted)) return false;
        }
        if (predicate.has("position")) for (var entry : predicate.getAsJsonObject("position").entrySet()) {
            double value = switch (entry.getKey()) {
                case "x" -> player.getX();
                case "y" -> player.getY();
                case "z" -> player.getZ();
                default -> Double.NaN;
            };
            if (!range(entry.getValue(), value)) return false;
        }
        if (predicate.has("feature")) {
            String wanted = GuideCatalog.alias("structures", predicate.get("feature").getAsString());
            var holder = player.level().registryAccess().lookupOrThrow(Registries.STRUCTURE)
                    .get(Identifier.parse(wanted));
            // A structure id not found in the registry fails the predicate, as does a position
            // outside that structure.
            if (holder.isEmpty() || !player.level().structureManager()
                    .getStructureAt(player.blockPosition(), holder.get().value()).isValid()) return false;
        }
        return true;
    }

    /**
     * Skips catalog advancements that are not registered on the server or are already finished.
     * For each remaining criterion whose trigger name equals the given one, it tests the
     * conditions, or an empty object when absent, and awards that criterion when the test passes.
     */
    private static void evaluate(ServerPlayer player, String trigger,
            Predicate<JsonObject> accepts) {
        ServerAdvancementManager advancements = player.level().getServer().getAdvancements();
        for (var entry : GuideCatalog.ADVANCEMENTS.entrySet()) {
            AdvancementHolder holder = advancements.get(Identifier.parse(entry.getKey()));
            if (holder == null || player.getAdvancements().getOrStartProgress(holder).isDone()) continue;
            for (var criterion : entry.getValue().getAsJsonObject().getAsJsonObject("criteria").entrySet()) {
                JsonObject data = criterion.getValue().getAsJsonObject();
                if (!GuideCatalog.text(data, "trigger").equals(trigger)) continue;
                JsonObject conditions = data.has("conditions") ? data.getAsJsonObject("conditions") : new JsonObject();
                if (accepts.test(conditions)) player.getAdvancements().award(holder, criterion.getKey());
            }
        }
    }

    public static void inventory(ServerPlayer player) {
        evaluate(player, "minecraft:inventory_changed", object -> inventoryMatches(player, object));
        dependencies(player);
    }

    public static void dependencies(ServerPlayer player) {
        // Four passes let a chain of has_advancement dependencies up to four deep complete in one
        // call. An award in one pass makes done() true for the next link in the following pass.
        for (int pass = 0; pass < 4; pass++) {
            evaluate(player, "twilightforest:has_advancement",
                    object -> done(player, GuideCatalog.text(object, "advancement")));
        }
    }

    public static void location(ServerPlayer player) {
        evaluate(player, "minecraft:location", object -> locationMatches(player, object));
        dependencies(player);
    }

    /**
     * A condition on the entity itself takes precedence. Otherwise the damage source entity is
     * tested, and a condition with neither never matches.
     */
    public static void encountered(ServerPlayer player, String trigger, Entity entity) {
        evaluate(player, trigger, object -> {
            if (object.has("entity")) return entity(object.getAsJsonObject("entity"), entity);
            if (object.has("damage") && object.getAsJsonObject("damage").has("source_entity")) {
                return entity(object.getAsJsonObject("damage").getAsJsonObject("source_entity"), entity);
            }
            return false;
        });
        dependencies(player);
    }

    public static void equipment(ServerPlayer player, ItemStack stack) {
        // Conditions without a "to" object never match this trigger.
        evaluate(player, "twilightforest:armor_changed",
                object -> object.has("to") && item(object.getAsJsonObject("to"), stack));
        dependencies(player);
    }

    public static void itemUsed(ServerPlayer player, ItemStack stack) {
        // A single "item" condition takes precedence. Otherwise any entry of the "items" array is
        // enough.
        evaluate(player, "twilightforest:on_item_use", object -> {
            if (object.has("item")) return item(object.getAsJsonObject("item"), stack);
            if (object.has("items")) {
                for (JsonElement candidate : object.getAsJsonArray("items")) {
                    if (item(candidate.getAsJsonObject(), stack)) return true;
                }
            }
            return false;
        });
        dependencies(player);
    }

    private GuideProgress() {}
}
