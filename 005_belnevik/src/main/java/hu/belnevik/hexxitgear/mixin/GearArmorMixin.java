/*
 * Hooks LivingEntity's armor absorption step. When the entity wears this mod's armor pieces in
 * their matching slots, it replaces the vanilla calculation. Damage is first reduced by
 * GearArmorMath.afterSpecialAbsorption, using each worn piece's maximum durability. Each piece is
 * then worn down, and vanilla armor wear and the vanilla armor formula run on the reduced amount.
 * That result is returned and the original method is cancelled. Armor-bypassing or non-positive
 * damage is left to vanilla.
 */
package hu.belnevik.hexxitgear.mixin;

import hu.belnevik.hexxitgear.GearAbilities;
import hu.belnevik.hexxitgear.GearArmorMath;
import hu.belnevik.hexxitgear.GearRules;
import hu.belnevik.hexxitgear.HexxitGear;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.damagesource.CombatRules;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(LivingEntity.class)
public abstract class GearArmorMixin {

    @Shadow
    protected abstract void hurtArmor(DamageSource damageSource, float damage);

    @Inject(method = "getDamageAfterArmorAbsorb", at = @At("HEAD"), cancellable = true)
    private void hexgear$specialAbsorption(
        DamageSource damageSource,
        float damage,
        CallbackInfoReturnable<Float> cir
    ) {
        LivingEntity self = (LivingEntity) (Object) this;
        // Returning without setting a value lets the vanilla method run unchanged.
        if (damageSource.is(DamageTypeTags.BYPASSES_ARMOR) || damage <= 0.0F) {
            return;
        }

        Map<GearRules.Slot, Integer> maxDamages = new EnumMap<>(GearRules.Slot.class);
        Map<GearRules.Slot, ItemStack> stacks = new EnumMap<>(GearRules.Slot.class);
        for (GearRules.Slot slot : GearRules.Slot.values()) {
            ItemStack stack = self.getItemBySlot(GearAbilities.nativeSlot(slot));
            // A piece counts only when its declared slot matches the slot it is equipped in. A
            // piece sitting in another slot is ignored.
            if (stack.getItem() instanceof HexxitGear.Armor armor && armor.slot == slot) {
                maxDamages.put(slot, stack.getMaxDamage());
                stacks.put(slot, stack);
            }
        }
        // With no qualifying pieces, vanilla absorption handles the hit.
        if (maxDamages.isEmpty()) {
            return;
        }

        // Armor and toughness are read before any wear below, so a piece that breaks during this
        // hit still counts toward this hit's reduction.
        int vanillaProtection = self.getArmorValue();
        float toughness = (float) self.getAttributeValue(Attributes.ARMOR_TOUGHNESS);
        float penetrated = (float) GearArmorMath.afterSpecialAbsorption(damage, maxDamages);
        for (Map.Entry<GearRules.Slot, ItemStack> entry : stacks.entrySet()) {
            ItemStack stack = entry.getValue();
            // Creative players skip the GearRules.wear step, but hurtAndBreak is still called for
            // every piece.
            if (self instanceof Player player && !player.isCreative()) {
                int next = GearRules.wear(stack.getDamageValue(), stack.getMaxDamage(), false);
                stack.setDamageValue(next);
            }
            stack.hurtAndBreak(
                GearArmorMath.secondaryArmorWear(penetrated),
                self,
                GearAbilities.nativeSlot(entry.getKey())
            );
        }
        // Vanilla armor durability loss is driven by the already reduced damage, not the original
        // amount.
        this.hurtArmor(damageSource, penetrated);
        // Setting the return value cancels the original method, so vanilla absorption does not run
        // a second time on this hit.
        cir.setReturnValue(CombatRules.getDamageAfterAbsorb(self, penetrated, damageSource, vanillaProtection, toughness));
    }
}
