// Stand-in for Minecraft's BlocksAttacks component: an item that blocks (a shield) and can be disabled.
package net.minecraft.world.item.component;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public record BlocksAttacks(float blockDelaySeconds, float disableCooldownScale, java.util.List<DamageReduction> damageReductions,
                            ItemDamageFunction itemDamage, java.util.Optional<net.minecraft.core.HolderSet<net.minecraft.world.damagesource.DamageType>> bypassedBy,
                            java.util.Optional<net.minecraft.core.Holder<net.minecraft.sounds.SoundEvent>> blockSound,
                            java.util.Optional<net.minecraft.core.Holder<net.minecraft.sounds.SoundEvent>> disableSound) {
    public BlocksAttacks(float blockDelaySeconds, float disableCooldownScale) {
        this(blockDelaySeconds, disableCooldownScale, java.util.List.of(new DamageReduction(90.0F, java.util.Optional.empty(), 0.0F, 1.0F)),
                new ItemDamageFunction(1.0F, 0.0F, 1.0F), java.util.Optional.empty(), java.util.Optional.empty(), java.util.Optional.empty());
    }

    /** How much of a hit from within the angle (of the given damage types, or any) is blocked: base + factor * damage. */
    public record DamageReduction(float horizontalBlockingAngle, java.util.Optional<net.minecraft.core.HolderSet<net.minecraft.world.damagesource.DamageType>> type, float base, float factor) {}

    /** Durability lost on a blocked hit of at least threshold: base + factor * damage. */
    public record ItemDamageFunction(float threshold, float base, float factor) {
        public int apply(float damage) {
            return damage < threshold ? 0 : (int) Math.floor(base + factor * damage);
        }
    }

    /** Puts the blocking item on cooldown for the given seconds (scaled) and stops its use. */
    public void disable(ServerLevel level, LivingEntity entity, float seconds, ItemStack stack) {
        int ticks = Math.round(seconds * 20.0F * disableCooldownScale);
        if (ticks > 0 && entity instanceof Player player) player.getCooldowns().addCooldown(stack, ticks);
        entity.stopUsingItem();
    }
}
