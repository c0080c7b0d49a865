// Stand-in for Minecraft's Equippable: how an item is worn (slot, equip sound, look, and whether
// using it swaps it in and whether it wears when its wearer is hurt).
package net.minecraft.world.item.equipment;

import java.util.Optional;
import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceKey;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.EquipmentSlot;

public record Equippable(EquipmentSlot slot, Holder<SoundEvent> equipSound, Optional<ResourceKey<EquipmentAsset>> assetId,
                         boolean swappable, boolean damageOnHurt) {
    public Equippable(EquipmentSlot slot) {
        this(slot, net.minecraft.sounds.SoundEvents.ARMOR_EQUIP_IRON, Optional.empty(), true, true);
    }

    public static Builder builder(EquipmentSlot slot) {
        return new Builder(slot);
    }

    public static final class Builder {
        private final EquipmentSlot slot;
        /**
         * The default equip sound here is the iron one; the game's builder defaults to the generic
         * armour sound.
         */
        private Holder<SoundEvent> equipSound = net.minecraft.sounds.SoundEvents.ARMOR_EQUIP_IRON;
        private Optional<ResourceKey<EquipmentAsset>> assetId = Optional.empty();
        private boolean swappable = true;
        private boolean damageOnHurt = true;

        private Builder(EquipmentSlot slot) { this.slot = slot; }

        public Builder setEquipSound(Holder<SoundEvent> sound) { equipSound = sound; return this; }
        public Builder setAsset(ResourceKey<EquipmentAsset> asset) { assetId = Optional.of(asset); return this; }
        public Builder setSwappable(boolean value) { swappable = value; return this; }
        public Builder setDamageOnHurt(boolean value) { damageOnHurt = value; return this; }

        public Equippable build() {
            return new Equippable(slot, equipSound, assetId, swappable, damageOnHurt);
        }
    }
}
