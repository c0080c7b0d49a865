/*
 * Lets a bound pair of predicates raise a player's already chosen loot bag to an epic, legendary
 * or artifact bag. bind stores the predicates in a shared volatile field. select checks the
 * entity, the active predicate and qualityReady, then draws one qualifying bag by category weight
 * and keeps whichever of the two bags ranks higher under RelicQualityPolicy. qualityReady also
 * requires RecycleEconomy to be available.
 */
package hu.belnevik.lootbags;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.function.Predicate;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

public final class NaturalBagUpgrade {
  /**
   * Null until bind runs, and select returns its input unchanged while it is null.
   */
  private static volatile Fortune offer;
  private NaturalBagUpgrade() {}

  private record Fortune(Predicate<ServerPlayer> active, Predicate<ServerPlayer> spend) {}

  public static void bind(Predicate<ServerPlayer> active, Predicate<ServerPlayer> spend) {
    offer = new Fortune(Objects.requireNonNull(active), Objects.requireNonNull(spend));
  }

  public static boolean economyReady() {
    return qualityReady();
  }

  public static boolean qualityReady() {
    if (!RecycleEconomy.available()) {
      return false;
    }

    // Every one of the four categories needs at least one enabled epic, legendary or artifact bag
    // with a positive spawn weight, or the check fails.
    for (String category : new String[] {"PASSIVE", "MOB", "BOSS", "PLAYER"}) {
      boolean found = false;
      for (BagDefinition definition : NativeConfig.bags()) {
        int expected =
            switch (definition.id()) {
              case "epic" -> 64;
              case "legendary" -> 256;
              case "artifact" -> 1_024;
              default -> -1;
            };
        if (expected > 0
            && auditedValue(definition, expected)
            && definition.spawnWeight(category) > 0
            && LootCatalog.enabled(definition)) {
          found = true;
          break;
        }
      }
      if (!found) {
        return false;
      }
    }

    return true;
  }

  static BagDefinition select(
      BagDefinition selected,
      Entity entity,
      LivingEntity killed,
      String category,
      String resourceId,
      String secondaryKey) {
    // Reads the volatile field once, so both predicates come from the same bind call.
    Fortune fortune = offer;
    if (fortune == null || !(entity instanceof ServerPlayer player)) {
      return selected;
    }
    MinecraftServer server = player.level().getServer();
    // Acts only when the player list holds this exact object for the UUID, not just any entity
    // with that UUID.
    if (server.getPlayerList().getPlayer(player.getUUID()) != player) {
      return selected;
    }
    if (!fortune.active().test(player)) {
      return selected;
    }
    if (!economyReady()) {
      BuiltInRegistries.MOB_EFFECT
          .get(Identifier.parse("aoa3:relic_fortune"))
          .ifPresent(player::removeEffect);
      player.sendOverlayMessage(Component.translatable("aoa3.alchemy.fortune_unavailable"));
      return selected;
    }

    List<BagDefinition> candidates = new ArrayList<>();
    List<Integer> weights = new ArrayList<>();

    for (String quality : new String[] {"epic", "legendary", "artifact"}) {
      // Keeps at most one bag per quality: the first matching definition in NativeConfig order.
      for (BagDefinition definition : NativeConfig.bags()) {
        int expected =
            switch (quality) {
              case "epic" -> 64;
              case "legendary" -> 256;
              default -> 1_024;
            };
        int weight = definition.spawnWeight(category);
        if (definition.id().equals(quality)
            && auditedValue(definition, expected)
            && weight > 0
            && definition.acceptsEntity(resourceId, secondaryKey)
            && LootCatalog.enabled(definition)) {
          candidates.add(definition);
          weights.add(weight);
          break;
        }
      }
    }

    if (candidates.isEmpty()) {
      BuiltInRegistries.MOB_EFFECT
          .get(Identifier.parse("aoa3:relic_fortune"))
          .ifPresent(player::removeEffect);
      player.sendOverlayMessage(Component.translatable("aoa3.alchemy.fortune_unavailable"));
      return selected;
    }
    long total = 0L;
    for (int weight : weights) {
      // addExact throws ArithmeticException instead of wrapping if the summed weights overflow a
      // long.
      total = Math.addExact(total, weight);
    }
    // Rejection sampling: redraw when the raw value falls in the biased tail of the range.
    long roll;
    long limit;
    do {
      // The unsigned shift clears the sign bit, so raw lies in [0, 2^63).
      long raw = player.getRandom().nextLong() >>> 1;
      roll = raw % total;
      // In the top partial block of multiples of total, raw - roll + total - 1 passes
      // Long.MAX_VALUE and wraps negative.
      limit = raw - roll + (total - 1L);
    } while (limit < 0L);
    // Example: with epic weight 10 and legendary weight 5, total is 15. A roll of 12 fails 12 < 10
    // and drops to 2, and 2 < 5 then picks legendary.
    for (int index = 0; index < candidates.size(); ++index) {
      if (roll < weights.get(index)) {
        BagDefinition fortuneBag = candidates.get(index);
        // On equal rank the drawn bag is returned. Any id outside the three qualities ranks 0, so
        // it always loses.
        int selectedRank = RelicQualityPolicy.rank(selected.id());
        int fortuneRank = RelicQualityPolicy.rank(fortuneBag.id());
        if (selectedRank > fortuneRank
            || (selectedRank < fortuneRank && !fortune.spend().test(player))) {
          return selected;
        }
        return fortuneBag;
      }
      roll -= weights.get(index);
    }

    throw new AssertionError("Validated quality weights did not cover their roll");
  }

  /**
   * Both insert and extract must equal the quality's expected value.
   */
  private static boolean auditedValue(BagDefinition definition, int expected) {
    return definition.insert() == expected && definition.extract() == expected;
  }
}
