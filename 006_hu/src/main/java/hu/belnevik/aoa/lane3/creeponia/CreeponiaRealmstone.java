/*
 * Gives a player a Creeponia realmstone for surviving a creeper blast near primed TNT, in exchange
 * for a blank realmstone. registerAfterPortalFamily must run after the creeponia portal family
 * exists and then subscribes onBlast to damage events. onBlast filters the damage, checks that the
 * portal family is available and that TNT is nearby, and gives the stone only if consumeBlank took
 * a blank.
 */
package hu.belnevik.aoa.lane3.creeponia;

import hu.belnevik.aoa.AoAUtilityBlocks;
import hu.belnevik.aoa.AoaLegacy;
import hu.belnevik.aoa.portal.AoaRealmPortals;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.PrimedTnt;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.event.entity.living.LivingDamageEvent;

public final class CreeponiaRealmstone {
    private CreeponiaRealmstone() {}

    public static void registerAfterPortalFamily() {
        if (!AoaRealmPortals.FAMILIES.containsKey("creeponia")) {
            throw new IllegalStateException("Missing genuine Creeponia portal family");
        }
        LivingDamageEvent.BUS.addListener(CreeponiaRealmstone::onBlast);
    }

    /**
     * Only non-lethal blasts count: damage must be above 0 and below current health, and the
     * direct source must be a Creeper or CreeponiaCreeper.
     */
    private static void onBlast(LivingDamageEvent event) {
        DamageSource source = event.getSource();
        if (!(event.getEntity() instanceof ServerPlayer player)
                || !(player.level() instanceof ServerLevel level)
                || !source.is(DamageTypeTags.IS_EXPLOSION)
                || !(source.getDirectEntity() instanceof Creeper
                || source.getDirectEntity() instanceof CreeponiaCreeper)
                || event.getAmount() <= 0.0F
                || event.getAmount() >= player.getHealth()) return;
        Entity creeper = source.getDirectEntity();
        AoaRealmPortals.Family family = AoaRealmPortals.FAMILIES.get("creeponia");
        if (!AoaRealmPortals.available(family, level)) return;
        // Primed TNT within 3 blocks of either the creeper's or the player's bounding box is
        // enough.
        if (!nearbyTnt(level, creeper.getBoundingBox().inflate(3.0))
                && !nearbyTnt(level, player.getBoundingBox().inflate(3.0))) return;
        var result = new ItemStack(AoaLegacy.item("creeponia_realmstone"));
        // Throws rather than handing out an item bound to another realm.
        if (!(result.getItem() instanceof AoaRealmPortals.Realmstone realmstone)
                || realmstone.realm != family) throw new IllegalStateException(
                        "Wrong Creeponia realmstone identity");
        if (consumeBlank(player)) AoAUtilityBlocks.give(player, result);
    }

    private static boolean nearbyTnt(ServerLevel level, AABB area) {
        return !level.getEntitiesOfClass(PrimedTnt.class, area).isEmpty();
    }

    /**
     * Players in instant-build mode pay nothing. Otherwise the inventory is searched first, then
     * the offhand, and one item is taken from the first stack that matches the blank by item and
     * components.
     */
    static boolean consumeBlank(ServerPlayer player) {
        if (player.getAbilities().instabuild) return true;
        ItemStack blank = new ItemStack(AoaLegacy.item("blank_realmstone"));
        for (ItemStack stack : player.getInventory())
            if (ItemStack.isSameItemSameComponents(stack, blank)) {
                stack.shrink(1);
                return true;
            }
        ItemStack offhand = player.getOffhandItem();
        if (ItemStack.isSameItemSameComponents(offhand, blank)) {
            offhand.shrink(1);
            return true;
        }
        return false;
    }
}
