/*
 * Captures an entity's id, UUID, registry type, concrete class and a list of visual records as an
 * immutable value for model rendering. Callers register per-class readers in a shared static
 * table. Extract finds every reader whose class the entity is an instance of and runs them from
 * supertype to subtype. It keeps one record per record class, so a later subtype reader replaces
 * an earlier one. Renderers take the record they need with requireVisual, which throws when it is
 * absent.
 */
package net.tslat.aoa3.port.render;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.function.Function;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.HumanoidArm;

/** Immutable capture of an entity's identity and visual state for model rendering. */
public record LegacyModelActorSnapshot(int entityId, UUID uuid, Identifier type,
        Class<?> concreteClass, List<LegacyModelActorSnapshot.VisualData> visualData) {
    /** Visual state copied from the entity into an immutable capture. */
    public sealed interface VisualData permits MeganeuropsisVisual, ShikVisual, BipedVisual, RangedVisual {}

    public record MeganeuropsisVisual(boolean landed, boolean riding) implements VisualData {}

    public record ShikVisual(boolean scared, boolean dancing) implements VisualData {}

    public record BipedVisual(boolean crouching, boolean fallFlying,
            double velocityX, double velocityY, double velocityZ, HumanoidArm swingArm)
            implements VisualData {
        public BipedVisual { Objects.requireNonNull(swingArm); }
    }

    public record RangedVisual(boolean shooting, boolean mainHandEmpty,
            boolean mainHandBow, HumanoidArm primaryArm) implements VisualData {
        public RangedVisual { Objects.requireNonNull(primaryArm); }
    }

    public LegacyModelActorSnapshot {
        Objects.requireNonNull(uuid);
        Objects.requireNonNull(type);
        Objects.requireNonNull(concreteClass);
        // The list is copied, so a null list or null element throws and later changes by the
        // caller are not seen.
        visualData = List.copyOf(visualData);
    }

    public LegacyModelActorSnapshot(int entityId, UUID uuid, Identifier type, Class<?> concreteClass) {
        this(entityId, uuid, type, concreteClass, List.of());
    }

    public LegacyModelActorSnapshot(int entityId, UUID uuid, Identifier type, Class<?> concreteClass,
            Optional<VisualData> visualData) {
        // An empty Optional gives an empty list, and a present one gives a single record.
        this(entityId, uuid, type, concreteClass, visualData.stream().toList());
    }

    /**
     * Holds the reader already wrapped to accept any Entity.
     */
    private record Extractor(Class<? extends Entity> type, Function<Entity, VisualData> read) {}

    /**
     * Keyed by entity class, so registering the same class again replaces its reader; both methods
     * that touch this map are synchronized on the class.
     */
    private static final Map<Class<? extends Entity>, Extractor> VISUAL_EXTRACTORS = new LinkedHashMap<>();

    /** Register a reader of entity-specific visual state for the given entity class. */
    public static synchronized <T extends Entity> void registerVisual(Class<T> type, Function<T, ? extends VisualData> read) {
        Objects.requireNonNull(type);
        Objects.requireNonNull(read);
        // The cast succeeds because visual only calls a reader for entities that are instances of
        // its class; a reader that returns null throws.
        VISUAL_EXTRACTORS.put(type, new Extractor(type, entity -> Objects.requireNonNull(read.apply(type.cast(entity)))));
    }

    private static synchronized List<VisualData> visual(Entity entity) {
        // Supertype extractors run first so more specific extractors override data of the same class.
        List<Extractor> matches = new ArrayList<>();
        // Collects every reader registered for the entity's class or any of its supertypes and
        // interfaces.
        for (Extractor extractor : VISUAL_EXTRACTORS.values()) if (extractor.type().isInstance(entity)) matches.add(extractor);
        // A class sorts before its subclasses, so with readers for a supertype and a subtype, the
        // supertype reader runs first.
        matches.sort(Comparator.comparingInt((Extractor e) -> supertypeCount(e.type())));
        Map<Class<?>, VisualData> visuals = new LinkedHashMap<>();
        for (Extractor extractor : matches) {
            VisualData data = extractor.read().apply(entity);
            // Keyed by the record's runtime class: when two readers return the same record class,
            // the later, more specific one replaces the earlier value, while the entry keeps its
            // first position.
            visuals.put(data.getClass(), data);
        }
        return List.copyOf(visuals.values());
    }

    private static int supertypeCount(Class<?> type) {
        Set<Class<?>> seen = new HashSet<>();
        collectSupertypes(type, seen);
        return seen.size();
    }

    private static void collectSupertypes(Class<?> type, Set<Class<?>> seen) {
        if (type == null || !seen.add(type)) return;
        collectSupertypes(type.getSuperclass(), seen);
        for (Class<?> iface : type.getInterfaces()) collectSupertypes(iface, seen);
    }

    public <T extends VisualData> T requireVisual(Class<T> type) {
        // Returns the first record that is an instance of the requested type, and throws if there
        // is none.
        return visualData.stream().filter(type::isInstance).map(type::cast).findFirst()
                .orElseThrow(() -> new IllegalStateException("Original model actor visual data is missing: " + type.getName()));
    }

    public static LegacyModelActorSnapshot extract(Entity entity) {
        Objects.requireNonNull(entity);
        // Throws if the entity's type has no key in the entity type registry.
        return new LegacyModelActorSnapshot(entity.getId(), entity.getUUID(),
                BuiltInRegistries.ENTITY_TYPE.getResourceKey(entity.getType())
                        .orElseThrow(() -> new IllegalStateException("Original actor type is not registered")).identifier(),
                entity.getClass(), visual(entity));
    }
}
