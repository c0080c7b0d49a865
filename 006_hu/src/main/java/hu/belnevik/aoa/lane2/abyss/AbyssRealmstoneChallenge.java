/*
 * Grants the Abyss realmstone when a Wither is freshly spawned in the Nether and the Abyss portal
 * family is available there. Each player within 50 blocks of the Wither's bounding box trades one
 * blank realmstone for it, and creative players receive it without paying. A persistent flag on
 * the Wither limits the reward to once per Wither.
 */
package hu.belnevik.aoa.lane2.abyss;

import hu.belnevik.aoa.AoAUtilityBlocks;
import hu.belnevik.aoa.AoaLegacy;
import hu.belnevik.aoa.portal.AoaRealmPortals;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.boss.wither.WitherBoss;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;

public final class AbyssRealmstoneChallenge {
    private AbyssRealmstoneChallenge() { }

    public static void register() {
        EntityJoinLevelEvent.BUS.addListener((byte) -127,
                AbyssRealmstoneChallenge::onJoin);
    }

    private static void onJoin(EntityJoinLevelEvent event) {
        // Entities loaded from saved chunks are ignored, so only newly spawned Withers count.
        if (event.loadedFromDisk()) return;
        if (!(event.getEntity() instanceof WitherBoss wither)
                || !(event.getLevel() instanceof ServerLevel level)
                || !level.dimension().equals(Level.NETHER)) return;
        AoaRealmPortals.Family realm = AoaRealmPortals.FAMILIES.get("abyss");
        if (realm == null || !AoaRealmPortals.available(realm, level)) return;
        // Throws rather than hand out a wrong item when the registered abyss realmstone is not a
        // Realmstone bound to this same family.
        if (!(AoaLegacy.item("abyss_realmstone") instanceof AoaRealmPortals.Realmstone container)
                || container.realm != realm) {
            throw new IllegalStateException(
                    "Abyss realmstone is not bound to the Abyss portal family");
        }
        // The flag is set before any reward is given, so the same Wither joining a level again
        // pays out nothing more.
        if (wither.getPersistentData().getBooleanOr("aoa3:abyss_join_rewarded", false)) {
            return;
        }
        wither.getPersistentData().putBoolean("aoa3:abyss_join_rewarded", true);
        ItemStack blank = new ItemStack(AoaLegacy.item("blank_realmstone"));
        for (ServerPlayer player : level.getEntitiesOfClass(ServerPlayer.class,
                wither.getBoundingBox().inflate(50D))) {
            if (consumeBlank(player, blank)) {
                AoAUtilityBlocks.give(player, new ItemStack(container));
            }
        }
    }

    /**
     * Creative (instabuild) players always succeed without spending anything. Otherwise the search
     * takes one blank from the main hand, then the offhand, then the non-equipment inventory,
     * stopping at the first match.
     */
    private static boolean consumeBlank(ServerPlayer player, ItemStack wanted) {
        if (player.getAbilities().instabuild) return true;
        if (consumeIfSame(player.getMainHandItem(), wanted)
                || consumeIfSame(player.getOffhandItem(), wanted)) return true;
        for (ItemStack held : player.getInventory().getNonEquipmentItems()) {
            if (consumeIfSame(held, wanted)) return true;
        }
        return false;
    }

    private static boolean consumeIfSame(ItemStack held, ItemStack wanted) {
        // A stack matches only with the same item and identical components, so a blank carrying
        // extra component data is not spent.
        if (!ItemStack.isSameItemSameComponents(held, wanted)) return false;
        held.shrink(1);
        return true;
    }
}
