/*
 * Gatekeeper for the Abyss dimension. It registers the decoration feature type and binds, once per
 * process, an approved generation-profile check together with a palette and a QuarkPending replay
 * handler. It fails server start-up when the abyss level exists but the profile, listed entities,
 * items or loot tables are absent. The rest of the Abyss code calls accepts or binding before
 * acting, so nothing proceeds until bindApprovedProfile has published its bindings. Generation
 * passes units to enqueue, which queues them under PENDING_KIND for AbyssReplay to commit later.
 */
package hu.belnevik.aoa.lane2.abyss;

import com.mojang.serialization.MapCodec;

import hu.belnevik.aoa.AoaLegacy;
import hu.belnevik.structureauthority.AoaAbyssSource;
import hu.belnevik.structureauthority.AuxiliaryReservations;
import hu.belnevik.structureauthority.StructureAuthority;
import hu.hexxit.quark.QuarkPending;

import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Optional;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraftforge.event.server.ServerAboutToStartEvent;
import net.minecraftforge.event.server.ServerStartedEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.registries.DeferredRegister;

public final class AbyssRealm {
    /**
     * Kind name under which queued Abyss units are stored and routed to the AbyssReplay handler
     * registered in bindApprovedProfile.
     */
    static final String PENDING_KIND = "aoa3:abyss_population_v1";
    private static final DeferredRegister<MapCodec<? extends Feature>> FEATURES =
            DeferredRegister.create(Registries.FEATURE_TYPE, "aoa3");
    /**
     * Written once inside the synchronized bindApprovedProfile and read without a lock by accepts;
     * volatile makes the published Bindings visible to those readers.
     */
    private static volatile Bindings installed;

    private AbyssRealm() { }

    public static void register(FMLJavaModLoadingContext context) {
        FEATURES.register("abyss_original_decoration",
                () -> AbyssWorldFeature.CODEC);
        FEATURES.register(context.getModBusGroup());
        // Before start-up the declared-profile check is bound automatically, but only if nothing
        // is bound yet and the server's biome registry contains the abyss biome. A profile bound
        // earlier by other code is kept.
        ServerAboutToStartEvent.BUS.addListener(event -> {
            Registry<net.minecraft.world.level.biome.Biome> biomes =
                    event.getServer().registryAccess().lookupOrThrow(Registries.BIOME);
            if (installed == null
                    && biomes.get(ResourceKey.create(
                            Registries.BIOME,
                            AoaLegacy.id("abyss"))).isPresent()) {
                bindApprovedProfile(AoaAbyssSource::matchesDeclaredProfile);
            }
        });
        // After start-up, requireReady throws if the abyss dimension exists but its requirements
        // are not met.
        ServerStartedEvent.BUS.addListener(event -> {
            ServerLevel level = event.getServer().getLevel(ResourceKey.create(
                    Registries.DIMENSION, AoaLegacy.id("abyss")));
            if (level != null) requireReady(level);
        });
    }

    @FunctionalInterface
    public interface ApprovedProfile {
        boolean matches(ServerLevel level);
    }

    record Bindings(ApprovedProfile profile, AbyssPalette palette) { }

    /**
     * Holding the lock around the null check makes binding one-shot: a second call throws. Plan
     * verification and handler registration run before installed is set, so accepts turns true
     * only once the replay handler exists. If either step throws, nothing is bound.
     */
    public static synchronized void bindApprovedProfile(ApprovedProfile profile) {
        Objects.requireNonNull(profile);
        if (installed != null) {
            throw new IllegalStateException("Abyss profile already bound");
        }
        AbyssStructurePlans.verify();
        Bindings bound = new Bindings(profile, new AbyssPalette());
        QuarkPending.registerKind(PENDING_KIND, new AbyssReplay(bound));
        installed = bound;
    }

