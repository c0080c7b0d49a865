/*
 * Connects the Shadowlord staff to the finite-charge system: register() hands one instance to
 * AbyssRewards, and casts and tooltips routed here both delegate to FiniteStaffCharges with the
 * SHADOWLORD staff.
 */
package hu.belnevik.aoa.lane2.abyss;

import hu.belnevik.aoa.FiniteStaffCharges;

import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/** Binds the Shadowlord staff to the finite staff charge system. */
public final class AbyssFiniteStaffBridge implements AbyssRewards.ShadowlordCharges {
    public static void register() { AbyssRewards.bindShadowlordCharges(new AbyssFiniteStaffBridge()); }
    private AbyssFiniteStaffBridge() { }

    @Override
    public InteractionResult cast(ServerLevel level, Player player, InteractionHand hand,
            ItemStack stack, BooleanSupplier hold) {
        // A blocked hand or a failed charge attempt ends the cast with FAIL and no cooldown; when
        // the hand is blocked, tryCast is not called.
        if (FiniteStaffCharges.handBlocked(player, hand)
                || !FiniteStaffCharges.tryCast(player, stack, FiniteStaffCharges.Staff.SHADOWLORD, hold)) {
            return InteractionResult.FAIL;
        }
        // Only a successful cast puts the item on a 12-tick cooldown.
        player.getCooldowns().addCooldown(stack, 12);
        return InteractionResult.SUCCESS;
    }

    @Override
    public void appendTooltip(ItemStack stack, Consumer<Component> lines) {
        FiniteStaffCharges.appendTooltip(stack, FiniteStaffCharges.Staff.SHADOWLORD, lines);
    }
}
