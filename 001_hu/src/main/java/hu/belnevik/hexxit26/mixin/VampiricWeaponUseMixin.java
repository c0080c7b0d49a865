/*
 * Wraps ItemStack.use, releaseUsing, onUseTick and hurtEnemy so Vampiric.enter records the acting
 * entity and this stack before the original runs, and Vampiric.leave follows it. The leave call
 * sits in finally, so it also runs when the original throws, and every enter is matched by a
 * leave.
 */
package hu.belnevik.hexxit26.mixin;

import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import hu.belnevik.hexxit26.Vampiric;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

import org.spongepowered.asm.mixin.Mixin;

/** Registers the user and this stack with Vampiric while use, channel and hit calls run. */
@Mixin(value = ItemStack.class, remap = false)
public abstract class VampiricWeaponUseMixin {
    @WrapMethod(method = "use")
    private InteractionResult vampiric$use(Level level, Player user,
                                           InteractionHand hand, Operation<InteractionResult> original) {
        // At runtime this mixin is merged into ItemStack, so this is the stack; the cast through
        // Object is needed because the compiler sees the mixin class.
        Vampiric.enter(user, (ItemStack)(Object)this);
        try { return original.call(level, user, hand); }
        finally { Vampiric.leave(); }
    }

    @WrapMethod(method = {"releaseUsing", "onUseTick"})
    private void vampiric$channel(Level level, LivingEntity user, int charge,
                                  Operation<Void> original) {
        Vampiric.enter(user, (ItemStack)(Object)this);
        try { original.call(level, user, charge); } finally { Vampiric.leave(); }
    }

    @WrapMethod(method = "hurtEnemy")
    private boolean vampiric$secondary(LivingEntity target, LivingEntity attacker,
                                       Operation<Boolean> original) {
        // The attacker, not the target, is passed as the user.
        Vampiric.enter(attacker, (ItemStack)(Object)this);
        try { return original.call(target, attacker); }
        finally { Vampiric.leave(); }
    }
}
