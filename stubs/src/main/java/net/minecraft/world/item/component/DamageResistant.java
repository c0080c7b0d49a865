// Stand-in for Minecraft's DamageResistant component: the damage types an item (and its dropped entity) ignores.
package net.minecraft.world.item.component;

import net.minecraft.core.HolderSet;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;

public record DamageResistant(HolderSet<DamageType> types) {
    public boolean isResistantTo(DamageSource source) {
        return types.contains(source.typeHolder());
    }
}
