/*
 * Builds a helmet, chestplate, leggings and boots for each of eleven skills and records which
 * skill each piece needs. Full-set bonuses come from event listeners and a server-side player
 * tick. full is the one test every bonus passes through: the skill must be active and listed, the
 * player must be in creative mode or have an effective level of 100, and the matching set must be
 * worn. The tick also strips pieces from players below that level and keeps the health modifier
 * and potion effects in step with the set.
 */
package hu.belnevik.aoa;

import hu.belnevik.aoa.mixin.FishingHookAccess;

import java.util.IdentityHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.TagKey;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.FishingHook;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.equipment.ArmorMaterial;
import net.minecraft.world.item.equipment.ArmorType;
import net.minecraft.world.item.equipment.EquipmentAssets;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.living.LivingFallEvent;

/** Eleven-skill armor family: pieces need skill level 100 and a full set grants bonuses. */
public final class AoaSkillArmor {
    /**
     * List order sets the registration order, and full rejects any skill not in this list.
     */
    public static final List<NativeSkillState.Skill> SKILLS = List.of(NativeSkillState.Skill.ANIMA,
            NativeSkillState.Skill.BUTCHERY, NativeSkillState.Skill.CREATION, NativeSkillState.Skill.EXPEDITION,
            NativeSkillState.Skill.EXTRACTION, NativeSkillState.Skill.FORAGING, NativeSkillState.Skill.HAULING,
            NativeSkillState.Skill.INFUSION, NativeSkillState.Skill.INNERVATION, NativeSkillState.Skill.LOGGING,
            NativeSkillState.Skill.RUNATION);
    /**
     * Keyed by item identity and filled only when each armor factory runs, so it stays empty until
     * the items are created.
     */
    public static final Map<Item, NativeSkillState.Skill> REQUIRED = new IdentityHashMap<>();
    private static final Identifier HEALTH = AoaLegacy.id("innervation_armor_health");

    public static void register() {
        for (NativeSkillState.Skill skill : SKILLS) {
            String id = skill.name().toLowerCase(Locale.ROOT);
            // Every skill shares the same durability 65, defence values, enchantability 10,
            // toughness 7, zero knockback resistance and repair tag. Only the equipment asset id
            // differs between skills.
            ArmorMaterial material = new ArmorMaterial(65,
                    Map.of(ArmorType.BOOTS, 6, ArmorType.LEGGINGS, 7, ArmorType.CHESTPLATE, 9, ArmorType.HELMET, 4),
                    10, SoundEvents.ARMOR_EQUIP_GENERIC, 7.0F, 0.0F,
                    TagKey.create(Registries.ITEM, AoaLegacy.id("master_armor_repair")),
                    ResourceKey.create(EquipmentAssets.ROOT_ID, AoaLegacy.id(id)));
            for (ArmorType armor : List.of(ArmorType.HELMET, ArmorType.CHESTPLATE, ArmorType.LEGGINGS,
                    ArmorType.BOOTS)) {
                // Leggings take the suffix legs, giving ids such as anima_legs, while the other
                // pieces use their type name.
                String suffix = armor == ArmorType.LEGGINGS ? "legs" : armor.getName();
                AoaLootItems.item(id + "_" + suffix, properties -> {
                    Item item = new Item(properties.humanoidArmor(material, armor));
                    REQUIRED.put(item, skill);
                    return item;
                });
            }
        }
        // Full hauling set shortens the wait for a bite.
        EntityJoinLevelEvent.BUS.addListener(event -> {
            if (!event.getLevel().isClientSide()
                    && event.getEntity() instanceof FishingHook hook
                    && hook.getPlayerOwner() instanceof Player player
                    && full(player, NativeSkillState.Skill.HAULING)) {
                FishingHookAccess access = (FishingHookAccess) hook;
                // Adds 200 to the stored value and caps the result at 500, so 100 becomes 300 and
                // 400 becomes 500.
                access.aoa$lureTicks(Math.min(500, 200 + access.aoa$lureTicks()));
            }
        });
        TickEvent.PlayerTickEvent.Post.BUS.addListener(event -> {
            if (event.player() instanceof ServerPlayer player) {
                tick(player);
            }
        });
        LivingFallEvent.BUS.addListener(event -> {
            if (event.getEntity() instanceof Player player
                    && full(player, NativeSkillState.Skill.EXPEDITION)) {
                // The multiplier is multiplied rather than replaced, so other modifiers still
                // apply; for example, 1.0 becomes 0.5.
                event.setDamageMultiplier(event.getDamageMultiplier() * 0.5F);
            }
        });
    }

