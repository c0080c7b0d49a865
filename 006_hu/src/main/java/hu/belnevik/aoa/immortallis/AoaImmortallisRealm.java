/*
 * Wires the Immortallis realm into the mod and binds it once the server registries are ready. At
 * mod construction it registers the instance blocks, the stage blocks and the feature type, hooks
 * the world-rule events, and lets the portal admit players only when readiness reports READY. When
 * a server is about to start with the immortallis biome present, it binds once. That binding
 * resolves layout block states, mob types, trader factories and boss factories from the
 * registries. It then passes them to ImmortallisLayout, ImmortallisReadiness and
 * ImmortallisStages, in that order. The shared installed flag turns true only after every step
 * succeeds, so any exception leaves it false.
 */
package hu.belnevik.aoa.immortallis;

import com.mojang.serialization.MapCodec;

import hu.belnevik.aoa.AoaDeeplandsTraders;
import hu.belnevik.aoa.AoaLegacy;
import hu.belnevik.aoa.PlayerSkills;
import hu.belnevik.aoa.dimension.AoaDeeplandsRealm;
import hu.belnevik.aoa.hunter.OriginalImmortallisMessages;
import hu.belnevik.aoa.hunter.OriginalImmortallisMobs;
import hu.belnevik.aoa.portal.AoaRealmPortals;
import hu.belnevik.structureauthority.AoaImmortallisSource;
import hu.hexxit.quark.QuarkPending;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Set;
import java.util.function.Function;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.event.server.ServerAboutToStartEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.registries.RegistryObject;

public final class AoaImmortallisRealm {
    /**
     * Registers the chunk generator codec as "immortallis" in the deeplands generator register, so
     * dimension data can name this generator type.
     */
    public static final RegistryObject<MapCodec<ImmortallisChunkGenerator>> TYPE =
            AoaDeeplandsRealm.GENERATORS.register("immortallis", () -> ImmortallisChunkGenerator.CODEC);

    /**
     * Set only as the last step of a fully successful bindApprovedProfile; read by the
     * server-start listener and by installed().
     */
    private static boolean installed;

    public static void register(FMLJavaModLoadingContext context) {
        ImmortallisInstanceBlocks.register(AoaLegacy.BLOCKS, AoaLegacy.ITEMS);
        ImmortallisStages.register(AoaLegacy.BLOCKS, AoaLegacy.ITEMS);
        ImmortallisFeatureRegistration.TYPES.register(context.getModBusGroup());
        ImmortallisWorldRules.registerEvents();
        // Entry is granted only when requestEntry returns READY; every other entry state refuses
        // the portal.
        AoaRealmPortals.bindImmortallisEntry(level ->
                ImmortallisReadiness.requestEntry(level) == ImmortallisReadiness.EntryState.READY);
        ServerAboutToStartEvent.BUS.addListener(event -> {
            ResourceKey<Biome> key = ResourceKey.create(Registries.BIOME, AoaLegacy.id("immortallis"));
            // A server whose biome registry lacks the immortallis biome skips binding entirely, so
            // installed stays false there.
            if (event.getServer().registryAccess().lookupOrThrow(Registries.BIOME).get(key).isEmpty()) {
                return;
            }
            // A later server start in the same process returns here instead of reaching the
            // duplicate-profile exception in bindApprovedProfile.
            if (installed) return;
            bindApprovedProfile(AoaImmortallisSource::matchesDeclaredProfile);
        });
    }

