/*
 * Defines a shield item whose stats come from a ShieldRules.Profile: the static components helper
 * fills in the item properties before the ShieldItem constructor runs, and the profile stays on
 * the item for the banner recipe, the combat handlers and the tooltip to read. Tower profiles
 * start with an empty banner pattern component, and obsidian profiles carry held-item attribute
 * modifiers.
 */
package hu.belnevik.spartanshields;

import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.function.Consumer;

import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.EquipmentSlotGroup;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ShieldItem;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.BlocksAttacks;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.block.entity.BannerPatternLayers;

public final class NativeShield extends ShieldItem {
    /**
     * ShieldBannerRecipe reads this to spot tower shields, and ShieldCombat reads it to pick a
     * trait.
     */
    public final ShieldRules.Profile profile;

    public NativeShield(ShieldRules.Profile profile, Properties properties) {
        super(components(profile, properties));
        this.profile = profile;
    }

    @Override
    public boolean canApplyAtEnchantingTable(ItemStack stack, Holder<Enchantment> enchantment) {
        // Knockback is allowed at the enchanting table in addition to whatever the shield base
        // allows; ShieldCombat adds its level to bash knockback.
        return enchantment.is(Enchantments.KNOCKBACK) || super.canApplyAtEnchantingTable(stack, enchantment);
    }

    private static Properties components(ShieldRules.Profile profile, Properties properties) {
        // Blocking is a delayed component because the bypass tag has to be looked up through the
        // registry provider. It uses a 0.25 second raise delay and blocks all damage within a 90
        // degree arc, except damage types tagged as bypassing shields. For hits of 3 or more, the
        // shield loses 1 plus the damage in durability.
        properties.durability(profile.durability()).enchantable(profile.enchantability())
                .repairable(TagKey.create(Registries.ITEM, Identifier.parse(profile.repairTag())))
                .equippableUnswappable(EquipmentSlot.OFFHAND)
                .delayedComponent(DataComponents.BLOCKS_ATTACKS, provider -> new BlocksAttacks(
                        0.25F, 1.0F,
                        List.of(new BlocksAttacks.DamageReduction(90.0F, Optional.empty(), 0.0F, 1.0F)),
                        new BlocksAttacks.ItemDamageFunction(3.0F, 1.0F, 1.0F),
                        Optional.of(provider.getOrThrow(DamageTypeTags.BYPASSES_SHIELD)),
                        Optional.of(SoundEvents.SHIELD_BLOCK), Optional.of(SoundEvents.SHIELD_BREAK)))
                .component(DataComponents.BREAK_SOUND, SoundEvents.SHIELD_BREAK);
        if (profile.tower()) properties.component(DataComponents.BANNER_PATTERNS, BannerPatternLayers.EMPTY);
        // Obsidian shields held in either hand cut movement speed by 30 percent of the total and
        // add 0.5 knockback resistance.
        if (profile.trait() == ShieldRules.Trait.OBSIDIAN) {
            properties.attributes(ItemAttributeModifiers.builder()
                    .add(Attributes.MOVEMENT_SPEED, new AttributeModifier(SpartanShields.id("shield_move_speed"), -0.3, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL), EquipmentSlotGroup.HAND)
                    .add(Attributes.KNOCKBACK_RESISTANCE, new AttributeModifier(SpartanShields.id("shield_knockback"), 0.5, AttributeModifier.Operation.ADD_VALUE), EquipmentSlotGroup.HAND)
                    .build());
        }
        return properties;
    }

    public void appendHoverText(ItemStack stack, Item.TooltipContext context, TooltipDisplay display, Consumer<Component> output, TooltipFlag flag) {
        // The banner line appears only when the tooltip shows banner patterns and the stack has a
        // base color, which the banner recipe sets.
        if (display.shows(DataComponents.BANNER_PATTERNS) && stack.has(DataComponents.BASE_COLOR))
            output.accept(Component.translatable("tooltip.spartanshields.banner",
                    Component.translatable("color.minecraft." + stack.get(DataComponents.BASE_COLOR).getName())));
        output.accept(Component.translatable("tooltip.spartanshields.durability", profile.durability()));
        output.accept(Component.translatable("tooltip.spartanshields.bash"));
        if (profile.trait() != ShieldRules.Trait.NONE)
            output.accept(Component.translatable("tooltip.spartanshields.trait." + profile.trait().name().toLowerCase(Locale.ROOT)));
        // If the repair tag is unknown or holds no items, for example a metal tag that no
        // installed content fills, the tooltip warns that the repair material is missing.
        var repair = BuiltInRegistries.ITEM.get(TagKey.create(Registries.ITEM, Identifier.parse(profile.repairTag())));
        if (repair.isEmpty() || repair.get().size() == 0)
            output.accept(Component.translatable("tooltip.spartanshields.material_missing", profile.repairTag()));
    }
}
