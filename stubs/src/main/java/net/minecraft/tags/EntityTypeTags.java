// Stand-in for Minecraft's EntityTypeTags: the vanilla entity type tags
package net.minecraft.tags;

public interface EntityTypeTags {
    TagKey<net.minecraft.world.entity.EntityType<?>> UNDEAD = TagKey.create(net.minecraft.core.registries.Registries.ENTITY_TYPE, net.minecraft.resources.Identifier.withDefaultNamespace("undead"));
}
