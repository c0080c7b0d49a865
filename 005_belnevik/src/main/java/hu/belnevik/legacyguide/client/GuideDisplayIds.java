/*
 * Gives preview entities and all their parts and passengers ids from a reserved negative range,
 * and checks that those ids are unique. A shared counter hands out ids across all previews. The
 * same recursive walk serves both id assignment and collection. runNativeUnit builds four specific
 * preview entities, adds a passenger to one of them, and assigns and verifies ids for each. It
 * then writes a JSON report of per-entity results.
 */
package hu.belnevik.legacyguide.client;

import com.google.gson.GsonBuilder;

import hu.belnevik.legacyguide.GuideCatalog;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraftforge.entity.PartEntity;

public final class GuideDisplayIds {
    /**
     * Shared counter counting upward from a large negative start; ids are handed out once and
     * never reused.
     */
    private static final AtomicInteger NEXT = new AtomicInteger(-2_000_000_000);

    /**
     * Every entity reachable from the root gets the next counter value. Once the counter reaches 0
     * the range is used up and the call throws, possibly after some entities in the tree already
     * got new ids.
     */
    public static void assignTree(Entity root) {
        visit(root, Collections.newSetFromMap(new IdentityHashMap<>()), entity -> {
            int id = NEXT.getAndIncrement();
            if (id >= 0) {
                throw new IllegalStateException("Preview ID range exhausted");
            }
            entity.setId(id);
        });
    }

    /**
     * Collects the tree's ids in walk order. It throws on the first id that is not negative or
     * that another entity in the same tree already holds.
     */
    public static Set<Integer> ids(Entity root) {
        Set<Integer> result = new LinkedHashSet<>();
        visit(root, Collections.newSetFromMap(new IdentityHashMap<>()), entity -> {
            if (entity.getId() >= 0 || !result.add(entity.getId())) {
                throw new IllegalStateException("Preview tree ID not unique/detached: " + entity.getId());
            }
        });
        return result;
    }

    /**
     * Walks the entity, then its parts, then its passengers, depth first. The identity set visits
     * each object once even if it is reachable twice, and it compares by reference rather than
     * equals.
     */
    private static void visit(Entity entity, Set<Entity> visited, Consumer<Entity> visitor) {
        if (!visited.add(entity)) {
            return;
        }
        visitor.accept(entity);
        PartEntity<?>[] parts = entity.getParts();
        if (parts != null) {
            for (PartEntity<?> part : parts) {
                visit(part, visited, visitor);
            }
        }
        for (Entity passenger : entity.getPassengers()) {
            visit(passenger, visited, visitor);
        }
    }

    public static Map<String, Object> runNativeUnit(Level level) {
        Map<String, Boolean> checks = new LinkedHashMap<>();
        List<String> errors = new ArrayList<>();
        Set<Integer> distinctIds = new HashSet<>();
        // Each name goes through GuideCatalog.alias under "entities". A failure for one entity is
        // recorded and the loop moves on to the next.
        for (String entity : List.of("twilightforest:minoshroom", "twilightforest:lich", "twilightforest:goblin_knight_lower", "twilightforest:hydra")) {
            try {
                Identifier id = Identifier.parse(GuideCatalog.alias("entities", entity));
                if (!BuiltInRegistries.ENTITY_TYPE.containsKey(id)) {
                    throw new IllegalStateException("Missing exact native preview type " + entity + " -> " + id);
                }
                EntityType<?> type = BuiltInRegistries.ENTITY_TYPE.getValue(id);
                Entity created = type.create(level, EntitySpawnReason.TRIGGERED);
                // The created entity must exist and have exactly the registered type for the
                // resolved id.
                if (created == null || created.getType() != type || !BuiltInRegistries.ENTITY_TYPE.getKey(created.getType()).equals(id)) {
                    throw new IllegalStateException("Wrong actual native type " + entity);
                }
                if (!(created instanceof LivingEntity preview)) {
                    throw new IllegalStateException("Native display entity missing: " + entity);
                }
                // The first assignment gives the preview ids before equipment is set and any
                // passenger is attached.
                assignTree(preview);
                preview.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(Items.IRON_AXE));
                preview.setItemSlot(EquipmentSlot.HEAD, new ItemStack(Items.IRON_HELMET));
                // The lower goblin knight also gets its upper half as a passenger, with its own
                // ids before mounting.
                if (entity.endsWith("goblin_knight_lower")) {
                    Identifier upperId = Identifier.parse(GuideCatalog.alias("entities", "twilightforest:goblin_knight_upper"));
                    if (!BuiltInRegistries.ENTITY_TYPE.containsKey(upperId)) {
                        throw new IllegalStateException("Missing exact native passenger " + upperId);
                    }
                    EntityType<?> upperType = BuiltInRegistries.ENTITY_TYPE.getValue(upperId);
                    Entity upper = upperType.create(level, EntitySpawnReason.TRIGGERED);
                    if (upper == null || upper.getType() != upperType || !BuiltInRegistries.ENTITY_TYPE.getKey(upper.getType()).equals(upperId)) {
                        throw new IllegalStateException("Wrong actual native passenger " + upperId);
                    }
                    assignTree(upper);
                    upper.startRiding(preview);
                }
                // Assigning again after mounting gives fresh ids to the whole tree, including the
                // passenger, which replaces the earlier ones. The counter has moved on, so these
                // cannot repeat earlier values.
                assignTree(preview);
                Set<Integer> entityIds = ids(preview);
                // An overlap with any earlier preview's ids fails this entity, and its ids are
                // then not added to the shared set.
                if (entityIds.stream().anyMatch(distinctIds::contains)) {
                    throw new IllegalStateException("IDs reused between separate previews");
                }
                distinctIds.addAll(entityIds);
                checks.put(entity, true);
            } catch (Throwable error) {
                checks.put(entity, false);
                errors.add(entity + ": " + error);
            }
        }
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("checks", checks);
        result.put("errors", errors);
        result.put("distinct_native_display_ids", distinctIds.size());
        result.put("passed", errors.isEmpty());
        // Always false: this unit only exercises id assignment, not rendering.
        result.put("renderer_extraction_verified", false);
        try {
            // The report path is relative to the working directory. A write failure is rethrown,
            // so the method then returns no result.
            Files.createDirectories(Path.of("qa"));
            Files.writeString(Path.of("qa/legacy-preservation-patchouli-display-ids.json"),
                    new GsonBuilder().setPrettyPrinting().create().toJson(result));
        } catch (Exception error) {
            throw new IllegalStateException(error);
        }
        return result;
    }

    private GuideDisplayIds() {
    }
}
