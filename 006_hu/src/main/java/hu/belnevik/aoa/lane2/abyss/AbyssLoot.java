/*
 * Static helpers for the abyss entities: looking up optional items, dealing blaster damage,
 * rolling the web reaper's loot and granting kill advancements. Each takes the server level and
 * entities it works on and keeps no state between calls.
 */
package hu.belnevik.aoa.lane2.abyss;

import hu.belnevik.aoa.AoASkillTriggers;
import hu.belnevik.aoa.AoaColourCannon;
import hu.belnevik.aoa.AoaLegacy;
import hu.belnevik.aoa.hunter.OriginalHunterMob;

import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.boss.enderdragon.EndCrystal;
import net.minecraft.world.entity.boss.enderdragon.EnderDragonPart;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.level.storage.loot.parameters.LootContextParamSets;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.phys.Vec3;

final class AbyssLoot {
    private AbyssLoot() { }

    /**
     * Returns null rather than the registry's default entry when the id is not registered.
     */
    static Item itemOrNull(String path) {
        Identifier id = AoaLegacy.id(path);
        return BuiltInRegistries.ITEM.containsKey(id) ? BuiltInRegistries.ITEM.getValue(id) : null;
    }

    /**
     * Returns whether damage was dealt; the damage type is blaster_player against players and
     * blaster otherwise, with direct as the direct entity and owner as the attacker.
     */
    static boolean blaster(ServerLevel level, Entity direct, LivingEntity owner, Entity target, float amount) {
        ResourceKey<DamageType> key = ResourceKey.create(Registries.DAMAGE_TYPE,
                AoaLegacy.id(target instanceof Player ? "blaster_player" : "blaster"));
        DamageSource source = new DamageSource(level.registryAccess()
                .lookupOrThrow(Registries.DAMAGE_TYPE).getOrThrow(key), direct, owner);
        if (target.typeHolder().is(AoaColourCannon.BLASTER_IMMUNE)) return false;
        if (target instanceof LivingEntity living) {
            var rule = AoASkillTriggers.hunterRule(target.getType());
            // Operator precedence makes this reject targets that are invulnerable to the source,
            // or that have a hunter rule whose required level the owner cannot meet; targets
            // without a rule face only the invulnerability check.
            if (living.isInvulnerableTo(level, source) || rule != null
                    && !OriginalHunterMob.canAttack(owner, rule.requiredLevel())) return false;
            // Blaster hits ignore invulnerability frames and cause no knockback
            living.damageCooldownTime = 0;
            // Motion is saved before hurtServer, restored after it, and syncVelocity is cleared,
            // which keeps the no-knockback rule.
            Vec3 previous = target.getDeltaMovement();
            boolean hurt = target.hurtServer(level, source, amount);
            target.setDeltaMovement(previous);
            target.syncVelocity = false;
            return hurt;
        }
        // Of non-living targets only end crystals and dragon parts can be hurt; anything else
        // returns false without damage.
        return (target instanceof EndCrystal || target instanceof EnderDragonPart)
                && target.hurtServer(level, source, amount);
    }

    /**
     * Rolls the web reaper's loot table with the entity context; extra luck is added only when
     * player is true and a last-hurting player is known.
     */
    static void webReaper(AbyssEncounter mob, ServerLevel level, DamageSource damage, boolean player) {
        LootTable table = level.getServer().reloadableRegistries()
                .getLootTable(ResourceKey.create(Registries.LOOT_TABLE, AoaLegacy.id(mob.kind.loot())));
        LootParams.Builder params = new LootParams.Builder(level)
                .withParameter(LootContextParams.THIS_ENTITY, mob)
                .withParameter(LootContextParams.ORIGIN, mob.position())
                .withParameter(LootContextParams.DAMAGE_SOURCE, damage)
                .withOptionalParameter(LootContextParams.ATTACKING_ENTITY, damage.getEntity())
                .withOptionalParameter(LootContextParams.DIRECT_ATTACKING_ENTITY, damage.getDirectEntity());
        Player killer = mob.getLastHurtByPlayer();
        if (player && killer != null) {
            Holder.Reference<Enchantment> looting = level.registryAccess()
                    .lookupOrThrow(Registries.ENCHANTMENT).getOrThrow(Enchantments.LOOTING);
            // Luck is the killer's luck plus their Looting level plus stageScale rounded up; luck
            // 0, Looting II and a stage scale of 1.2 give 0 + 2 + 2 = 4.
            params.withParameter(LootContextParams.LAST_DAMAGE_PLAYER, killer)
                    .withLuck(killer.getLuck() + EnchantmentHelper.getEnchantmentLevel(looting, killer)
                            + (float) Math.ceil(mob.stageScale()));
        }
        // Each rolled stack is dropped at the mob's position with no vertical offset.
        for (ItemStack stack : table.getRandomItems(params.create(LootContextParamSets.ENTITY))) {
            mob.spawnAtLocation(level, stack, 0);
        }
    }

    /**
     * Only a server player credited with the damage can earn anything; other killers and other
     * kinds return early.
     */
    static void advancement(AbyssEncounter mob, ServerLevel level, DamageSource damage) {
        if (!(damage.getEntity() instanceof ServerPlayer player)) return;
        String advancement;
        String criterion;
        if (mob.kind == AbyssEncounters.Kind.WEB_REAPER) {
            advancement = "abyss/reaper_reaper";
            criterion = "nightmare_web_reaper_kill";
        } else if (mob.kind == AbyssEncounters.Kind.ELUSIVE
                && player.hasEffect(MobEffects.INVISIBILITY)) {
            // The elusive advancement needs the killer invisible with all four armour slots empty;
            // any worn piece returns without granting.
            for (EquipmentSlot slot : new EquipmentSlot[] {
                    EquipmentSlot.HEAD, EquipmentSlot.CHEST,
                    EquipmentSlot.LEGS, EquipmentSlot.FEET }) {
                if (!player.getItemBySlot(slot).isEmpty()) return;
            }
            advancement = "abyss/activated_my_trap_card";
            criterion = "invisible_kill";
        } else return;
        // The award is skipped when no advancement with that id is loaded.
        AdvancementHolder grant = level.getServer().getAdvancements().get(AoaLegacy.id(advancement));
        if (grant != null) player.getAdvancements().award(grant, criterion);
    }
}
