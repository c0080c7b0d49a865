/*
 * Turns a blank realmstone into the Barathos realmstone when the swing kills a Husk. It checks the
 * kill and the held stack, looks up the Barathos portal family and its realmstone item, and
 * replaces the main-hand stack only if the realm is available in that level. Returns true only
 * when the swap happened.
 */
package hu.belnevik.aoa.lane4.barathos;

import hu.belnevik.aoa.AoaLegacy;
import hu.belnevik.aoa.portal.AoaRealmPortals;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.RegistryObject;

/// Public hook for the original Barathos blank realmstone: kill a Husk while holding the exact blank stack.
public final class HuskRealmstoneChallenge {
    /**
     * Holds static hooks only and is never instantiated.
     */
    private HuskRealmstoneChallenge() {
    }

    public static boolean afterBlankMeleeHit(ItemStack weapon, LivingEntity target, LivingEntity attacker) {
        // Requires a server player in the same level as a Husk whose health is now zero or less,
        // that is, the hit killed it. The main-hand item must be this exact stack object, not just
        // an equal one, and it must be a blank realmstone.
        if (!(attacker instanceof ServerPlayer player) || !(target.level() instanceof ServerLevel level)
                || player.level() != level || target.getType() != EntityTypes.HUSK
                || target.getHealth() > 0.0F || player.getMainHandItem() != weapon
                || !weapon.is(AoaLegacy.item("blank_realmstone"))) {
            return false;
        }
        AoaRealmPortals.Family family = AoaRealmPortals.FAMILIES.get("barathos");
        RegistryObject<?> realmstoneHolder = AoaLegacy.CATALOG.get("barathos_realmstone");
        // Any missing lookup, a mismatched family or an unavailable realm leaves the stack
        // untouched and returns false.
        if (family == null || realmstoneHolder == null || !realmstoneHolder.isPresent()
                || !(realmstoneHolder.get() instanceof AoaRealmPortals.Realmstone realmstone)
                || realmstone.realm != family || !AoaRealmPortals.available(family, level)) {
            return false;
        }
        // Replaces the whole held stack, whatever its count, with one new realmstone.
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(realmstone));
        return true;
    }
}
