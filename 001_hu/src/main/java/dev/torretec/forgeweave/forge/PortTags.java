/*
 * Defines the damage-type tag with namespace c and path is_magic, for checking whether damage
 * counts as magic.
 */
package dev.torretec.forgeweave.forge;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.TagKey;
import net.minecraft.world.damagesource.DamageType;

public final class PortTags {
	public static final TagKey<DamageType> MAGIC_DAMAGE = TagKey.create(Registries.DAMAGE_TYPE,
			Identifier.fromNamespaceAndPath("c", "is_magic"));

	private PortTags() {}
}
