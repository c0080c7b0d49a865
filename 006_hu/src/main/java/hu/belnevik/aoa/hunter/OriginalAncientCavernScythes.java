/*
 * Defines four scythe melee items. They share one Scythe class and differ by a Kind constant that
 * holds a registry path, a translation name, base damage and attack speed. The public factories
 * pass item properties to create, which bakes damage, speed and reach modifiers into the item's
 * default attribute component, plus luck for Pluton. The baked damage depends on the hardcore flag
 * at registration, so each stack's inventory tick rewrites its damage modifier whenever
 * damage(kind) now returns a different value. On each hit, meleeEffect scales Selyan healing,
 * Erebon burning and a soul transfer by how much of the full weapon damage the hit dealt.
 */
package hu.belnevik.aoa.hunter;

import hu.belnevik.aoa.AoaDeeplandsMelee;
import hu.belnevik.aoa.AoaLegacy;
import hu.belnevik.aoa.PlayerResources;

import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.EquipmentSlotGroup;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.phys.AABB;

public final class OriginalAncientCavernScythes {
    public enum Kind {
        /**
         * Base damage is added to attack damage, and the negative speed lowers attack speed; Luxon
         * has 1.5 less damage than the others but 0.2 less speed penalty.
         */
        SELYAN("selyan_scythe", "SelyanScythe", 19, -3), EREBON("erebon_scythe", "ErebonScythe", 19, -3), LUXON("luxon_scythe", "LuxonScythe", 17.5, -2.8), PLUTON("pluton_scythe", "PlutonScythe", 19, -3);

        /**
         * id builds the attribute modifier ids, and originalName builds the tooltip translation
         * key.
         */
        final String id, originalName; final double baseDamage, speed;

        Kind(String id, String originalName, double baseDamage, double speed) {
            this.id = id; this.originalName = originalName; this.baseDamage = baseDamage; this.speed = speed;
        }
    }
    /**
     * Each factory takes the item properties and returns, through create, a Scythe bound to its
     * Kind.
     */
    public static Item selyan(Item.Properties p) { return create(p, Kind.SELYAN); }
    public static Item erebon(Item.Properties p) { return create(p, Kind.EREBON); }
    public static Item luxon(Item.Properties p) { return create(p, Kind.LUXON); }
    public static Item pluton(Item.Properties p) { return create(p, Kind.PLUTON); }
    /**
     * Unlike the other modifiers, the luck modifier id is a fixed constant rather than built from
     * the kind's id.
     */
    public static final Identifier PLUTON_LUCK_ID = AoaLegacy.id("pluton_scythe_luck");

    /**
     * The no-argument form reports Selyan's damage, which is the same as Erebon's and Pluton's.
     */
    public static double damage() { return damage(Kind.SELYAN); }
    /**
     * Hardcore multiplies base damage by 1.25, so Selyan's 19 becomes 23.75 and Luxon's 17.5
     * becomes 21.875. Before the server config is loaded (item registration) the base is used.
     */
    public static double damage(Kind kind) {
        return kind.baseDamage * (OriginalHunters.CONFIG.isLoaded() && OriginalHunters.HARDCORE.get() ? 1.25 : 1.0);
    }

    /**
     * The damage amount is read once here, so stacks keep the value for the hardcore setting at
     * creation until inventoryTick corrects them; every modifier applies only in the main hand,
     * and reach adds 2 to entity interaction range.
     */
    private static Item create(Item.Properties properties, Kind kind) {
        var attributes = ItemAttributeModifiers.builder()
                .add(Attributes.ATTACK_DAMAGE, new AttributeModifier(AoaLegacy.id(kind.id + "_damage"), damage(kind), AttributeModifier.Operation.ADD_VALUE), EquipmentSlotGroup.MAINHAND)
                .add(Attributes.ATTACK_SPEED, new AttributeModifier(AoaLegacy.id(kind.id + "_speed"), kind.speed, AttributeModifier.Operation.ADD_VALUE), EquipmentSlotGroup.MAINHAND)
                .add(Attributes.ENTITY_INTERACTION_RANGE, new AttributeModifier(AoaLegacy.id(kind.id + "_reach"), 2, AttributeModifier.Operation.ADD_VALUE), EquipmentSlotGroup.MAINHAND);
        if (kind == Kind.PLUTON) attributes.add(Attributes.LUCK, new AttributeModifier(PLUTON_LUCK_ID, 2, AttributeModifier.Operation.ADD_VALUE), EquipmentSlotGroup.MAINHAND);
        // Every scythe gets 1750 durability and enchantability 8, and is repaired with magic
        // repair dust.
        return new Scythe(properties.durability(1750).enchantable(8).repairable(AoaLegacy.item("magic_repair_dust")).attributes(attributes.build()), kind);
    }

