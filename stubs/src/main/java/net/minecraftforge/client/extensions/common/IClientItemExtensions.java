// Stand-in for Forge's IClientItemExtensions: an item's client-side render hooks.
package net.minecraftforge.client.extensions.common;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.Model;
import net.minecraft.client.renderer.entity.state.HumanoidRenderState;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;

public interface IClientItemExtensions {
    IClientItemExtensions DEFAULT = new IClientItemExtensions() {};

    /** The model worn armour is drawn with; the default model unless the item replaces it. */
    default Model getGenericArmorModel(HumanoidRenderState state, ItemStack stack, EquipmentSlot slot, HumanoidModel<?> defaultModel) {
        return defaultModel;
    }
}
