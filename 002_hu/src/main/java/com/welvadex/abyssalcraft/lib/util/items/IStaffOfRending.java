/*
 * Declares per-stack energy tracking keyed by a color string for a staff item, plus the amount one
 * use drains.
 */
package com.welvadex.abyssalcraft.lib.util.items;

import net.minecraft.world.item.ItemStack;

/**
 * Interface for Staff of Rending
 */
public interface IStaffOfRending {

	public void increaseEnergy(ItemStack stack, String color);

	public void setEnergy(int amount, ItemStack stack, String color);

	public int getEnergy(ItemStack stack, String color);

	public int getDrainAmount(ItemStack stack);

}