    /**
     * Checks run in order: profile, then entity types, then items, then loot tables. The first gap
     * found throws with its name, and a loot table counts as missing when the lookup yields
     * LootTable.EMPTY.
     */
    private static void requireReady(ServerLevel level) {
        if (!accepts(level)) {
            throw new IllegalStateException("Abyss needs the exact Root-approved generation and economy profile");
        }
        for (String actor : List.of("butchery_master", "undead_herald",
                "shining_pixon", "abyssal_lottoman", "apparition", "bloodsucker",
                "occulent", "distorter", "fiend", "slimer", "web_reaper",
                "jawe", "flesh_eater", "elusive", "elusive_clone",
                "shadowlord", "shadow_stalker")) {
            if (!BuiltInRegistries.ENTITY_TYPE.containsKey(AoaLegacy.id(actor))) {
                throw new IllegalStateException("Absent original Abyss actor " + actor);
            }
        }
        for (String item : List.of("staring_eye", "book_of_shadows", "elusive_statue",
                "shadowlord_statue", "shadowlord_staff", "big_blast", "illusion_smg",
                "illusion_sword", "spirit_shower", "bloodstone",
                "butchery_helmet", "butchery_chestplate", "butchery_legs", "butchery_boots")) {
            if (AbyssLoot.itemOrNull(item) == null) {
                throw new IllegalStateException("Absent original Abyss item " + item);
            }
        }
        for (String table : List.of(
                "worlds/abyss",
                "entities/bosses/elusive",
                "entities/bosses/shadowlord",
                "entities/npcs/lottoman/abyssal_lottoman",
                "entities/npcs/skillmasters/butchery_master",
                "entities/mobs/abyss/web_reaper",
                "entities/mobs/abyss/distorter",
                "entities/mobs/abyss/fiend",
                "entities/mobs/abyss/flesh_eater",
                "entities/mobs/abyss/jawe",
                "entities/mobs/abyss/slimer",
                "blocks/bloodstone_ore",
                "blocks/tentacles_eye_red",
                "blocks/bulb_stock_cap"
        )) {
            if (level.getServer().reloadableRegistries().getLootTable(
                    ResourceKey.create(Registries.LOOT_TABLE,
                            AoaLegacy.id(table))) == LootTable.EMPTY) {
                throw new IllegalStateException("Absent decoded original Abyss loot " + table);
            }
        }
    }

    /**
     * Returns the bindings only for a level that passes accepts, otherwise null.
     */
    static Bindings binding(ServerLevel level) {
        return accepts(level) ? installed : null;
    }

    /**
     * installed is read once into a local variable so the null check and the profile call use the
     * same bindings.
     */
    public static boolean accepts(ServerLevel level) {
        Bindings bound = installed;
        return bound != null
                && level.dimension().identifier().equals(AoaLegacy.id("abyss"))
                && bound.profile.matches(level);
    }

    /**
     * A unit with no writes is never queued. The feature-conflict check applies only once the
     * authority is complete; before that, units are queued unchecked, and AbyssReplay.commit
     * checks both again before writing.
     */
    static boolean enqueue(WorldGenLevel level, AbyssUnit unit) {
        if (unit.writes().isEmpty()) return false;
        ServerLevel server = level.getLevel();
        if (StructureAuthority.current(server).complete()
                && StructureAuthority.abyssalFeatureConflict(level, unit.bounds())) {
            return false;
        }
        return QuarkPending.enqueue(level, PENDING_KIND, unit.origin(), 0L,
                unit.encode(), unit.bounds());
    }

    /**
     * The reservation name is the structure name lower-cased with a fixed root locale under
     * "aoa3:abyss/"; for example, "Tower" becomes "aoa3:abyss/tower".
     */
    static Optional<AuxiliaryReservations.Entry> reserve(
            ServerLevel level,
            AbyssUnit unit
    ) {
        return AuxiliaryReservations.reserveFullyGenerated(
                level,
                "aoa3:abyss/" + unit.structure().toLowerCase(Locale.ROOT),
                unit.bounds());
    }
}