    public static final class Scythe extends AoaDeeplandsMelee.SubterraneanGreatblade {
        private final Kind kind;
        private Scythe(Item.Properties properties, Kind kind) { super(properties); this.kind = kind; }
        public Kind kind() { return kind; }

        /**
         * meleeEffect uses this as the full-damage reference when it scales the on-hit effects.
         */
        @Override protected double weaponDamage() { return damage(kind); }

        // Keeps the stored damage modifier in step with the current hardcore setting.
        @Override public void inventoryTick(ItemStack stack, ServerLevel level, Entity entity, EquipmentSlot slot) {
            var damageId = AoaLegacy.id(kind.id + "_damage");
            double configuredDamage = damage(kind);
            var attributes =
                    stack.getOrDefault(DataComponents.ATTRIBUTE_MODIFIERS, ItemAttributeModifiers.EMPTY);
            // Returns early unless a modifier with this kind's damage id holds a different amount,
            // so the component is rebuilt only after the setting changes; a stack with no such
            // modifier is left as it is.
            if (attributes.modifiers().stream()
                    .noneMatch(modifier -> modifier.modifier().id().equals(damageId)
                            && modifier.modifier().amount() != configuredDamage)) return;
            var updated = ItemAttributeModifiers.builder();
            // Rebuilds every entry in order and keeps its attribute, slot and display; only the
            // damage amount is swapped, and its operation is kept.
            for (var entry : attributes.modifiers()) {
                var modifier = entry.modifier();
                if (modifier.id().equals(damageId)) {
                    modifier = new AttributeModifier(damageId, configuredDamage, modifier.operation());
                }
                updated.add(entry.attribute(), modifier, entry.slot(), entry.display());
            }
            stack.set(DataComponents.ATTRIBUTE_MODIFIERS, updated.build());
        }

        @Override
        protected void meleeEffect(
                ItemStack stack, LivingEntity wielder, Entity target, float amount) {
            // The effects run only on the server.
            if (!(wielder.level() instanceof ServerLevel level)) return;

            // The ratio of dealt damage to full damage scales every effect; for Luxon outside
            // hardcore, an 8.75 hit gives 0.5.
            float proportional = amount / (float) weaponDamage();
            if (kind == Kind.SELYAN) {
                // The cap means Selyan heals at most one health point per hit, and the capped
                // ratio also scales the soul transfer below.
                proportional = Math.min(proportional, 1.0f);
                wielder.heal(1.0f * proportional);
            } else if (kind == Kind.EREBON) {
                // The box is one block tall from the target's feet, and only entities that
                // implement Enemy are set alight.
                var area = new AABB(
                        target.getX() - 2.0, target.getBoundingBox().minY, target.getZ() - 2.0,
                        target.getX() + 2.0, target.getBoundingBox().minY + 1.0, target.getZ() + 2.0);
                for (var enemy : level.getEntitiesOfClass(
                        LivingEntity.class, area, entity -> entity instanceof Enemy)) {
                    // Burn time is cut to whole seconds, so a ratio of 0.5 gives 2 seconds and a
                    // ratio below 0.2 gives none.
                    enemy.igniteForSeconds((int) (5.0f * proportional));
                }
            }

            // Soul is drained from a player target and given to the wielder.
            var player = target instanceof ServerPlayer value ? value : null;
            // A non-player target always costs 5 soul times the ratio; a player target costs at
            // most the soul it holds, so 3 soul at ratio 0.5 costs 1.5.
            float soulCost = (player == null
                            ? 5.0f
                            : Math.min(5.0f,
                                    PlayerResources.get(player, PlayerResources.Resource.SOUL)))
                    * proportional;
            // The negated comparison also stops on a zero, negative or NaN cost, such as a player
            // target with no soul.
            if (!(soulCost > 0.0f)) return;
            // The wielder gets nothing when the target player's soul cannot be taken.
            if (player != null
                    && !PlayerResources.consume(
                            player, PlayerResources.Resource.SOUL, soulCost, true)) return;
            // A wielder that is not a player still drains a player target but gains no soul.
            if (wielder instanceof ServerPlayer healedPlayer) {
                PlayerResources.regenerate(
                        healedPlayer, PlayerResources.Resource.SOUL, soulCost);
            }
        }

        @Override public void appendHoverText(ItemStack stack, Item.TooltipContext context, TooltipDisplay display, Consumer<Component> tooltip, TooltipFlag flag) {
            // Only Selyan and Erebon get an extra effect line, keyed by originalName; every scythe
            // shows the shared scythe description.
            if (kind == Kind.SELYAN || kind == Kind.EREBON) tooltip.accept(Component.translatable("item." + kind.originalName + ".desc.1").withStyle(ChatFormatting.DARK_GREEN));
            tooltip.accept(Component.translatable("items.description.scythe").withStyle(ChatFormatting.AQUA));
        }
    }

    private OriginalAncientCavernScythes() {}
}
