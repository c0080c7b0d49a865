/*
 * Assembles the Ancient Cavern realm from the mod's shared services. register runs at mod
 * construction; it registers blocks, shrines, feature types and world-rule listeners, and ties
 * portal entry to readiness. When the server is about to start and the ancient_cavern biome
 * exists, bindApprovedProfile checks the required entity types. It then binds the layout, the
 * readiness tracker and the shrines, in that order, each with adapters over registries,
 * QuarkPending, PlayerSkills and messages. The installed flag limits this binding to once per
 * process.
 */
package hu.belnevik.aoa.ancientcavern;

import com.mojang.serialization.MapCodec;

import hu.belnevik.aoa.AoaLegacy;
import hu.belnevik.aoa.NativeSkillState;
import hu.belnevik.aoa.PlayerSkills;
import hu.belnevik.aoa.dimension.AoaDeeplandsRealm;
import hu.belnevik.aoa.hunter.OriginalImmortallisMessages;
import hu.belnevik.aoa.portal.AoaRealmPortals;
import hu.belnevik.structureauthority.AoaAncientCavernSource;
import hu.hexxit.quark.QuarkPending;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.function.Function;
import java.util.function.Predicate;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraftforge.event.server.ServerAboutToStartEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.registries.RegistryObject;

/** Wires the Ancient Cavern realm: registrations, world rules, layout, readiness and shrines. */
public final class AoaAncientCavernRealm {
    /**
     * Registers the chunk generator codec under ancient_cavern in the shared generator register.
     */
    public static final RegistryObject<MapCodec<AncientCavernChunkGenerator>> TYPE =
            AoaDeeplandsRealm.GENERATORS.register("ancient_cavern", () -> AncientCavernChunkGenerator.CODEC);

    /**
     * Set only after all three bindings succeed; read by the server-start listener and by
     * bindApprovedProfile.
     */
    private static boolean installed;

    private AoaAncientCavernRealm() {}

    /**
     * Called during mod construction. The profile is bound once the server is about to start and the
     * {@code ancient_cavern} biome is present.
     */
    public static void register(FMLJavaModLoadingContext context) {
        AncientCavernBlocks.register(AoaLegacy.BLOCKS, AoaLegacy.ITEMS);
        AncientCavernShrines.register(AoaLegacy.BLOCKS, AoaLegacy.ITEMS);
        AncientCavernFeatureRegistration.TYPES.register(context.getModBusGroup());
        AncientCavernWorldRules.registerEvents();
        // The portal admits an entry only when readiness reports READY for that level.
        AoaRealmPortals.bindAncientCavernEntry(level -> AncientCavernReadiness.requestEntry(level)
                == AncientCavernReadiness.EntryState.READY);
        ServerAboutToStartEvent.BUS.addListener(event -> {
            // If the server's registries lack the ancient_cavern biome, nothing is bound and
            // shrines and readiness stay unbound.
            if (event.getServer().registryAccess().lookupOrThrow(Registries.BIOME)
                    .get(ResourceKey.create(Registries.BIOME, AoaLegacy.id("ancient_cavern"))).isEmpty()) return;
            // installed persists across server starts in the same process, so a later start skips
            // binding instead of throwing.
            if (!installed) bindApprovedProfile(AoaAncientCavernSource::matchesDeclaredProfile);
        });
    }

