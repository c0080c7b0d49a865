/*
 * Drops a mob's loot from a named loot table in the AoaLegacy namespace. It builds the entity loot
 * context from the mob, its position and the damage source. When a player made the kill, it also
 * adds that player and a luck bonus. Every rolled stack is then spawned at the mob.
 */
package hu.belnevik.aoa.hunter;

import hu.belnevik.aoa.AoaLegacy;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.level.storage.loot.parameters.LootContextParamSets;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;

public final class OriginalMobLoot
{
    public static void drop( Mob mob, ServerLevel level, DamageSource source, boolean player_killed, String table, boolean looting )
    {
        // The table name is resolved through AoaLegacy.id, so callers pass only the path, for
        // example "entities/bosses/penumbra".
        LootTable loot = level.getServer().reloadableRegistries().getLootTable(ResourceKey.create(Registries.LOOT_TABLE, AoaLegacy.id(table)));
        LootParams.Builder parameters = new LootParams.Builder(level)
                .withParameter(LootContextParams.THIS_ENTITY, mob)
                .withParameter(LootContextParams.ORIGIN, mob.position())
                .withParameter(LootContextParams.DAMAGE_SOURCE, source)
                .withOptionalParameter(LootContextParams.ATTACKING_ENTITY, source.getEntity())
                .withOptionalParameter(LootContextParams.DIRECT_ATTACKING_ENTITY, source.getDirectEntity());
        Player lootPlayer = mob.getLastHurtByPlayer();
        // The player parameter and luck are added only when both the caller's flag is set and the
        // mob remembers a player who last hurt it; otherwise the table rolls without
        // player-dependent conditions.
        if( player_killed && lootPlayer != null )
        {
            // The Looting level is read from the player's equipment through the enchantment
            // registry, and lookupOrThrow and getOrThrow throw if that registry or entry is
            // missing; with looting false the bonus is 0.
            int enchantLevel = looting ? EnchantmentHelper.getEnchantmentLevel(
                    level.registryAccess().lookupOrThrow(Registries.ENCHANTMENT)
                            .getOrThrow(Enchantments.LOOTING), lootPlayer) : 0;
            // Luck is the player's luck attribute plus the Looting level, so luck 1 with Looting
            // III rolls with luck 4.
            parameters.withParameter(LootContextParams.LAST_DAMAGE_PLAYER, lootPlayer)
                    .withLuck(lootPlayer.getLuck() + enchantLevel);
        }
        // Each rolled stack is spawned at the mob's location with no vertical offset.
        loot.getRandomItems(parameters.create(LootContextParamSets.ENTITY)).forEach(item -> mob.spawnAtLocation(level, item, 0.0f));
    }

    private OriginalMobLoot()
    {
    }
}
