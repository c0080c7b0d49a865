/*
 * Defines the archaic armor material, registers its four pieces, and scales melee damage by the
 * fraction of health a wearer is missing. The hurt listener filters sources with melee() and
 * counts worn pieces with pieces(). A player hit in melee while wearing one to three pieces takes
 * more damage, and a full set removes that increase. A non-player hit by a player wearing any
 * pieces also takes more.
 */
package hu.belnevik.aoa;

import hu.belnevik.aoa.hunter.OriginalBossHooks;

import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.item.equipment.ArmorMaterial;
import net.minecraft.world.item.equipment.ArmorType;
import net.minecraft.world.item.equipment.EquipmentAssets;
import net.minecraftforge.event.entity.living.LivingHurtEvent;

/** Archaic armor material, pieces and melee damage scaling by missing health. */
public final class AoaArchaicArmor {
    public static void register() {
        // Sets durability 67; defense 5, 9, 8 and 4 for boots, leggings, chestplate and helmet;
        // enchantability 10; toughness 7; and no knockback resistance. Repair uses the
        // archaic_armor_repair_disabled item tag.
        ArmorMaterial material = new ArmorMaterial(67,
                Map.of(ArmorType.BOOTS, 5, ArmorType.LEGGINGS, 9, ArmorType.CHESTPLATE, 8,
                        ArmorType.HELMET, 4),
                10, SoundEvents.ARMOR_EQUIP_GENERIC, 7.0F, 0.0F,
                TagKey.create(Registries.ITEM, AoaLegacy.id("archaic_armor_repair_disabled")),
                ResourceKey.create(EquipmentAssets.ROOT_ID, AoaLegacy.id("archaic")));
        for (ArmorType type : List.of(ArmorType.HELMET, ArmorType.CHESTPLATE,
                ArmorType.LEGGINGS, ArmorType.BOOTS)) {
            // Leggings register as archaic_legs; the other pieces take the armor type name, such
            // as archaic_helmet.
            AoaLootItems.item("archaic_" + (type == ArmorType.LEGGINGS ? "legs" : type.getName()),
                    properties -> new Piece(properties.humanoidArmor(material, type)));
        }
        LivingHurtEvent.BUS.addListener((byte) 64, event -> {
            if (!melee(event.getSource(), event.getEntity(), event.getAmount())) {
                return;
            }
            // A player victim only ever reaches this branch, so the attacker bonus below never
            // applies when a player hits another player.
            if (event.getEntity() instanceof Player player) {
                int pieces = pieces(player);
                // Two pieces at 10 of 20 health give 1 + 0.16 * 2 * 0.5 = 1.16 times the damage.
                // At full health the factor is 1.
                if (pieces > 0 && pieces < 4) {
                    event.setAmount(event.getAmount()
                            * (1.0F + 0.16F * pieces * (1.0F - player.getHealth() / player.getMaxHealth())));
                }
            } else if (event.getSource().getEntity() instanceof Player attacker) {
                int pieces = pieces(attacker);
                // A full set at 5 of 20 health gives 1 + 0.1875 * 4 * 0.75 = 1.5625 times the
                // damage.
                if (pieces > 0) {
                    event.setAmount(event.getAmount()
                            * (1.0F + 0.1875F * pieces * (1.0F - attacker.getHealth() / attacker.getMaxHealth())));
                }
            }
        });
    }

    /**
     * Counts as melee only when the attacker struck directly: damage with no entity fails, as does
     * a projectile whose direct entity is not its owner. Damage tagged as projectile, thrown,
     * explosion or fire is excluded, and so is damage the boss hooks judge to be magic.
     */
    public static boolean melee(DamageSource source, LivingEntity target, float amount) {
        return source.getEntity() != null
                && source.getDirectEntity() == source.getEntity()
                && !source.is(DamageTypeTags.IS_PROJECTILE)
                && !source.is(DamageTypes.THROWN)
                && !source.is(DamageTypeTags.IS_EXPLOSION)
                && !source.is(DamageTypeTags.IS_FIRE)
                && !OriginalBossHooks.isMagicDamage(source, target, amount);
    }

    /**
     * Counts the armor slots holding any Piece, giving 0 to 4. A piece in the wrong slot still
     * counts.
     */
    public static int pieces(Player player) {
        int pieces = 0;
        for (EquipmentSlot slot : List.of(EquipmentSlot.HEAD, EquipmentSlot.CHEST,
                EquipmentSlot.LEGS, EquipmentSlot.FEET)) {
            if (player.getItemBySlot(slot).getItem() instanceof Piece) {
                pieces++;
            }
        }
        return pieces;
    }

    public static final class Piece extends Item {
        public Piece(Item.Properties properties) {
            super(properties);
        }

        /**
         * Adds the same three translated lines whatever the stack or tooltip flag.
         */
        @Override
        public void appendHoverText(ItemStack stack, Item.TooltipContext context,
                TooltipDisplay display, Consumer<Component> output, TooltipFlag flag) {
            output.accept(Component.translatable("aoa3.archaic_armor.outgoing"));
            output.accept(Component.translatable("aoa3.archaic_armor.partial_penalty"));
            output.accept(Component.translatable("aoa3.archaic_armor.full_set"));
        }
    }

    private AoaArchaicArmor() {
    }
}