    public static boolean full(Player player, NativeSkillState.Skill skill) {
        // Creative mode skips the level check, but the full set must still be worn.
        return skill.active() && SKILLS.contains(skill)
                && (player.getAbilities().instabuild || PlayerSkills.effective(player, skill) >= 100)
                && AoASkillTriggers.fullSet(player, skill.name().toLowerCase(Locale.ROOT));
    }

    public static float xpBonus(Player player, NativeSkillState.Skill skill) {
        // Creation is excluded, so a full Creation set gives 0.0 here, while any other full set
        // gives 0.3.
        return skill != NativeSkillState.Skill.CREATION && full(player, skill) ? 0.3F : 0.0F;
    }

    private static void tick(ServerPlayer player) {
        if (!player.getAbilities().instabuild) {
            for (EquipmentSlot slot : List.of(EquipmentSlot.HEAD, EquipmentSlot.CHEST,
                    EquipmentSlot.LEGS, EquipmentSlot.FEET)) {
                ItemStack stack = player.getItemBySlot(slot);
                NativeSkillState.Skill required = REQUIRED.get(stack.getItem());
                // Items missing from REQUIRED map to null and are left alone. A piece whose
                // required skill is below 100 is taken off the player and passed to give.
                if (required != null && PlayerSkills.effective(player, required) < 100) {
                    player.setItemSlot(slot, ItemStack.EMPTY);
                    AoAUtilityBlocks.give(player, stack);
                }
            }
        }
        AttributeInstance health = player.getAttribute(Attributes.MAX_HEALTH);
        boolean innervation = full(player, NativeSkillState.Skill.INNERVATION);
        if (health != null) {
            // The hasModifier checks keep the transient +10 from stacking each tick and let it
            // come back on the first tick after it is lost.
            if (innervation && !health.hasModifier(HEALTH)) {
                health.addTransientModifier(new AttributeModifier(HEALTH, 10.0,
                        AttributeModifier.Operation.ADD_VALUE));
            } else if (!innervation && health.hasModifier(HEALTH)) {
                health.removeModifier(HEALTH);
                // Removing the modifier lowers max health but not current health. For example, a
                // max of 30 with 27 health drops to a max of 20, and health is clamped to 20.
                if (player.getHealth() > player.getMaxHealth()) {
                    player.setHealth(player.getMaxHealth());
                }
            }
        }
        if (full(player, NativeSkillState.Skill.CREATION)) {
            // This runs every tick, so a full Creation set regenerates 1.0 every 20 ticks.
            PlayerResources.regenerate(player, PlayerResources.Resource.CREATION, 0.05F);
        }
        if (full(player, NativeSkillState.Skill.EXPEDITION)) {
            // A duration of -1 makes the effect infinite, and ambient true with visible false
            // hides its particles; amplifier 1 is Speed II.
            player.addEffect(new MobEffectInstance(MobEffects.SPEED, -1, 1, true, false));
            player.addEffect(new MobEffectInstance(MobEffects.WATER_BREATHING, -1, 0, true, false));
            MobEffectInstance sight = player.getEffect(MobEffects.NIGHT_VISION);
            // Night vision is re-added at 300 whenever it is missing or has dropped below 250, so
            // it never runs out while the set counts as full.
            if (sight == null || sight.getDuration() < 250) {
                player.addEffect(new MobEffectInstance(MobEffects.NIGHT_VISION, 300, 0, true, false));
            }
        } else {
            // Only the infinite ambient effects this set grants are removed once it stops counting.
            MobEffectInstance speed = player.getEffect(MobEffects.SPEED);
            if (speed != null && speed.isInfiniteDuration() && speed.isAmbient() && speed.getAmplifier() == 1) {
                player.removeEffect(MobEffects.SPEED);
            }
            MobEffectInstance breathing = player.getEffect(MobEffects.WATER_BREATHING);
            if (breathing != null && breathing.isInfiniteDuration() && breathing.isAmbient()
                    && breathing.getAmplifier() == 0) {
                player.removeEffect(MobEffects.WATER_BREATHING);
            }
        }
    }
}
