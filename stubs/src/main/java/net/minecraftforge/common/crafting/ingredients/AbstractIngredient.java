// Stand-in for Forge's AbstractIngredient: base of custom ingredients over a set of items.
package net.minecraftforge.common.crafting.ingredients;

import net.minecraft.core.HolderSet;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.crafting.Ingredient;

public abstract class AbstractIngredient extends Ingredient {
    protected AbstractIngredient(HolderSet<Item> values) {
        super(values);
    }

    /** Simple ingredients match by item alone. */
    public abstract boolean isSimple();

    public abstract IIngredientSerializer<? extends Ingredient> serializer();
}
