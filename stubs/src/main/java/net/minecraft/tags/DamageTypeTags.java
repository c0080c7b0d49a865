// Stand-in for Minecraft's DamageTypeTags: the vanilla damage type tags
package net.minecraft.tags;

/**
 * Only these damage type tags exist in this stub; Minecraft's DamageTypeTags declares many more.
 */
public interface DamageTypeTags {
    TagKey<net.minecraft.world.damagesource.DamageType> BYPASSES_ARMOR = TagKey.create(net.minecraft.core.registries.Registries.DAMAGE_TYPE, net.minecraft.resources.Identifier.withDefaultNamespace("bypasses_armor"));
    TagKey<net.minecraft.world.damagesource.DamageType> BYPASSES_EFFECTS = TagKey.create(net.minecraft.core.registries.Registries.DAMAGE_TYPE, net.minecraft.resources.Identifier.withDefaultNamespace("bypasses_effects"));
    TagKey<net.minecraft.world.damagesource.DamageType> BYPASSES_ENCHANTMENTS = TagKey.create(net.minecraft.core.registries.Registries.DAMAGE_TYPE, net.minecraft.resources.Identifier.withDefaultNamespace("bypasses_enchantments"));
    TagKey<net.minecraft.world.damagesource.DamageType> BYPASSES_INVULNERABILITY = TagKey.create(net.minecraft.core.registries.Registries.DAMAGE_TYPE, net.minecraft.resources.Identifier.withDefaultNamespace("bypasses_invulnerability"));
    TagKey<net.minecraft.world.damagesource.DamageType> BYPASSES_RESISTANCE = TagKey.create(net.minecraft.core.registries.Registries.DAMAGE_TYPE, net.minecraft.resources.Identifier.withDefaultNamespace("bypasses_resistance"));
    TagKey<net.minecraft.world.damagesource.DamageType> BYPASSES_SHIELD = TagKey.create(net.minecraft.core.registries.Registries.DAMAGE_TYPE, net.minecraft.resources.Identifier.withDefaultNamespace("bypasses_shield"));
    TagKey<net.minecraft.world.damagesource.DamageType> IS_EXPLOSION = TagKey.create(net.minecraft.core.registries.Registries.DAMAGE_TYPE, net.minecraft.resources.Identifier.withDefaultNamespace("is_explosion"));
    TagKey<net.minecraft.world.damagesource.DamageType> IS_FIRE = TagKey.create(net.minecraft.core.registries.Registries.DAMAGE_TYPE, net.minecraft.resources.Identifier.withDefaultNamespace("is_fire"));
    TagKey<net.minecraft.world.damagesource.DamageType> IS_PROJECTILE = TagKey.create(net.minecraft.core.registries.Registries.DAMAGE_TYPE, net.minecraft.resources.Identifier.withDefaultNamespace("is_projectile"));
    TagKey<net.minecraft.world.damagesource.DamageType> IS_FALL = TagKey.create(net.minecraft.core.registries.Registries.DAMAGE_TYPE, net.minecraft.resources.Identifier.withDefaultNamespace("is_fall"));
}
