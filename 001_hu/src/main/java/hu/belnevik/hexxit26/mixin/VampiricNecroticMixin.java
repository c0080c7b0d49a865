/*
 * Wraps LifestealOnHitSeam.onHit so the whole method is skipped when Vampiric.level, given the
 * hit's weapon and hit.level(), is above zero.
 */
package hu.belnevik.hexxit26.mixin;

import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import dev.torretec.forgeweave.api.combat.CombatHit;
import dev.torretec.forgeweave.combat.LifestealOnHitSeam;

import hu.belnevik.hexxit26.Vampiric;

import org.spongepowered.asm.mixin.Mixin;

/** Skips this lifesteal on hits whose weapon carries Vampiric. */
@Mixin(value = LifestealOnHitSeam.class, remap = false)
public abstract class VampiricNecroticMixin {
    @WrapMethod(method = "onHit")
    private void vampiric$singleHeal(CombatHit hit, float mitigated, Operation<Void> original) {
        if (Vampiric.level(hit.weapon(), hit.level()) > 0) return;
        // Otherwise the original runs with the same arguments.
        original.call(hit, mitigated);
    }
}
