/*
 * Gates Ancient tribute actor creation by dimension and checks at startup that the loot tables and
 * items those actors reward with are present. allowCreation is the per-spawn check and logs a
 * refusal once per dimension. requireAncientDependencies is a fail-fast check that throws on the
 * first missing table or item.
 */
package hu.belnevik.aoa.hunter;

import com.mojang.logging.LogUtils;

import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;

/** Exact live Ancient Cavern preflight. It does not create substitute entities or loot for other dimension IDs. */
public final class AoaAncientActorContext {
    /**
     * Dimension ids already warned about; a concurrent key set makes add atomic, so each dimension
     * logs at most once per run.
     */
    private static final Set<Identifier> WARNED = ConcurrentHashMap.newKeySet();

    /**
     * The client side always passes. The server passes only when
     * OriginalAncientTributeMobs.isAncient accepts the level; otherwise it logs the first refusal
     * per dimension and returns false.
     */
    public static boolean allowCreation(Level level) {
        if (level.isClientSide() || OriginalAncientTributeMobs.isAncient(level)) return true;
        if (WARNED.add(level.dimension().identifier())) LogUtils.getLogger().warn("AoA Ancient tribute actors are unavailable outside aoa3:ancient_cavern at this integration checkpoint; no entity or substitute loot created in {}", level.dimension().identifier());
        return false;
    }

    /**
     * For BLOODSUCKER and FLOWERFACE it checks each kind's own loot table and its "worlds/<realm>"
     * table, then the shared rare table. It then throws IllegalStateException for the first of the
     * eight item ids that the item registry lacks.
     */
    public static void requireAncientDependencies(ServerLevel level) {
        for (var kind : List.of(OriginalAncientTributeMobs.Kind.BLOODSUCKER, OriginalAncientTributeMobs.Kind.FLOWERFACE)) {
            OriginalAncientTributeMobs.requireLoot(level, kind.loot());
            OriginalAncientTributeMobs.requireLoot(level, "worlds/" + kind.realm);
        }
        OriginalAncientTributeMobs.requireLoot(level, "misc/rare_table");
        for (var item : List.of("aoa3:chitin","aoa3:small_purple_petal","aoa3:small_blue_petal","aoa3:gardencia_tokens","aoa3:rosid_root","aoa3:floro_upgrade_kit","natura:barley_seeds","minecraft:melon_slice"))
            if (!BuiltInRegistries.ITEM.containsKey(Identifier.parse(item))) throw new IllegalStateException("Missing legal Ancient actor original/equivalent reward " + item);
    }
    private AoaAncientActorContext() {}
}