    /** Resolves the layout blocks, mobs, traders and bosses and installs their bindings; may run only once. */
    public static synchronized void bindApprovedProfile(ImmortallisReadiness.ApprovedProfile approvedProfile) {
        if (installed) throw new IllegalStateException("Duplicate exact original Immortallis profile");
        Objects.requireNonNull(approvedProfile);
        // Dependencies are checked before any map is built, so a missing mob or trader type aborts
        // binding before anything is handed to the layout.
        requireDependencies();
        var blocks = new LinkedHashMap<String, BlockState>();
        for (var cell : ImmortallisLayout.cells().values()) {
            // Spawner cells get no block state in this map; every other role must resolve to a
            // block.
            if (cell.sourceRole().endsWith("_SPAWNER")) continue;
            String role = cell.sourceRole();
            // The id is the text after the first colon, lower-cased: a role such as
            // "Blocks:SOME_NAME" becomes AoaLegacy.id("some_name"). A role with no colon gives
            // indexOf -1, so the whole role is used. "Blocks:LAVA" alone maps to vanilla lava.
            Identifier id = role.equals("Blocks:LAVA")
                    ? Identifier.parse("minecraft:lava")
                    : AoaLegacy.id(role.substring(role.indexOf(':') + 1).toLowerCase(Locale.ROOT));
            // One role whose id is not in the block registry aborts the whole binding, and the
            // message names that id.
            if (!BuiltInRegistries.BLOCK.containsKey(id)) {
                throw new IllegalStateException("Original functional instance block absent " + id);
            }
            blocks.put(role, BuiltInRegistries.BLOCK.getValue(id).defaultBlockState());
        }
        var mobs = new LinkedHashMap<String, EntityType<?>>();
        for (var kind : OriginalImmortallisMobs.Kind.values()) {
            mobs.put(kind.id, OriginalImmortallisMobs.TYPES.get(kind).get());
        }
        // The portal factory is lazy: each call looks up the immortallis portal family and returns
        // its default state turned to the requested facing.
        ImmortallisLayout.bind(new ImmortallisLayout.Bindings(blocks, mobs, facing -> AoaRealmPortals
                .FAMILIES.get("immortallis").portal.get().defaultBlockState()
                .setValue(HorizontalDirectionalBlock.FACING, facing)));
        var traders = new LinkedHashMap<String, Function<ServerLevel, ? extends Entity>>();
        for (var kind : List.of(AoaDeeplandsTraders.Kind.DUNGEON_KEEPER, AoaDeeplandsTraders.Kind.TOKEN_COLLECTOR)) {
            // Each call creates a fresh trader with the STRUCTURE spawn reason; a null from create
            // surfaces here as a NullPointerException.
            traders.put(kind.id, level -> Objects.requireNonNull(AoaDeeplandsTraders.TYPES.get(kind).get()
                    .create(level, EntitySpawnReason.STRUCTURE)));
        }
        // Adapts readiness's bootstrap handler to QuarkPending. validate, commit and readyToCommit
        // delegate to the supplied handler and predicate. entityReadinessChunks ignores the
        // request and returns an immutable copy of the current actor chunks.
        ImmortallisReadiness.install(new ImmortallisReadiness.Bindings(approvedProfile, traders,
                (key, handler, immediate, ready) -> QuarkPending.registerBootstrapKind(key, new QuarkPending.BootstrapHandler() {
                    @Override public boolean validate(ServerLevel level,
                            QuarkPending.Request request) {
                        return handler.validate(level, request);
                    }
                    @Override public int commit(ServerLevel level,
                            QuarkPending.Request request) {
                        return handler.commit(level, request);
                    }
                    public Set<ChunkPos> entityReadinessChunks(QuarkPending.Request request) {
                        return Set.copyOf(ImmortallisReadiness.actorChunks());
                    }
                    public boolean readyToCommit(ServerLevel level,
                            QuarkPending.Request request) {
                        return ready.test(level, request);
                    }
                }, immediate)));
        var bosses = new LinkedHashMap<String, Function<ServerLevel, ? extends Mob>>();
        for (String bossId : ImmortallisStages.BOSS_IDS) {
            // Boss ids map to mob kinds by upper-casing, so "some_boss" needs a Kind named
            // SOME_BOSS. An id with no such constant makes valueOf throw and aborts binding.
            var kind = OriginalImmortallisMobs.Kind.valueOf(bossId.toUpperCase(Locale.ROOT));
            bosses.put(bossId, level -> OriginalImmortallisMobs.create(kind, level));
        }
        ImmortallisStages.bind(new ImmortallisStages.Bindings(new ImmortallisStages.Tributes() {
            @Override public int get(Player player, String tribute) {
                return PlayerSkills.getTribute(player, tribute);
            }
            @Override public void add(Player player, String tribute, int amount) {
                PlayerSkills.addTribute(player, tribute, amount);
            }
            @Override public void resetAll(Player player) {
                PlayerSkills.resetTributes(player);
            }
        }, bosses, (player, id, overlay, color, arguments) -> {
            // The message is the translation key with its arguments, styled with the given colour.
            // Overlay messages go through OriginalImmortallisMessages and all others go to the
            // player's chat as system messages.
            var message = Component.translatable(id, arguments).withStyle(color);
            if (overlay) {
                OriginalImmortallisMessages.send(player, message);
            } else {
                player.sendSystemMessage(message);
            }
        }, ImmortallisReadiness::entryReady, AoaImmortallisRealm::requireDependencies));
        // Stage readiness is confirmed before installed is set, so a failure here leaves the realm
        // marked as not installed.
        ImmortallisStages.requireReady();
        installed = true;
    }

    public static void requireDependencies() {
        // Every mob kind and both trader kinds must already be present in their registries; the
        // first missing one throws with its id.
        for (var kind : OriginalImmortallisMobs.Kind.values()) {
            if (!OriginalImmortallisMobs.TYPES.get(kind).isPresent()) {
                throw new IllegalStateException("Original Immortallis species missing " + kind.id);
            }
        }
        for (var kind : List.of(AoaDeeplandsTraders.Kind.DUNGEON_KEEPER, AoaDeeplandsTraders.Kind.TOKEN_COLLECTOR)) {
            if (!AoaDeeplandsTraders.TYPES.get(kind).isPresent()) {
                throw new IllegalStateException("Original instance NPC missing " + kind.id);
            }
        }
        // Each listed item id is passed to AoaLegacy.item; this loop adds no check of its own
        // beyond that lookup.
        for (String item : List.of("progress_coin0", "progress_coin1", "progress_coin2", "progress_coin3", "progress_coin4",
                "impure_gold", "pure_gold", "return_crystal",
                "archaic_helmet", "archaic_chestplate", "archaic_legs", "archaic_boots",
                "vulcane", "meteor_staff", "vulcammer_maul")) AoaLegacy.item(item);
    }

    public static boolean installed() {
        return installed;
    }

    private AoaImmortallisRealm() {}
}
