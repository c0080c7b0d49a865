/*
 * Decides whether a legendary bag dropped by a mob becomes an artifact bag. bind installs two
 * player predicates: active gates eligibility, and spend is tested last, with a true result
 * confirming the upgrade. Every failed check returns the original definition unchanged, so callers
 * can always use select's result.
 */
package hu.belnevik.lootbags;

import java.util.Objects;
import java.util.function.Predicate;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Enemy;

// Optionally upgrades a naturally dropped legendary bag to an artifact bag for eligible players.
public final class NaturalBagUpgrade {
    /**
     * volatile so a bind on one thread is visible to select on another. select copies it to a
     * local so both predicates come from the same pair.
     */
    private static volatile Fortune offer;

    private record Fortune(Predicate<ServerPlayer> active, Predicate<ServerPlayer> spend) {}

    private NaturalBagUpgrade() {}

    /**
     * Replaces any earlier pair, and null predicates are rejected at once.
     */
    public static void bind(Predicate<ServerPlayer> active, Predicate<ServerPlayer> spend) {
        offer = new Fortune(Objects.requireNonNull(active), Objects.requireNonNull(spend));
    }

    public static boolean economyReady() { return RecycleEconomy.available(); }

    static BagDefinition select(BagDefinition definition, Entity source, LivingEntity victim,
            String reason, String entityId, String entityKind) {
        Fortune offer = NaturalBagUpgrade.offer;
        // Only a legendary bag from a hostile mob killed by an online survival player qualifies.
        if (offer == null || !definition.id().equals("legendary") || !auditedValue(definition, 256)
                || !reason.equals("MOB") || !(victim instanceof Enemy)
                || !(source instanceof ServerPlayer player) || player.hasInfiniteMaterials()
                || player.isSpectator() || player.level().getServer().getPlayerList()
                        .getPlayer(player.getUUID()) != player || !offer.active().test(player)
                || !economyReady()) return definition;
        // The first eligible artifact bag is offered; the upgrade happens only if the spend succeeds.
        for (BagDefinition candidate : NativeConfig.bags()) {
            // Returns at the first qualifying artifact even if the spend fails, so later
            // candidates are never tried.
            if (candidate.id().equals("artifact") && auditedValue(candidate, 1024)
                    && candidate.spawnWeight(reason) > 0
                    && candidate.acceptsEntity(entityId, entityKind) && LootCatalog.enabled(candidate)) {
                return offer.spend().test(player) ? candidate : definition;
            }
        }
        return definition;
    }

    /**
     * Both insertion and extraction value must equal the expected number, e.g. 256 for a legendary
     * bag.
     */
    private static boolean auditedValue(BagDefinition definition, int value) {
        return definition.insert() == value && definition.extract() == value;
    }
}
