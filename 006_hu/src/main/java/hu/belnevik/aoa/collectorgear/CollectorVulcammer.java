/*
 * Registers a heavy maul whose attack damage is 28, raised to 35 when the hunters' hardcore
 * setting is on. The damage modifier is placed on the stack at registration and rebuilt on
 * inventory ticks when it no longer matches. A nearly fully charged hit sets off an explosion
 * between attacker and target.
 */
package hu.belnevik.aoa.collectorgear;

import hu.belnevik.aoa.AoaCrysteviaMelee;
import hu.belnevik.aoa.AoaLegacy;
import hu.belnevik.aoa.AoaLootItems;
import hu.belnevik.aoa.LegacyWorldRules;
import hu.belnevik.aoa.hunter.OriginalHunters;

import java.util.function.Consumer;

import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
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
import net.minecraft.world.item.component.Weapon;
import net.minecraft.world.level.Level;

public final class CollectorVulcammer {
    public static void register() {
        AoaLootItems.item("vulcammer_maul", properties -> new Maul(properties.durability(1750)
                .enchantable(8).repairable(AoaLegacy.item("magic_repair_dust"))
                .attributes(attributes(damage())).component(DataComponents.WEAPON, new Weapon(0, 5.0f))));
    }

    public static double damage() {
        // damage() is read both when the item is registered and on every inventory tick, so a
        // change to the hardcore setting reaches existing stacks through inventoryTick. Before the
        // server config is loaded (item registration) the base is used.
        return 28.0 * (OriginalHunters.CONFIG.isLoaded() && OriginalHunters.HARDCORE.get() ? 1.25 : 1.0);
    }

    private static ItemAttributeModifiers attributes(double damage) {
        return ItemAttributeModifiers.builder()
                .add(Attributes.ATTACK_DAMAGE, new AttributeModifier(AoaLegacy.id("vulcammer_maul_damage"),
                        damage, AttributeModifier.Operation.ADD_VALUE), EquipmentSlotGroup.MAINHAND)
                .add(Attributes.ATTACK_SPEED, new AttributeModifier(AoaLegacy.id("vulcammer_maul_speed"),
                        -3.46667, AttributeModifier.Operation.ADD_VALUE), EquipmentSlotGroup.MAINHAND)
                .add(Attributes.ENTITY_INTERACTION_RANGE, new AttributeModifier(
                        AoaLegacy.id("vulcammer_maul_reach"), 1.0, AttributeModifier.Operation.ADD_VALUE), EquipmentSlotGroup.MAINHAND)
                .build();
    }

    public static final class Maul extends AoaCrysteviaMelee.Maul {
        public Maul(Properties properties) {
            super(properties);
        }

        @Override
        protected double weaponDamage() {
            // This returns the same live value that the attribute modifier is kept in line with.
            return damage();
        }

        @Override
        protected float knockback() {
            return 3.5f;
        }

        // Rewrites the damage modifier when it no longer matches the current hardcore setting.
        @Override
        public void inventoryTick(ItemStack itemStack, ServerLevel serverLevel, Entity entity, EquipmentSlot slot) {
            ItemAttributeModifiers modifiers = itemStack.getOrDefault(DataComponents.ATTRIBUTE_MODIFIERS, ItemAttributeModifiers.EMPTY);
            Identifier modifierId = AoaLegacy.id("vulcammer_maul_damage");
            // The flag is true when no entry carries the damage id with an amount other than
            // damage(), so nothing needs rewriting and the method exits. For example, a stack
            // built with 28 while hardcore is now on holds 28 ≠ 35, so the flag is false and the
            // rebuild runs.
            boolean upToDate = modifiers.modifiers().stream().noneMatch(entry ->
                    entry.modifier().id().equals(modifierId) && entry.modifier().amount() != damage());
            if (upToDate) return;
            ItemAttributeModifiers.Builder builder = ItemAttributeModifiers.builder();
            // Every entry is copied in order with its attribute, slot and display. Only the damage
            // modifier is replaced, and it keeps its operation.
            for (ItemAttributeModifiers.Entry entry : modifiers.modifiers()) {
                AttributeModifier modifier = entry.modifier();
                if (modifier.id().equals(modifierId)) {
                    modifier = new AttributeModifier(modifierId, damage(), modifier.operation());
                }
                builder.add(entry.attribute(), modifier, entry.slot(), entry.display());
            }
            itemStack.set(DataComponents.ATTRIBUTE_MODIFIERS, builder.build());
        }

        @Override
        protected void meleeEffect(ItemStack itemStack, LivingEntity attacker, Entity target, float damage, float cooldown) {
            // Only hits with cooldown above 0.85, meaning a nearly full charge, trigger the
            // effect, and only on the server.
            if (cooldown <= 0.85f || !(attacker.level() instanceof ServerLevel serverLevel)) return;
            boolean fire = serverLevel.getGameRules().get(LegacyWorldRules.DESTRUCTIVE_WEAPON_PHYSICS.get());
            // The radius-2 blast is centred on the midpoint between attacker and target. The world
            // rule both lights fires and lets the blast break blocks.
            serverLevel.explode(attacker, (attacker.getX() + target.getX()) / 2.0,
                    (attacker.getY() + target.getY()) / 2.0, (attacker.getZ() + target.getZ()) / 2.0,
                    2.0f, fire, fire ? Level.ExplosionInteraction.TNT : Level.ExplosionInteraction.NONE);
            // With destructive physics off, the blast does neither. Instead, every enemy within 2
            // blocks of the target's box burns for 3 seconds.
            if (!fire) {
                for (LivingEntity splash : serverLevel.getEntitiesOfClass(LivingEntity.class,
                        target.getBoundingBox().inflate(2.0), entity -> entity instanceof Enemy)) {
                    splash.igniteForSeconds(3.0f);
                }
            }
        }

        @Override
        public void appendHoverText(ItemStack itemStack, Item.TooltipContext context,
                TooltipDisplay tooltipDisplay, Consumer<Component> output, TooltipFlag tooltipFlag) {
            output.accept(Component.translatable("aoa3.collector.vulcammer.effect"));
            output.accept(Component.translatable("aoa3.collector.vulcammer.knockback", 24.5));
        }
    }

    private CollectorVulcammer() {
    }
}
