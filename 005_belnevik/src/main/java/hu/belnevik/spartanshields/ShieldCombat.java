/*
 * Server-side shield combat. bash handles a decoded BashInput by checking that the player is
 * actively blocking with a NativeShield. It then either knocks back and hurts a living target or
 * plays a miss sound, and in both cases it ends the block and starts the cooldown. attacked reacts
 * to attacks on a player who is using such a shield: it applies material trait effects and the
 * Spikes enchantment, which can reflect damage and wears the shield.
 */
package hu.belnevik.spartanshields;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.EntityTypeTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.SwingAnimation;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraftforge.event.entity.living.LivingAttackEvent;

public final class ShieldCombat {
    public static final ResourceKey<Enchantment> SPIKES = ResourceKey.create(Registries.ENCHANTMENT, SpartanShields.id("spikes"));

    public static void bash(ServerPlayer player, BashInput input) {
        // Work runs only on a server level's own thread; any other call is dropped.
        if (!(player.level() instanceof ServerLevel level) || !level.getServer().isSameThread()) return;
        var hand = input.hand() == 0 ? InteractionHand.MAIN_HAND : InteractionHand.OFF_HAND;
        var stack = player.getItemInHand(hand);
        if (!(stack.getItem() instanceof NativeShield)) return;
        var target = level.getEntity(input.target());
        // The shield must be the exact stack being used in the requested hand, so a bash request
        // naming the hand that is not blocking does nothing.
        boolean usingHere = player.isUsingItem() && player.getUsedItemHand() == hand && player.getUseItem() == stack;
        if (!player.isBlocking() || !usingHere || player.getCooldowns().isOnCooldown(stack) || !player.isAlive() || player.isSpectator()) return;
        if (target instanceof LivingEntity living) {
            double range = player.getAttributeValue(Attributes.ENTITY_INTERACTION_RANGE);
            // Only the target checks matter here, since the player checks passed above. The target
            // must be alive, visible and within range; for example, a range of 3 allows distanceSq
            // up to 9. The player and allies are excluded.
            if (!ShieldRules.bashAllowed(true, usingHere, false, true, false, living.isAlive(),
                    player.hasLineOfSight(living), player.distanceToSqr(living), range)
                    || living == player || living.isAlliedTo(player)) return;
            int knockback = level.registryAccess().lookupOrThrow(Registries.ENCHANTMENT).get(Enchantments.KNOCKBACK)
                    .map(enchantment -> EnchantmentHelper.getItemEnchantmentLevel(enchantment, stack)).orElse(0);
            // Clearing the invulnerability time lets the 1-point hit land even if the target was
            // just hurt; knockback strength is 1 plus the Knockback level, pushed along the
            // player's facing.
            living.setInvulnerableTime(0);
            living.knockback(1 + knockback,
                    Math.sin(player.getYRot() * Math.PI / 180), -Math.cos(player.getYRot() * Math.PI / 180),
                    player.damageSources().playerAttack(player), 1.0F);
            living.hurtServer(level, player.damageSources().playerAttack(player), 1.0F);
            stack.hurtAndBreak(ShieldRules.BASH_DURABILITY, player,
                    hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND);
            level.playSound(null, player.blockPosition(), SoundEvents.SHIELD_BLOCK.value(), SoundSource.PLAYERS, 1.0F, 1.0F);
        } else {
            // Only an explicit miss (-1) gets the sweep sound and the cooldown; an id that
            // resolves to nothing living ends the call with no effect.
            if (input.target() != -1) return;
            level.playSound(null, player.blockPosition(), SoundEvents.PLAYER_ATTACK_SWEEP, SoundSource.PLAYERS, 0.5F, 0.01F);
        }
        // Every landed bash or explicit miss ends blocking, swings the hand and puts this shield
        // on a 30-tick cooldown.
        player.stopUsingItem();
        player.swing(hand, SwingAnimation.DEFAULT, true);
        player.getCooldowns().addCooldown(stack, ShieldRules.BASH_COOLDOWN);
    }

    public static void attacked(LivingAttackEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player) || !player.isUsingItem()) return;
        if (!(player.getUseItem().getItem() instanceof NativeShield shield)) return;
        if (!(player.level() instanceof ServerLevel level)) return;
        ItemStack stack = player.getUseItem();
        Entity attacker = event.getSource().getDirectEntity();
        if (attacker == null) return;
        // Trait effects need a living direct attacker and an amount of at least 3. Silver adds 2
        // damage against undead, lumium gives 10 seconds of glowing, and signalum and enderium
        // give level II weakness or slowness for 5 seconds.
        if (event.getAmount() >= 3 && attacker instanceof LivingEntity living) switch (shield.profile.trait()) {
            case SILVER -> {
                if (living.typeHolder().is(EntityTypeTags.UNDEAD))
                    living.hurtServer(level, player.damageSources().playerAttack(player), 2);
            }
            case LUMIUM -> living.addEffect(new MobEffectInstance(MobEffects.GLOWING, 200));
            case SIGNALUM -> living.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, 100, 1));
            case ENDERIUM -> living.addEffect(new MobEffectInstance(MobEffects.SLOWNESS, 100, 1));
            default -> {}
        }
        int spikes = level.registryAccess().lookupOrThrow(Registries.ENCHANTMENT).get(SPIKES)
                .map(ref -> EnchantmentHelper.getItemEnchantmentLevel(ref, stack)).orElse(0);
        if (spikes <= 0) return;
        // Spikes reflect thorns damage to the source entity, which for a projectile can be its
        // shooter rather than the direct attacker; the shield loses 9 durability on a reflect and
        // 3 otherwise.
        boolean reflect = ShieldRules.spikeHits(spikes, player.getRandom().nextFloat());
        if (reflect && event.getSource().getEntity() instanceof LivingEntity target)
            target.hurtServer(level, player.damageSources().thorns(player), ShieldRules.spikeDamage(spikes, player.getRandom().nextInt(1_000_000)));
        stack.hurtAndBreak(reflect ? 9 : 3, player, player.getUsedItemHand() == InteractionHand.MAIN_HAND
                ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND);
    }

    private ShieldCombat() {}
}