    /** Binds layout, readiness and shrines once; a second call throws. */
    public static synchronized void bindApprovedProfile(Predicate<ServerLevel> approvedProfile) {
        if (installed) throw new IllegalStateException("Duplicate actual Ancient Cavern profile");
        Objects.requireNonNull(approvedProfile);
        // Runs before any lookup, so every actor and boss type read below is known to be
        // registered.
        requireDependencies();
        Map<String, EntityType<?>> actors = new LinkedHashMap<>();
        // Only the four ambient actors go to the layout; boss entities are created on demand
        // further down.
        for (String actor : new String[]{"rock_critter", "bloodsucker", "angelica", "flowerface"}) {
            actors.put(actor, BuiltInRegistries.ENTITY_TYPE.getValue(AoaLegacy.id(actor)));
        }
        AncientCavernLayout.bind(new AncientCavernLayout.Bindings(
                AncientCavernPalette.resolve(),
                actors,
                direction -> AoaRealmPortals.FAMILIES.get("ancient_cavern").portal.get().defaultBlockState()
                        .setValue(HorizontalDirectionalBlock.FACING, direction)));
        AncientCavernReadiness.install(new AncientCavernReadiness.Bindings(
                approvedProfile,
                (kind, handler, ready) -> QuarkPending.registerBootstrapKind(kind, new QuarkPending.BootstrapHandler() {
                    @Override public boolean validate(ServerLevel level, QuarkPending.Request request) {
                        return handler.validate(level, request);
                    }

                    @Override
                    public int commit(ServerLevel level, QuarkPending.Request request) {
                        return handler.commit(level, request);
                    }
                }, ready)));
        Map<String, Function<ServerLevel, ? extends Mob>> bosses = new LinkedHashMap<>();
        for (AncientCavernShrines.Gate gate : AncientCavernShrines.GATES) {
            // Builds one factory per gate, keyed by boss name so AncientCavernShrines.bind finds
            // all four. Each call creates a new entity with the TRIGGERED reason and throws if the
            // type does not produce a Mob.
            bosses.put(gate.boss(), level -> {
                if (BuiltInRegistries.ENTITY_TYPE.getValue(AoaLegacy.id(gate.boss()))
                        .create(level, EntitySpawnReason.TRIGGERED) instanceof Mob boss) {
                    return boss;
                }
                throw new IllegalStateException("Missing genuine Ancient Cavern boss " + gate.boss());
            });
        }
        AncientCavernShrines.bind(new AncientCavernShrines.Bindings(
                new AncientCavernShrines.PlayerState() {
                    @Override public int level(Player player, String skill) {
                        // Gate skill names must match Skill constants exactly, since valueOf
                        // throws on any other name.
                        return PlayerSkills.effective(player, NativeSkillState.Skill.valueOf(skill));
                    }

                    @Override public int tribute(Player player, String deity) {
                        return PlayerSkills.getTribute(player, deity);
                    }

                    @Override public void addTribute(Player player, String deity, int delta) {
                        PlayerSkills.addTribute(player, deity, delta);
                    }
                },
                new AncientCavernShrines.Feedback() {
                    @Override public void insufficientLevel(ServerPlayer player, String skill, int required) {
                        // The translation key is built from the lowercased skill, so HUNTER uses
                        // aoa3.skill.hunter.
                        OriginalImmortallisMessages.send(player,
                                Component.translatable("aoa3.skill.insufficient",
                                        Component.translatable("aoa3.skill." + skill.toLowerCase(Locale.ROOT)),
                                        required));
                    }

                    @Override public void insufficientTribute(ServerPlayer player, String deity, int required) {
                        OriginalImmortallisMessages.send(player,
                                Component.translatable("message.feedback.ancientCavern.insufficientTribute", deity, required));
                    }
                },
                bosses, AncientCavernReadiness::entryReady));
        installed = true;
    }

    /**
     * Checks the eight entity types, four bosses and four ambient actors, and throws on the first
     * one missing.
     */
    public static void requireDependencies() {
        for (String actor : new String[]{"penumbra", "horon", "goldorth", "coniferon", "rock_critter", "bloodsucker", "angelica", "flowerface"}) {
            if (!BuiltInRegistries.ENTITY_TYPE.containsKey(AoaLegacy.id(actor))) {
                throw new IllegalStateException("Actual Ancient Cavern actor missing " + actor);
            }
        }
    }

    public static boolean installed() { return installed; }
}
