/*
 * Runs on a living-drops event on the server side only. It filters by the configured kill source,
 * sorts the victim into BOSS, PLAYER, MOB or PASSIVE, and shuffles a copy of the configured bags.
 * The first bag that accepts the entity, is enabled in LootCatalog and wins its weight roll is
 * added to the drops, so at most one bag drops per kill; NaturalBagUpgrade may raise it first.
 */
package hu.belnevik.lootbags;

import java.util.ArrayList;
import java.util.Collections;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.minecraft.world.entity.boss.wither.WitherBoss;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.entity.living.LivingDropsEvent;

/** Adds at most one loot bag to a qualifying kill's drops, trying bags in shuffled order. */
final class DropRules {
    static void onDrops(LivingDropsEvent event) {
        if (!(event.getEntity().level() instanceof ServerLevel world)) {
            return;
        }
        Entity attacker = event.getSource().getEntity();
        // "All" accepts any source, even one without an attacker; any other setting needs a Player
        // attacker.
        String sources = NativeConfig.settings().kills();
        if (!sources.equals("All") && !(attacker instanceof Player)) {
            return;
        }
        // "Real" also requires a ServerPlayer that is the same instance the player list holds for
        // that UUID.
        if (sources.equals("Real")
                && (!(attacker instanceof ServerPlayer player)
                || world.getServer().getPlayerList().getPlayer(player.getUUID()) != player)) {
            return;
        }

        LivingEntity victim = event.getEntity();
        // Dragon and Wither are BOSS and players are PLAYER. Any mob category other than CREATURE,
        // AMBIENT or WATER_CREATURE counts as MOB.
        String category = victim instanceof EnderDragon || victim instanceof WitherBoss
                ? "BOSS"
                : victim instanceof Player ? "PLAYER"
                : victim.getType().getCategory() != MobCategory.CREATURE
                        && victim.getType().getCategory() != MobCategory.AMBIENT
                        && victim.getType().getCategory() != MobCategory.WATER_CREATURE
                ? "MOB" : "PASSIVE";

        // A Fisher–Yates shuffle of a copy gives every bag an equal chance to be tried first and
        // leaves the configured list untouched.
        ArrayList<BagDefinition> roll = new ArrayList<>(NativeConfig.bags());
        for (int i = roll.size() - 1; i > 0; i--) {
            Collections.swap(roll, i, world.getRandom().nextInt(i + 1));
        }
        String raw = BuiltInRegistries.ENTITY_TYPE.getKey(victim.getType()).toString();
        String named = victim.getName().getString();
        for (BagDefinition bag : roll) {
            if (bag.acceptsEntity(raw, named) && LootCatalog.enabled(bag)) {
                int weight = bag.spawnWeight(category);
                // The drop chance is weight / resolution; with weight 5 and resolution 1000,
                // nextInt(1000) < 5 succeeds in 0.5% of kills. A failed roll moves on to the next
                // bag.
                if (weight > 0 && world.getRandom().nextInt(NativeConfig.settings().resolution()) < weight) {
                    event.getDrops().add(new ItemEntity(world, victim.getX(), victim.getY(),
                            victim.getZ(), LootBagsPort.bag(NaturalBagUpgrade.select(bag, attacker, victim, category, raw, named))));
                    return;
                }
            }
        }
    }
}
